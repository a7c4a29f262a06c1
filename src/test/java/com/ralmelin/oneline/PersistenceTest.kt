package com.ralmelin.oneline

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersistenceTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun progressIsReadBackOnTheNextStart() {
        runBlocking { // what wins and settings store
            repo.completeClassic(1, 3, 10)
            repo.completeDaily(LocalDate.now().toEpochDay(), 20)
            repo.completeMulti(1, 10)
            repo.completeZen(3)
            repo.submitRush(5, 10)
            repo.submitInfinite(4, 4)
            repo.setHaptics(false)
        }
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("87").assertExists() // 30 + 10 + 20 + 10 + 3 + 10 + 4
        rule.onNode(hasText("▶  PLAY")).assert(hasText("Level 2"))
        rule.onNodeWithText("🔥 1").assertExists()
        rule.onNode(hasText("Levels")).assert(hasText("1 / 3000"))
        rule.onNode(hasText("Daily")).assert(hasText("Done today ✓"))
        rule.onNode(hasText("Rush")).assert(hasText("Best: 5"))
        rule.onNode(hasText("Infinite")).assert(hasText("Best depth: 4"))
        rule.onNode(hasText("Multi-Stroke")).assert(hasText("Level 2"))
        rule.onNode(hasText("Zen")).assert(hasText("1 solved"))
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onAllNodes(isToggleable())[1].assertIsOff() // Haptic feedback
        assertTrue(File(rule.activity.filesDir, "datastore/progress.preferences_pb").length() > 0)
    }
}
