/*
 * Renders the home menu from a single Progress snapshot: it reads today's epoch day to get the
 * streak and whether the daily puzzle is done, then builds six mode cards, each tied to a
 * callback. The layout is a header row, a title, a primary play button, a two-column card grid and
 * a footer. No navigation happens here; taps on the play button, the cards and the settings icon
 * are handed out through the lambda parameters.
 */
package com.ralmelin.oneline.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmelin.oneline.core.gen.LevelFactory
import com.ralmelin.oneline.data.Progress
import com.ralmelin.oneline.ui.common.contentMaxWidth
import com.ralmelin.oneline.ui.game.CoinChip
import com.ralmelin.oneline.ui.game.GameMode
import com.ralmelin.oneline.ui.theme.LocalGameTheme
import java.time.LocalDate

@Composable
fun HomeScreen(
    progress: Progress,
    onPlay: (GameMode) -> Unit,
    onLevels: () -> Unit,
    onDaily: () -> Unit,
    onSettings: () -> Unit,
) {
    val theme = LocalGameTheme.current
    // Uses the system default zone and is read again on every recomposition, so a new day is
    // picked up the next time the screen recomposes.
    val today = LocalDate.now().toEpochDay()
    val streak = progress.streak(today)
    // dailyDone is keyed by epoch day, so checking today's day decides whether the Daily card
    // reads as finished.
    val dailyDone = today in progress.dailyDone

    // List order is grid order: two columns across six items gives three rows. Multi-Stroke offers
    // the next unplayed level; with multiHighest at 4, the card reads "Level 5" and launches
    // MultiStroke(5).
    val modes = listOf(
        ModeItem("🧩", "Levels", "${progress.highestClassicDone} / ${LevelFactory.CLASSIC_MAX}", onLevels),
        ModeItem("📅", "Daily", if (dailyDone) "Done today ✓" else "Play today's puzzle", onDaily),
        ModeItem("⚡", "Rush", "Best: ${progress.bestRush}", { onPlay(GameMode.Rush) }),
        ModeItem("♾️", "Infinite", "Best depth: ${progress.bestInfinite}", { onPlay(GameMode.Infinite) }),
        ModeItem("✌️", "Multi-Stroke", "Level ${progress.multiHighest + 1}", { onPlay(GameMode.MultiStroke(progress.multiHighest + 1)) }),
        ModeItem("🧘", "Zen", "${progress.zenSolved} solved", { onPlay(GameMode.Zen) }),
    )

    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(theme.background, theme.backgroundAlt))),
    ) {
        // widthIn caps the column at contentMaxWidth on wide screens, and TopCenter keeps it
        // centred; the inset paddings keep content clear of the status and navigation bars.
        Column(
            Modifier.align(Alignment.TopCenter).widthIn(max = contentMaxWidth).fillMaxSize()
                .statusBarsPadding().navigationBarsPadding()
                .padding(horizontal = 20.dp),
        ) {
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // A streak of zero shows nothing rather than "🔥 0".
                if (streak > 0) {
                    Text("🔥 $streak", color = theme.textPrimary, fontWeight = FontWeight.Bold)
                }
                // The weighted spacer pushes the coin chip and settings button to the right edge
                // whether or not the streak text is present.
                Spacer(Modifier.weight(1f))
                CoinChip(progress.coins)
                IconButton(onClick = onSettings) { Icon(Icons.Filled.Settings, "Settings", tint = theme.textSecondary) }
            }
            Spacer(Modifier.height(24.dp))
            Text("One Line", fontSize = 44.sp, fontWeight = FontWeight.Black, color = theme.textPrimary,
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Text("DRAWING", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = theme.accent,
                letterSpacing = 10.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(24.dp))

            // primary CTA
            Surface(
                onClick = { onPlay(GameMode.Classic(progress.unlockedClassic)) },
                shape = RoundedCornerShape(20.dp), color = theme.accent,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The button starts Classic at unlockedClassic, the same number shown in its
                // label, so what it says matches what it launches.
                Column(Modifier.padding(vertical = 18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("▶  PLAY", color = theme.background, fontSize = 22.sp, fontWeight = FontWeight.Black)
                    Text("Level ${progress.unlockedClassic}", color = theme.background.copy(alpha = 0.75f), fontSize = 14.sp)
                }
            }
            Spacer(Modifier.height(20.dp))

            // weight(1f) gives the grid whatever height is left between the play button and the
            // footer; if the cards need more room, the grid scrolls inside that space.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.weight(1f),
            ) {
                items(modes) { m ->
                    Surface(
                        onClick = m.onClick, shape = RoundedCornerShape(18.dp),
                        color = theme.surface, modifier = Modifier.height(112.dp).fillMaxWidth(),
                    ) {
                        Column(Modifier.padding(16.dp)) {
                            Text(m.icon, fontSize = 26.sp)
                            // The weighted spacer pushes the title and subtitle to the bottom of
                            // the fixed 112dp card, leaving the icon at the top.
                            Spacer(Modifier.weight(1f))
                            Text(m.title, color = theme.textPrimary, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                            Text(m.subtitle, color = theme.textSecondary, fontSize = 12.sp)
                        }
                    }
                }
            }

            // The footer sits below the weighted grid, so it stays pinned to the bottom of the
            // column.
            Text(
                "Sample Games", fontSize = 12.sp, color = theme.textSecondary.copy(alpha = 0.5f),
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            )
        }
    }
}
