package com.ralmelin.oneline

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmelin.oneline.core.gen.LevelFactory
import com.ralmelin.oneline.core.solve.EulerSolver
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DailyTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun title(ym: YearMonth) = "${ym.month.getDisplayName(TextStyle.FULL, Locale.getDefault())} ${ym.year}"

    @Test fun todaysPuzzlePaysAndKeepsTheStreak() {
        val today = LocalDate.now()
        val month = YearMonth.from(today)
        val coins = progress().coins
        rule.onNode(hasText("Daily")).performClick()
        rule.onNodeWithText(title(month)).assertExists()
        rule.onNodeWithContentDescription("Next month").performClick()
        rule.onNodeWithText(title(month)).assertExists() // not past the current month
        if (today.dayOfMonth < month.lengthOfMonth()) rule.onNodeWithText("${today.dayOfMonth + 1}").assertIsNotEnabled()
        rule.onNodeWithContentDescription("Previous month").performClick()
        rule.onNodeWithText(title(month.minusMonths(1))).assertExists()
        rule.onNodeWithContentDescription("Next month").performClick()

        rule.onNodeWithText("Play Today's Puzzle").performClick()
        rule.onNodeWithText(today.toString()).assertExists()
        val level = LevelFactory.daily(today.toEpochDay())
        rule.trace(level.graph, EulerSolver.solve(level.graph)!!.vertices)
        rule.onNodeWithText("+20 🪙").assertExists()
        rule.awaitProgress { today.toEpochDay() in it.dailyDone && it.coins == coins + 20 }
        // The game screen's own collection of the stored progress may come in a little later.
        val streakLine = "Daily done!  🔥 1 day streak"
        rule.waitUntil(5_000) { rule.onAllNodesWithText(streakLine).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(streakLine).assertExists()
        rule.onNodeWithText("Done").performClick()
        rule.onNodeWithText("Replay Today's Puzzle  ✓").assertExists()
        rule.onNodeWithText("🔥 1").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("🔥 1").assertExists()
        rule.onNode(hasText("Daily")).assert(hasText("Done today ✓"))
    }
}
