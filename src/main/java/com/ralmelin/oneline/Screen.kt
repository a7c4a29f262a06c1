/*
 * Closed set of screen values; only Play carries data, the GameMode it was built with.
 */
package com.ralmelin.oneline

import com.ralmelin.oneline.ui.game.GameMode

sealed interface Screen {
    data object Home : Screen
    data object Daily : Screen
    data object Levels : Screen
    data class Play(val mode: GameMode) : Screen
    data object Settings : Screen
}
