package com.ralmelin.oneline.ui.game

/**
 * Won ends a single puzzle; RunOver reports a score against the best.
 */
sealed interface GameStatus {
    data object Playing : GameStatus
    data class Won(val stars: Int, val coins: Int) : GameStatus
    /** score = this run's result, metric = what it counts (Rush solves, Infinite depth). */
    data class RunOver(val score: Int, val metric: Int, val coins: Int) : GameStatus
}
