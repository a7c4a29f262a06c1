package com.ralmelin.oneline

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun firstStartShowsHome() {
        // The splash screen hands over to the app's theme.
        assertEquals(R.style.Theme_OneLineDrawing, rule.activity.themeResId)
        rule.onNodeWithText("30").assertExists()
        rule.onNodeWithText("One Line").assertExists()
        rule.onNodeWithText("DRAWING").assertExists()
        rule.onNode(hasText("▶  PLAY") and hasText("Level 1")).assertExists()
        for (tile in listOf("Levels", "Daily", "Rush", "Infinite", "Multi-Stroke", "Zen")) {
            rule.onNode(hasText(tile)).assertExists()
        }
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Themes & Settings").assertExists()
    }

    @Test fun backPopsOneScreenThenLeavesToTheSystem() {
        rule.onNode(hasText("Levels")).performClick()
        rule.onNode(hasText("1") and hasClickAction()).performClick()
        rule.onNodeWithText("Level 1").assertExists()
        back()
        rule.onNodeWithText("Pack 1").assertExists()
        back()
        rule.onNodeWithText("One Line").assertExists()
        back()
        assertTrue(rule.activity.isFinishing)
    }

    private fun back() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }
}
