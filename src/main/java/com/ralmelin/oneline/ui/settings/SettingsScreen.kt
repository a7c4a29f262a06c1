/*
 * Renders the settings page as one scrolling column over a vertical gradient of the current theme,
 * with a theme picker, sound and haptics switches, and read-only stats, all read from the passed
 * Progress snapshot. Clicks never change that snapshot directly: each one launches a coroutine on
 * the composition's scope that calls selectTheme, setSoundEnabled or setHapticsEnabled with the
 * AppContainer. Selections and switch positions therefore only change on screen once the caller
 * recomposes with a new Progress. All colours come from LocalGameTheme, and private helpers draw
 * the theme preview, switch rows and stat rows.
 */
package com.ralmelin.oneline.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import com.ralmelin.oneline.AppContainer
import com.ralmelin.oneline.data.Progress
import com.ralmelin.oneline.ui.common.contentMaxWidth
import com.ralmelin.oneline.ui.theme.GameTheme
import com.ralmelin.oneline.ui.theme.GameThemes
import com.ralmelin.oneline.ui.theme.LocalGameTheme

import kotlinx.coroutines.launch

/** Themes + options + stats. */
@Composable
fun SettingsScreen(progress: Progress, container: AppContainer, onBack: () -> Unit) {
    val theme = LocalGameTheme.current
    // Coroutines launched from click handlers run on this composition-bound scope, so they are
    // cancelled if the screen leaves composition before they finish.
    val scope = rememberCoroutineScope()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(theme.background, theme.backgroundAlt))),
    ) {
        // widthIn caps the column on wide screens and TopCenter centres it. Scrolling is applied
        // after the inset padding, so content scrolls inside the system-bar insets.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .widthIn(max = contentMaxWidth)
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState()),
        ) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = theme.textPrimary) }
                Text("Themes & Settings", color = theme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }

            Text("THEMES", modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = theme.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
            // Each theme's card state is derived from progress. Unlocked means its id is in
            // unlockedThemes, and active means its id equals themeId.
            GameThemes.all.forEach { t ->
                val unlocked = t.id in progress.unlockedThemes
                val active = t.id == progress.themeId
                // Every card is clickable, including the active and locked ones. The active and
                // unlocked flags are handed to selectTheme rather than checked here.
                Surface(
                    onClick = {
                        scope.launch { selectTheme(active, unlocked, container, t) }
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp),
                    shape = RoundedCornerShape(18.dp),
                    color = theme.panel,
                    border = if (active) BorderStroke(2.dp, theme.accent) else null,
                ) {
                    Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        ThemePreview(t)
                        Spacer(Modifier.width(14.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(t.displayName, color = theme.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            // The first matching branch wins, so an unlocked theme that is also
                            // active reads "Active". A theme that is neither shows its cost, for
                            // example "Unlock for 500 🪙" when cost is 500.
                            Text(
                                when {
                                    active -> "Active"
                                    unlocked -> "Tap to use"
                                    else -> "Unlock for ${t.cost} 🪙"
                                },
                                color = if (active) theme.accent else theme.textSecondary,
                                fontSize = 13.sp,
                            )
                        }
                    }
                }
            }

            Text("OPTIONS", modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = theme.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
            // The switch is driven by progress.soundOn, not local state, so it flips only after an
            // updated Progress arrives. The haptics row below works the same way.
            ToggleRow("Sound effects", progress.soundOn) { on -> scope.launch { setSoundEnabled(container, on) } }
            ToggleRow("Haptic feedback", progress.hapticsOn) { on -> scope.launch { setHapticsEnabled(container, on) } }

            Text("STATS", modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = theme.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
            Surface(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp), shape = RoundedCornerShape(18.dp), color = theme.panel) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Stats are shown as raw toString values, with no formatting or grouping.
                    StatRow("Levels completed", progress.highestClassicDone.toString())
                    StatRow("Total stars", "${progress.totalStars} ⭐")
                    StatRow("Best Rush", progress.bestRush.toString())
                    StatRow("Best Infinite depth", progress.bestInfinite.toString())
                    StatRow("Zen puzzles", progress.zenSolved.toString())
                }
            }

            // The footer uses the secondary text colour at half alpha so it reads as less
            // prominent than the stats.
            Text(
                text = "OneLine Drawing v1.0  •  Example Games",
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                color = theme.textSecondary.copy(alpha = 0.5f),
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun ThemePreview(t: GameTheme) {
    // Draws a four-point zigzag. The last segment is a plain board line, while the first two are
    // drawn in ink, suggesting a partly traced path.
    Canvas(modifier = Modifier.size(72.dp, 48.dp).background(t.background, RoundedCornerShape(10.dp))) {
        val w = size.width; val h = size.height
        // Points alternate between 70% and 28% of the height, which gives a zigzag. Canvas size is
        // in pixels, but at 72 by 48 units the points are (10.8, 33.6), (27.36, 13.44), (44.64,
        // 33.6) and (61.2, 13.44).
        val pts = listOf(Offset(w * 0.15f, h * 0.7f), Offset(w * 0.38f, h * 0.28f), Offset(w * 0.62f, h * 0.7f), Offset(w * 0.85f, h * 0.28f))
        drawLine(t.boardLine, pts[2], pts[3], 4f, StrokeCap.Round)
        for (i in 0 until 2) {
            // Each of the first two segments takes its colour from t.inkAt, called with the
            // segment index and 3.
            val c = t.inkAt(i, 3)
            // For glowing themes, a wider translucent stroke is drawn first so the solid 5-pixel
            // line sits on top of it as a halo.
            if (t.glow) drawLine(c.copy(alpha = 0.3f), pts[i], pts[i + 1], 10f, StrokeCap.Round)
            drawLine(c, pts[i], pts[i + 1], 5f, StrokeCap.Round)
        }
        // The first three points, which the two inked segments connect, use vertexDone, and the
        // fourth point uses vertexColor.
        pts.forEachIndexed { i, p -> drawCircle(if (i < 3) t.vertexDone else t.vertexColor, 5f, p) }
    }
}

/**
 * The label takes all width left after the switch. onChange is passed straight to the Switch, so
 * this row keeps no state of its own.
 */
@Composable
private fun ToggleRow(label: String, value: Boolean, onChange: (Boolean) -> Unit) {
    val theme = LocalGameTheme.current
    Surface(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp), shape = RoundedCornerShape(18.dp), color = theme.panel) {
        Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(label, modifier = Modifier.weight(1f), color = theme.textPrimary, fontSize = 15.sp)
            // When the switch is checked, its thumb takes the theme background and its track the
            // accent.
            Switch(checked = value, onCheckedChange = onChange, colors = SwitchDefaults.colors(checkedThumbColor = theme.background, checkedTrackColor = theme.accent))
        }
    }
}

/**
 * The weighted label pushes the value to the right edge of the stats panel.
 */
@Composable
private fun StatRow(label: String, value: String) {
    val theme = LocalGameTheme.current
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(label, modifier = Modifier.weight(1f), color = theme.textSecondary, fontSize = 14.sp)
        Text(value, color = theme.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
