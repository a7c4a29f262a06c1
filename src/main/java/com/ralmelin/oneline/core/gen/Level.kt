package com.ralmelin.oneline.core.gen

import com.ralmelin.oneline.core.graph.PuzzleGraph

/** A playable puzzle: a frozen graph plus how many strokes the player may use (1 = single stroke). */
data class Level(
    val id: String,
    val graph: PuzzleGraph,
    val strokesAllowed: Int = 1,
    val difficulty: Int = 0,
)
