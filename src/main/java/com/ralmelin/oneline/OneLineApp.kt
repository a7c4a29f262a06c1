/*
 * Drives navigation with a stack of Screen values held in Compose snapshot state. The top entry
 * picks which screen is composed, and each screen's callbacks push a new entry or pop the current
 * one, which triggers recomposition. Stored progress is collected as state and passed to the menu
 * screens. Its themeId selects the theme that wraps every screen.
 */
package com.ralmelin.oneline

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ralmelin.oneline.data.Progress
import com.ralmelin.oneline.ui.daily.DailyScreen
import com.ralmelin.oneline.ui.game.GameMode
import com.ralmelin.oneline.ui.game.GameScreen
import com.ralmelin.oneline.ui.home.HomeScreen
import com.ralmelin.oneline.ui.levels.LevelSelectScreen
import com.ralmelin.oneline.ui.settings.SettingsScreen
import com.ralmelin.oneline.ui.theme.GameThemes
import com.ralmelin.oneline.ui.theme.OneLineDrawingTheme

@Composable
fun OneLineApp(container: AppContainer) {
    // Shows a default Progress until the repository's flow emits its first value.
    val progress by container.repo.progress.collectAsState(Progress())
    // remember keeps the stack across recompositions. The stack starts with Home, which is never
    // removed.
    val stack = remember { mutableStateListOf<Screen>(Screen.Home) }

    // Disabled at the root, so back on Home falls through to the activity's default handling
    // instead of popping.
    BackHandler(enabled = stack.size > 1) { pop(stack) }

    OneLineDrawingTheme(GameThemes.byId(progress.themeId)) {
        when (val screen = stack.last()) {
            Screen.Home -> HomeScreen(
                progress = progress,
                onPlay = { mode -> push(stack, Screen.Play(mode)) },
                onLevels = { push(stack, Screen.Levels) },
                onDaily = { push(stack, Screen.Daily) },
                onSettings = { push(stack, Screen.Settings) },
            )
            Screen.Levels -> LevelSelectScreen(
                progress = progress,
                onPlay = { level -> push(stack, Screen.Play(GameMode.Classic(level))) },
                onBack = { pop(stack) },
            )
            Screen.Daily -> DailyScreen(
                progress = progress,
                onPlayDay = { day -> push(stack, Screen.Play(GameMode.Daily(day))) },
                onBack = { pop(stack) },
            )
            Screen.Settings -> SettingsScreen(
                progress = progress,
                container = container,
                onBack = { pop(stack) },
            )
            is Screen.Play -> GameScreen(
                mode = screen.mode,
                container = container,
                onExit = { pop(stack) },
            )
        }
    }
}

private fun push(stack: SnapshotStateList<Screen>, s: Screen) =
    stack.add(s)

private fun pop(stack: SnapshotStateList<Screen>) {
    // Keeps at least one entry, so stack.last() above never throws on an empty list.
    if (stack.size > 1) stack.removeAt(stack.size - 1)
}
