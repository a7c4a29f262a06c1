package com.ralmelin.oneline

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmelin.oneline.core.gen.LevelFactory
import com.ralmelin.oneline.core.solve.EulerSolver
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The arcade modes as started from Home; their rules are in GameSessionTest. */
@RunWith(RobolectricTestRunner::class)
class ModesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun multiStrokeLevelOneTakesTwoStrokes() {
        val coins = progress().coins
        rule.onNode(hasText("Multi-Stroke")).performClick()
        rule.onNodeWithText("Multi 1").assertExists()
        val g = LevelFactory.multiStroke(1).graph
        val (first, second) = EulerSolver.solveStrokes(g)!!
        rule.trace(g, first.vertices)
        rule.onNodeWithText("Level Complete!").assertDoesNotExist()
        rule.trace(g, second.vertices)
        rule.onNodeWithText("+10 🪙").assertExists()
        rule.awaitProgress { it.multiHighest == 1 && it.coins == coins + 10 }
        rule.onNodeWithText("Home").performClick()
        rule.onNode(hasText("Multi-Stroke")).assert(hasText("Level 2"))
    }

    @Test fun rushEndsWhenTheClockRunsOut() {
        rule.onNode(hasText("Rush")).performClick()
        rule.onNodeWithText("Solved 0").assertExists()
        rule.mainClock.advanceTimeBy(91_000)
        rule.onNodeWithText("Time's Up!").assertExists()
        rule.onNodeWithText("Solved: 0").assertExists()
        rule.onNodeWithText("Play Again").performClick()
        rule.onNodeWithText("Time's Up!").assertDoesNotExist()
        rule.onNodeWithText("Solved 0").assertExists()
    }

    @Test fun infiniteAndZenStartFromTheirTiles() {
        rule.onNode(hasText("Infinite")).performClick()
        rule.onNodeWithText("Infinite  •  1").assertExists()
        rule.onNodeWithText("Attempts 0").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNode(hasText("Zen")).performClick()
        rule.onNodeWithText("Zen").assertExists()
        rule.onNodeWithText("Retry").assertExists()
    }
}
