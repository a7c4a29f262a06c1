package com.ralmelin.oneline.core

import com.ralmelin.oneline.core.gen.ShapeTemplates
import com.ralmelin.oneline.core.graph.Edge
import com.ralmelin.oneline.core.graph.PuzzleGraph
import com.ralmelin.oneline.core.graph.Vertex
import com.ralmelin.oneline.core.solve.EulerSolver
import com.ralmelin.oneline.core.solve.Trail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EulerSolverTest {
    private fun graph(n: Int, vararg e: Pair<Int, Int>) =
        PuzzleGraph(List(n) { Vertex(it, it.toFloat(), (it % 2).toFloat()) }, e.mapIndexed { i, (a, b) -> Edge(i, a, b) })

    private val triangle = graph(3, 0 to 1, 1 to 2, 2 to 0)
    private val path = graph(4, 0 to 1, 1 to 2, 2 to 3)
    private val twoPieces = graph(4, 0 to 1, 2 to 3)

    /** The trail is a walk over edges of [g] that draws each of [edges] exactly once. */
    private fun assertWalk(g: PuzzleGraph, t: Trail, edges: Collection<Int> = g.edges.map { it.id }) {
        assertEquals(edges.sorted(), t.edgeIds.sorted())
        t.edgeIds.forEachIndexed { k, id ->
            val e = g.edges[id]
            assertTrue(e.touches(t.vertices[k]) && e.other(t.vertices[k]) == t.vertices[k + 1])
        }
    }

    @Test fun solvabilityAndStrokeCount() {
        assertTrue(triangle.isOneStrokeSolvable); assertEquals(1, triangle.minStrokes)
        assertTrue(path.isOneStrokeSolvable); assertEquals(1, path.minStrokes)
        assertFalse(ShapeTemplates.envelope.isOneStrokeSolvable); assertEquals(2, ShapeTemplates.envelope.minStrokes)
        assertFalse(twoPieces.isConnected); assertFalse(twoPieces.isOneStrokeSolvable); assertEquals(0, twoPieces.minStrokes)
        assertFalse(graph(2).isOneStrokeSolvable)
    }

    @Test fun startsAreTheOddEndsOfAnOpenDrawingOrAnyVertexOfAClosedOne() {
        assertEquals(listOf(0, 3), EulerSolver.validStartVertices(path))
        assertEquals(listOf(0, 1, 2), EulerSolver.validStartVertices(triangle))
        assertTrue(EulerSolver.validStartVertices(ShapeTemplates.envelope).isEmpty())
        assertNull(EulerSolver.solve(ShapeTemplates.envelope))
        assertNull(EulerSolver.solveFrom(path, 1)) // an open drawing can't start in its middle
    }

    @Test fun aSolutionDrawsEveryEdgeOnce() {
        for (g in ShapeTemplates.tutorial + ShapeTemplates.pretty) assertWalk(g, EulerSolver.solve(g)!!)
        // Continuing after the first edge of the path covers the rest.
        assertWalk(path, EulerSolver.solveFrom(path, 1, setOf(0))!!, listOf(1, 2))
        assertNull(EulerSolver.solveFrom(path, 2, setOf(0))) // edge 1 would be left behind
    }

    @Test fun strokesSplitAMultiStrokeDrawing() {
        val g = ShapeTemplates.envelope
        val strokes = EulerSolver.solveStrokes(g)!!
        assertEquals(2, strokes.size)
        strokes.forEach { assertWalk(g, it, it.edgeIds) }
        assertEquals(g.edges.map { it.id }.sorted(), strokes.flatMap { it.edgeIds }.sorted())
        assertEquals(1, EulerSolver.solveStrokes(triangle)!!.size)
        assertNull(EulerSolver.solveStrokes(twoPieces))
    }
}
