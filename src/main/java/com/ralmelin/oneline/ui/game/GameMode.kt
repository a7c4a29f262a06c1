/*
 * Names each kind of game run; Classic and MultiStroke carry a level number, and Daily carries an
 * epoch day.
 */
package com.ralmelin.oneline.ui.game

sealed interface GameMode {
    data class Classic(val level: Int) : GameMode
    data object Infinite : GameMode
    data object Rush : GameMode
    data class MultiStroke(val level: Int) : GameMode
    data object Zen : GameMode
    data class Daily(val epochDay: Long) : GameMode
}
