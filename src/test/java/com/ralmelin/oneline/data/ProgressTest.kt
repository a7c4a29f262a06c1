/*
 * Checks the values Progress derives from its stored data: the daily streak, the first unlocked
 * classic level and the total stars.
 */
package com.ralmelin.oneline.data

import org.junit.Assert.assertEquals
import org.junit.Test

class ProgressTest {
    @Test fun streakCountsDaysDoneEndingTodayOrYesterday() {
        val p = Progress(dailyDone = setOf(3L, 5L, 6L, 7L))
        assertEquals(3, p.streak(7))
        assertEquals(3, p.streak(8)) // today not played yet
        // Neither day 9 nor day 8 was played, so the run ending at 7 no longer counts.
        assertEquals(0, p.streak(9))
        assertEquals(1, p.streak(4)) // day 3, then a gap
        assertEquals(0, Progress().streak(7))
    }

    @Test fun theLevelAfterTheHighestDoneIsUnlocked() {
        assertEquals(1, Progress().unlockedClassic)
        val p = Progress(starsByLevel = mapOf(1 to 3, 2 to 1, 4 to 2))
        // The highest level done is 4, even with level 3 skipped, so 5 is unlocked; stars add up
        // as 3 + 1 + 2 = 6.
        assertEquals(5, p.unlockedClassic)
        assertEquals(6, p.totalStars)
    }
}
