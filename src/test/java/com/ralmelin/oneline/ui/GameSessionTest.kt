/*
 * Drives GameSession through each game mode with two helpers, one that fails an attempt and one
 * that traces the solver's strokes. The tests check the stars, coins, lives, rush timer and
 * resulting status, and read saved progress through the shared stored helper. Sessions launch in
 * the test's own scope, so advanceTimeBy moves the rush countdown in virtual time.
 */
package com.ralmelin.oneline.ui

import com.ralmelin.oneline.core.solve.EulerSolver
import com.ralmelin.oneline.progress
import com.ralmelin.oneline.repo
import com.ralmelin.oneline.stored
import com.ralmelin.oneline.ui.game.GameMode
import com.ralmelin.oneline.ui.game.GameSession
import com.ralmelin.oneline.ui.game.GameStatus
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Draws one edge and lifts: a failed attempt in a single-stroke level. */
fun GameSession.fail() {
    val e = level.graph.edges[0]
    // Lifting after a single edge ends the stroke with edges still undrawn.
    tryBegin(e.a); tryMove(e.b); onLift()
}

/** Traces the solver's strokes, lifting after each. */
fun GameSession.solve() {
    // Each trail's first vertex begins a stroke and the remaining vertices are moved to in order.
    for (t in EulerSolver.solveStrokes(level.graph)!!) {
        tryBegin(t.vertices[0])
        t.vertices.drop(1).forEach { tryMove(it) }
        onLift()
    }
}

@RunWith(RobolectricTestRunner::class)
class GameSessionTest {
    /** The test's own scope: each test ends once the writes its session launched are done. */
    private fun TestScope.session(mode: GameMode) = GameSession(mode, repo, this)

    @Test fun starsFallWithAttemptsAndClassicPaysForThem() = runTest {
        // Pairs of failed attempts and expected stars: 0 or 1 fails give 3, 2 or 3 give 2, 4 give
        // 1. The reward is 4 + 2 × stars + difficulty / 40, so 3 stars at difficulty 80 would pay
        // 4 + 6 + 2 = 12.
        for ((fails, stars) in listOf(0 to 3, 1 to 3, 2 to 2, 3 to 2, 4 to 1)) {
            // A fresh session for each pair, so attempts start from zero.
            val s = session(GameMode.Classic(7))
            repeat(fails) { s.fail() }
            assertEquals(fails, s.attempts)
            s.solve()
            assertEquals(GameStatus.Won(stars, 4 + 2 * stars + s.level.difficulty / 40), s.status)
        }
        // Later runs with fewer stars do not lower the best of 3 from the first run.
        stored { it.stars(7) == 3 }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test fun rushAddsTimePerSolveUpToTheStartAndEndsAtZero() = runTest {
        val coins = progress().coins
        val s = session(GameMode.Rush)
        s.solve()
        assertEquals(1, s.rushSolved)
        assertEquals(GameSession.RUSH_TIME_MS, s.timeLeftMs) // the bonus is capped
        advanceTimeBy(20_000); runCurrent()
        // 20 seconds off the full time leaves 70 000 ms, so RUSH_TIME_MS is 90 000 and capped the
        // first solve's bonus.
        assertEquals(70_000, s.timeLeftMs)
        s.solve()
        // Below the cap the bonus applies in full: 70 000 + 8 000 = 78 000.
        assertEquals(78_000, s.timeLeftMs)
        assertEquals(GameStatus.Playing, s.status)
        // Draining all 78 seconds ends the run with two levels solved.
        advanceTimeBy(78_000); runCurrent()
        assertEquals(GameStatus.RunOver(2, 2, 4), s.status)
        stored { it.bestRush == 2 && it.coins == coins + 4 }
        s.restartRun()
        assertEquals(GameStatus.Playing, s.status)
        assertEquals(0, s.rushSolved)
        assertEquals(GameSession.RUSH_TIME_MS, s.timeLeftMs)
        s.restartRun() // mid-run: the old countdown stops, so time drains at one pace
        advanceTimeBy(10_000); runCurrent()
        // One countdown from 90 000 over 10 seconds gives 80 000; two running countdowns would
        // leave less.
        assertEquals(80_000, s.timeLeftMs)
    }

    @Test fun infiniteTakesALifePerThreeFailsOnALevelAndGivesOneEveryFifth() = runTest {
        val coins = progress().coins
        val s = session(GameMode.Infinite)
        // Two fails, then a solve, so these do not add to the three fails that follow.
        repeat(2) { s.fail() }
        s.solve() // a new level starts its own count
        repeat(3) { s.fail() }
        // Three fails on one level take one life, leaving 2.
        assertEquals(2, s.lives)
        while (s.index < 20) s.solve() // levels 5, 10, 15 give a life back; 20 finds five
        // Three lives back at levels 5, 10 and 15: 2 + 3 = 5.
        assertEquals(5, s.lives)
        // Fails 3, 6, 9 and 12 take four of the five lives; the fifteenth fail takes the last one
        // and ends the run.
        repeat(14) { s.fail() }
        assertEquals(GameStatus.Playing, s.status)
        s.fail()
        assertEquals(GameStatus.RunOver(19, 19, 19), s.status)
        stored { it.bestInfinite == 19 && it.coins == coins + 19 }
    }

    @Test fun multiStrokeFailsWhenStrokesRunOutAndPaysOnAWin() = runTest {
        val coins = progress().coins
        val s = session(GameMode.MultiStroke(1))
        val g = s.level.graph
        // Two one-edge strokes use up the budget of a level-1 multi-stroke puzzle with edges still
        // undrawn.
        for (e in g.edges.take(2)) { s.tryBegin(e.a); s.tryMove(e.b); s.onLift() }
        assertEquals(1, s.attempts)
        // The failed attempt clears the engine, so the next try starts with no strokes used and
        // nothing drawn.
        assertEquals(0, s.engine.strokesUsed)
        assertTrue(s.engine.drawnEdges.isEmpty())
        s.solve()
        // One failed attempt still earns 3 stars here, and the win pays 10.
        assertEquals(GameStatus.Won(3, 10), s.status)
        stored { it.multiHighest == 1 && it.coins == coins + 10 }
    }

    @Test fun zenNeverRunsOutOfStrokesAndPaysEachWin() = runTest {
        val before = progress()
        val s = session(GameMode.Zen)
        val first = s.level.id
        val trail = EulerSolver.solve(s.level.graph)!!
        s.tryBegin(trail.vertices[0])
        // Every edge becomes its own stroke, yet Zen keeps accepting new ones.
        trail.vertices.drop(1).forEach { s.tryMove(it); s.onLift(); s.tryBegin(it) } // lift after every edge
        assertEquals(GameStatus.Won(3, 3), s.status)
        stored { it.zenSolved == before.zenSolved + 1 && it.coins == before.coins + 3 }
        // next returns true and loads a level with a different id.
        assertTrue(s.next())
        assertEquals(GameStatus.Playing, s.status)
        assertNotEquals(first, s.level.id)
    }
}
