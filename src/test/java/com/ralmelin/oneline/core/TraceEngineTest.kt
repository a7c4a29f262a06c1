/*
 * Tests the trace engine on a five-vertex kite: a stroke begins at a vertex, moveTo draws the
 * undrawn edge to an adjacent vertex, and drawing every edge completes the puzzle. The tests cover
 * blocked moves, the stroke budget, taps that draw nothing, cancelling a stroke and the stuck
 * state. Each test builds its own engine over the shared graph.
 */
package com.ralmelin.oneline.core

import com.ralmelin.oneline.core.engine.MoveResult
import com.ralmelin.oneline.core.engine.TraceEngine
import com.ralmelin.oneline.core.graph.Edge
import com.ralmelin.oneline.core.graph.PuzzleGraph
import com.ralmelin.oneline.core.graph.Vertex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TraceEngineTest {
    /** A square 0-1-2-3 with a tail 0-4. */
    private val kite = PuzzleGraph(
        List(5) { Vertex(it, it.toFloat(), 0f) },
        listOf(Edge(0, 0, 1), Edge(1, 1, 2), Edge(2, 2, 3), Edge(3, 3, 0), Edge(4, 0, 4)),
    )

    /**
     * Trace: start at 4, then 4→0 draws edge 4, and 0→1, 1→2, 2→3 draw edges 0, 1 and 2, so
     * drawnEdges keeps the order the edges were drawn in.
     */
    @Test fun movesFollowUndrawnEdgesOnly() {
        val e = TraceEngine(kite)
        assertEquals(MoveResult.BLOCKED, e.moveTo(1)) // no stroke yet
        assertTrue(e.beginStroke(4))
        assertEquals(MoveResult.BLOCKED, e.moveTo(2)) // not adjacent
        assertEquals(MoveResult.COMMITTED, e.moveTo(0))
        assertEquals(MoveResult.BLOCKED, e.moveTo(4)) // already drawn
        assertFalse(e.beginStroke(1)) // a stroke is active
        listOf(1, 2, 3).forEach { assertEquals(MoveResult.COMMITTED, e.moveTo(it)) }
        // Closing 3→0 draws edge 3, the last of the five, so the result is COMPLETED rather than
        // COMMITTED.
        assertEquals(MoveResult.COMPLETED, e.moveTo(0))
        assertTrue(e.isComplete)
        assertEquals(listOf(4, 0, 1, 2, 3), e.drawnEdges.toList())
    }

    @Test fun aTapIsNotAStrokeAndStrokesRunOut() {
        val e = TraceEngine(kite, strokesAllowed = 2)
        // Beginning and ending at vertex 0 without a move draws nothing, so it is not counted as a
        // stroke.
        e.beginStroke(0); e.endStroke()
        assertEquals(0, e.strokesUsed)
        assertTrue(e.finishedStrokes.isEmpty())
        e.beginStroke(0); e.moveTo(4); e.endStroke()
        assertEquals(1, e.strokesUsed)
        // Vertex 4 touches only edge 4, which is already drawn.
        assertFalse(e.canBeginStrokeAt(4)) // no undrawn edge left there
        e.beginStroke(1); e.moveTo(2); e.endStroke()
        // Each finished stroke is kept as the list of vertices it passed through.
        assertEquals(listOf(listOf(0, 4), listOf(1, 2)), e.finishedStrokes)
        // Two strokes used out of two allowed, so no start is accepted even at a vertex with
        // undrawn edges.
        assertFalse(e.canBeginStrokeAt(2)) // both strokes spent
        e.reset()
        assertTrue(e.canBeginStrokeAt(2))
        assertTrue(e.drawnEdges.isEmpty())
    }

    @Test fun cancelRestoresTheStrokesEdges() {
        val e = TraceEngine(kite)
        e.beginStroke(4); e.moveTo(0); e.endStroke()
        e.beginStroke(1); e.moveTo(2); e.moveTo(3)
        // Only edges 1 and 2, drawn by the active stroke, are undrawn again; the finished stroke's
        // edge 4 and its count stay.
        e.cancelStroke()
        assertEquals(setOf(4), e.drawnEdges)
        assertFalse(e.strokeActive)
        assertEquals(1, e.strokesUsed)
    }

    @Test fun stuckWhenTheCurrentVertexHasNoUndrawnEdgeLeft() {
        val e = TraceEngine(kite)
        e.beginStroke(0)
        assertFalse(e.isStuck)
        e.moveTo(4)
        assertTrue(e.isStuck)
        // The stroke in progress already leaves no further strokes under the default budget.
        assertEquals(0, e.strokesLeft)
    }
}
