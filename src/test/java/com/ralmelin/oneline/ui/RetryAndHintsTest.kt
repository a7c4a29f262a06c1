/*
 * Checks that hints charge coins from the stored balance and, when the balance is short, only bump
 * noCoinsFlash. It also checks that restart counts an attempt only when something was drawn.
 * Sessions launch their writes in backgroundScope, so the test polls for results in real time with
 * until. The balances asserted follow from a first-start balance of 30.
 */
package com.ralmelin.oneline.ui

import com.ralmelin.oneline.core.solve.EulerSolver
import com.ralmelin.oneline.repo
import com.ralmelin.oneline.stored
import com.ralmelin.oneline.ui.game.GameMode
import com.ralmelin.oneline.ui.game.GameSession
import com.ralmelin.oneline.ui.game.GameStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetryAndHintsTest {
    /** Waits in real time for what a hint sets once its spend is stored. */
    private suspend fun until(done: () -> Boolean) {
        // Delaying on Dispatchers.Default waits in real time; a plain delay inside runTest would
        // skip ahead in virtual time and never let the store catch up.
        while (!done()) withContext(Dispatchers.Default) { delay(10) }
    }

    private suspend fun coins() = stored().coins

    @Test fun hintsSpendCoinsAndShowNothingWhenShort() = runTest {
        val s = GameSession(GameMode.Classic(7), repo, backgroundScope)
        val g = s.level.graph
        assertEquals(30, coins()) // a first start
        // The start hint costs 15: 30 → 15.
        s.hintShowStart()
        until { s.hintStarts.isNotEmpty() }
        assertEquals(EulerSolver.validStartVertices(g), s.hintStarts)
        assertEquals(15, coins())
        s.hintSolution()
        // The solution hint costs more than 15, so it is refused, the flash counter rises to 1 and
        // the balance is unchanged.
        until { s.noCoinsFlash == 1 }
        assertNull(s.solutionGhost)
        assertEquals(15, coins())
        repeat(3) { repo.completeDaily(18_000L + it, GameSession.DAILY_COINS) }
        s.hintSolution()
        // With three dailies added, the solution spend brings the balance back to 15, so it cost 3
        // × DAILY_COINS.
        until { s.solutionGhost != null }
        assertEquals(EulerSolver.solve(g), s.solutionGhost)
        assertEquals(15, coins())
        val start = s.hintStarts[0]
        s.tryBegin(start)
        s.hintNextMoves()
        // 15 coins are too few for the next-moves hint too, so the flash counter reaches 2.
        until { s.noCoinsFlash == 2 }
        assertTrue(s.hintEdges.isEmpty())
        repo.completeDaily(18_010L, GameSession.DAILY_COINS)
        s.hintNextMoves()
        // After one more daily, the balance ends at 10, so this hint cost DAILY_COINS + 5.
        until { s.hintEdges.isNotEmpty() }
        // The hint shows the first three edges of a trail from the chosen start.
        assertEquals(EulerSolver.solveFrom(g, start)!!.edgeIds.take(3), s.hintEdges)
        assertEquals(10, coins())
    }

    // Earns nothing, so the hints test above may count on a first start's coins.
    @Test fun retryResetsTheAttempt() = runTest {
        val s = GameSession(GameMode.Classic(7), repo, backgroundScope)
        s.restart()
        // Restarting with nothing drawn does not count as an attempt.
        assertEquals(0, s.attempts) // nothing drawn, nothing counted
        val t = EulerSolver.solve(s.level.graph)!!
        s.tryBegin(t.vertices[0]); s.tryMove(t.vertices[1])
        // After one drawn edge, restart counts the attempt and clears the engine.
        s.restart()
        assertEquals(1, s.attempts)
        assertTrue(s.engine.drawnEdges.isEmpty())
        assertFalse(s.engine.strokeActive)
        assertEquals(GameStatus.Playing, s.status)
    }
}
