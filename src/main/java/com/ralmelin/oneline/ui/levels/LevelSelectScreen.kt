/*
 * Renders the classic-mode level picker from a Progress snapshot and reports choices only through
 * two callbacks: onPlay with a level number and onBack. The screen's one piece of local state is
 * the selected pack index, changed by tapping a pack tab; on each recomposition the grid
 * recomputes its level numbers from that index. LevelSelectScreen decides for each level whether
 * it is unlocked and how many stars it has, and hands both to LevelCell, which only draws them.
 * Nothing is written back to Progress here.
 */
package com.ralmelin.oneline.ui.levels

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmelin.oneline.data.Progress
import com.ralmelin.oneline.ui.common.contentMaxWidth
import com.ralmelin.oneline.ui.theme.GameTheme
import com.ralmelin.oneline.ui.theme.LocalGameTheme

/**
 * Also maps a level to its pack: level n belongs to pack (n - 1) / PACK_SIZE, so levels 1..50 are
 * pack 0 and 51..100 are pack 1.
 */
private const val PACK_SIZE = 50

/**
 * Pack-based level picker. Levels are grouped into packs of [PACK_SIZE], shown as
 * tabs above a grid of the selected pack's levels. The pack holding the current
 * unlocked frontier is selected first.
 */
@Composable
fun LevelSelectScreen(progress: Progress, onPlay: (Int) -> Unit, onBack: () -> Unit) {
    val theme = LocalGameTheme.current
    // The tab count is fixed and does not depend on progress, so packs far past the frontier still
    // get tabs and show only locked cells.
    val totalPacks = 60                                   // 3000 levels max
    // The first pack shown comes from the frontier: with unlockedClassic = 120, (120 - 1) / 50 =
    // 2, the third pack. The coercion holds a frontier of 0 or below at pack 0 and one past 3000
    // at pack 59. Because remember has no keys, later changes to progress do not move the
    // selection.
    var selectedPack by remember { mutableIntStateOf(((progress.unlockedClassic - 1) / PACK_SIZE).coerceIn(0, totalPacks - 1)) }
    val packState = rememberLazyListState()
    // Keyed on Unit, so it runs once on first composition and brings the initial pack's tab into
    // view; later tab taps change the selection without scrolling the row.
    LaunchedEffect(Unit) { packState.scrollToItem(selectedPack) }

    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(theme.background, theme.backgroundAlt))), contentAlignment = Alignment.TopStart) {
        Column(Modifier.align(Alignment.TopCenter).widthIn(max = contentMaxWidth).fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            // Top bar
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = theme.textPrimary) }
                Text("Levels", color = theme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                Text("⭐ ${progress.totalStars}", color = theme.textSecondary, fontSize = 15.sp, modifier = Modifier.padding(end = 16.dp))
            }

            // Pack tabs
            LazyRow(state = packState, contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each tab writes its own index into selectedPack, which recomposes both the tab
                // highlight and the level grid below.
                items((0 until totalPacks).toList()) { p ->
                    val selected = p == selectedPack
                    Box(
                        Modifier.clip(CircleShape)
                            .background(if (selected) Brush.radialGradient(listOf(theme.accent, theme.sun)) else Brush.radialGradient(listOf(theme.surfaceBright, theme.surface)))
                            .clickable { selectedPack = p }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                    ) {
                        Text(
                            text = "Pack ${p + 1}",
                            color = if (selected) theme.background else theme.textPrimary,
                            fontWeight = FontWeight.Bold, fontSize = 13.sp,
                        )
                    }
                }
            }

            // Level grid for the selected pack
            LazyVerticalGrid(
                columns = GridCells.Fixed(5),
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Level numbers are 1-based within each pack: pack 2 gives 101..150. A level
                // counts as unlocked when it is at or below unlockedClassic, so the frontier level
                // itself is playable. Stars are looked up for every level, whether locked or not.
                items((1..PACK_SIZE).map { selectedPack * PACK_SIZE + it }) { lvl ->
                    LevelCell(lvl = lvl, unlocked = lvl <= progress.unlockedClassic, stars = progress.stars(lvl), theme = theme) { onPlay(lvl) }
                }
            }
        }
    }
}

/** One level of the grid: its number and stars, or a lock above the unlocked frontier. */
@Composable
private fun LevelCell(lvl: Int, unlocked: Boolean, stars: Int, theme: GameTheme, onClick: () -> Unit) {
    // A locked cell is disabled, so tapping it starts nothing.
    Surface(
        onClick = onClick, enabled = unlocked, shape = RoundedCornerShape(14.dp),
        color = if (unlocked) theme.panel else theme.panel.copy(alpha = 0.4f),
        modifier = Modifier.aspectRatio(1f),
    ) {
        // Centres the level number above its star or lock line within the square cell.
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // Locked numbers use the secondary text colour, which together with the faded panel
            // marks the cell as disabled.
            Text("$lvl", color = if (unlocked) theme.textPrimary else theme.textSecondary, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            // Unlocked cells show earned stars followed by hollow ones up to three, so stars = 2
            // gives ★★☆. The count should lie in 0..3, since repeat rejects a negative count. The
            // accent colour depends only on stars > 0, not on whether the cell is unlocked.
            Text(
                if (unlocked) "★".repeat(stars) + "☆".repeat(3 - stars) else "🔒",
                color = if (stars > 0) theme.accent else theme.textSecondary, fontSize = 11.sp,
            )
        }
    }
}
