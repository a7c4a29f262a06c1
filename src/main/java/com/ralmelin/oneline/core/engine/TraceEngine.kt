package com.ralmelin.oneline.core.engine

import com.ralmelin.oneline.core.graph.Edge
import com.ralmelin.oneline.core.graph.PuzzleGraph

/**
 * Live state machine for one puzzle attempt.
 *
 * The trace is made of one or more *strokes*. The puzzle is solved once
 * every edge of the graph has been traversed. At most [strokesAllowed]
 * strokes may be completed; [isStuck] reports when the current vertex has
 * no undrawn edge left before the puzzle is done.
 */
class TraceEngine(
    val graph: PuzzleGraph,
    /** Maximum number of completed strokes. Defaults to 1. */
    val strokesAllowed: Int = 1,
) {
    /**
     * Insertion order keeps the edges in the order they were drawn.
     */
    val drawnEdges = LinkedHashSet<Int>()
    val currentPath: MutableList<Int> = ArrayList()
    val finishedStrokes: MutableList<List<Int>> = ArrayList()

    /** Number of *completed* strokes (not counting the one in progress). */
    var strokesUsed: Int = 0
        private set

    val currentVertex: Int? get() = currentPath.lastOrNull()
    val strokeActive: Boolean get() = currentPath.isNotEmpty()
    val isComplete: Boolean get() = drawnEdges.size == graph.edges.size

    /** Strokes still available counting the one in progress, if any. */
    val strokesLeft: Int
        get() = strokesAllowed - strokesUsed - (if (strokeActive) 1 else 0)

    /** Stuck = the current vertex has no undrawn edge and the puzzle isn't done. */
    val isStuck: Boolean
        get() {
            if (currentVertex == null) return false
            if (isComplete) return false
            val v = currentVertex!!
            // Inside a stroke: only the current vertex's available edges matter.
            return graph.adjacency[v].orEmpty().none { it.id !in drawnEdges }
        }

    /** True iff the player can start a new stroke at [v]. */
    fun canBeginStrokeAt(v: Int): Boolean {
        if (strokeActive) return false
        if (isComplete) return false
        if (strokesUsed >= strokesAllowed) return false
        // Starting requires an undrawn edge at v, so a new stroke can never begin already stuck.
        return graph.adjacency[v].orEmpty().any { it.id !in drawnEdges }
    }

    /**
     * Start a new stroke at [v]. Returns false when [canBeginStrokeAt]
     * refuses the vertex.
     */
    fun beginStroke(v: Int): Boolean {
        if (!canBeginStrokeAt(v)) return false
        currentPath += v
        return true
    }

    fun traversableEdgeTo(v: Int): Edge? {
        val cur = currentVertex ?: return null
        return graph.adjacency[cur].orEmpty().firstOrNull {
            it.touches(v) && it.other(cur) == v && it.id !in drawnEdges
        }
    }

    fun moveTo(v: Int): MoveResult {
        val e = traversableEdgeTo(v) ?: return MoveResult.BLOCKED
        drawnEdges += e.id
        currentPath += v
        // COMPLETED is reported on the move that draws the last edge. The stroke stays active
        // until endStroke.
        return if (isComplete) MoveResult.COMPLETED else MoveResult.COMMITTED
    }

    /** Finalize the current stroke, leaving no current vertex. */
    fun endStroke() {
        if (!strokeActive) return
        // A tap draws no edge, so it does not spend one of the allowed strokes.
        if (currentPath.size > 1) {
            finishedStrokes += currentPath.toList()
            strokesUsed += 1
        }
        // a single-vertex stroke (a tap) is not recorded
        currentPath.clear()
    }

    /** Discard the in-progress stroke, dropping the edges drawn within it. */
    fun cancelStroke() {
        if (!strokeActive) return
        // Edges are recovered from consecutive path vertices. strokesUsed is untouched because the
        // stroke was never counted.
        for (i in 1 until currentPath.size) {
            val e = graph.edgeBetween(currentPath[i - 1], currentPath[i]) ?: continue
            drawnEdges -= e.id
        }
        currentPath.clear()
    }

    /**
     * The graph and strokesAllowed are kept, so the same puzzle restarts from scratch.
     */
    fun reset() {
        drawnEdges.clear()
        currentPath.clear()
        finishedStrokes.clear()
        strokesUsed = 0
    }
}
