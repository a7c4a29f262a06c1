package com.ralmelin.oneline.core

import com.ralmelin.oneline.core.gen.Level
import com.ralmelin.oneline.core.gen.LevelFactory
import com.ralmelin.oneline.core.gen.ShapeTemplates
import com.ralmelin.oneline.core.graph.PuzzleGraph
import com.ralmelin.oneline.core.solve.EulerSolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class LevelFactoryTest {
    private fun assertOneStroke(l: Level) {
        assertTrue(l.id, l.graph.isOneStrokeSolvable)
        assertNotNull(l.id, EulerSolver.solve(l.graph))
        assertEquals(1, l.strokesAllowed)
    }

    private fun key(g: PuzzleGraph) = g.vertices to g.edges

    @Test fun theSameNumberGivesTheSameLevel() {
        assertEquals(key(LevelFactory.classic(57).graph), key(LevelFactory.classic(57).graph))
        assertEquals(key(LevelFactory.daily(20_000).graph), key(LevelFactory.daily(20_000).graph))
        assertEquals(key(LevelFactory.rush(3, 42).graph), key(LevelFactory.rush(3, 42).graph))
        assertEquals(key(LevelFactory.multiStroke(20).graph), key(LevelFactory.multiStroke(20).graph))
    }

    @Test fun everySingleStrokeModeGivesSolvableLevels() {
        for (n in 1..60) assertOneStroke(LevelFactory.classic(n))
        for (n in listOf(150, 900, LevelFactory.CLASSIC_MAX)) assertOneStroke(LevelFactory.classic(n))
        for (d in 20_000L..20_030L) assertOneStroke(LevelFactory.daily(d))
        for (i in 0..30) assertOneStroke(LevelFactory.rush(i, 7L))
        for (d in 1..40) assertOneStroke(LevelFactory.infinite(d, -3L))
        for (s in -5L..20L) assertOneStroke(LevelFactory.zen(s))
    }

    @Test fun multiStrokeLevelsNeedExactlyTheirStrokes() {
        assertSame(ShapeTemplates.envelope, LevelFactory.multiStroke(1).graph)
        assertEquals(2, LevelFactory.multiStroke(1).strokesAllowed)
        for (n in 1..40) {
            val l = LevelFactory.multiStroke(n)
            assertTrue(l.strokesAllowed in 2..4)
            assertEquals(l.id, l.strokesAllowed, l.graph.minStrokes)
        }
    }

    @Test fun templatesAreWhatTheModesNeed() {
        val tutorial = ShapeTemplates.tutorial
        assertTrue(tutorial.size >= 6)
        tutorial.forEachIndexed { i, g -> assertSame(g, LevelFactory.classic(i + 1).graph) }
        assertEquals(tutorial.map { it.edges.size }.sorted(), tutorial.map { it.edges.size })
        assertEquals(5, ShapeTemplates.pretty.size)
        assertEquals(2, ShapeTemplates.envelope.minStrokes)
        for (g in tutorial + ShapeTemplates.pretty + ShapeTemplates.envelope) {
            assertTrue(g.isOneStrokeSolvable || g === ShapeTemplates.envelope)
            assertEquals(g.vertices.indices.toList(), g.vertices.map { it.id })
            assertEquals(g.edges.indices.toList(), g.edges.map { it.id })
            assertTrue(g.vertices.all { it.x in 0f..1f && it.y in 0f..1f })
        }
    }
}
