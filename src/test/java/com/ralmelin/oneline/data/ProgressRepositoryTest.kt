/*
 * Checks that the progress repository pays coins only for a real improvement: a better classic
 * star count, a daily not yet done, or a higher multi-stroke level. It also checks that a spend
 * larger than the balance is refused and changes nothing. Each test reads the balance first and
 * asserts differences, so it holds whatever balance the shared repo starts with.
 */
package com.ralmelin.oneline.data

import com.ralmelin.oneline.progress
import com.ralmelin.oneline.repo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressRepositoryTest {
    @Test fun classicPaysOnlyForABetterStarCount() = runBlocking {
        val coins = progress().coins
        repo.completeClassic(5, 2, 8)
        // A worse result keeps the stored 2 stars and pays nothing.
        repo.completeClassic(5, 1, 6)
        assertEquals(2, progress().stars(5))
        assertEquals(coins + 8, progress().coins)
        // Going from 2 to 3 stars pays this completion's 10, so the total gain is 8 + 10 = 18.
        repo.completeClassic(5, 3, 10)
        assertEquals(3, progress().stars(5))
        assertEquals(coins + 18, progress().coins)
    }

    @Test fun aDailyPaysOnce() = runBlocking {
        val coins = progress().coins
        repo.completeDaily(19_000, 20)
        // The same day again is already in dailyDone and pays nothing.
        repo.completeDaily(19_000, 20)
        assertTrue(19_000L in progress().dailyDone)
        assertEquals(coins + 20, progress().coins)
    }

    @Test fun multiStrokePaysOnlyForAHigherLevel() = runBlocking {
        val coins = progress().coins
        repo.completeMulti(3, 10)
        repo.completeMulti(3, 10)
        // A lower level neither lowers multiHighest nor pays.
        repo.completeMulti(2, 10)
        assertEquals(3, progress().multiHighest)
        assertEquals(coins + 10, progress().coins)
    }

    @Test fun spendRefusesAShortBalanceAndWritesNothing() = runBlocking {
        val coins = progress().coins
        assertFalse(repo.spendCoins(coins + 1))
        assertEquals(coins, progress().coins)
        // Spending exactly the balance succeeds and leaves 0.
        assertTrue(repo.spendCoins(coins))
        assertEquals(0, progress().coins)
    }
}
