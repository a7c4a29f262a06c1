package com.ralmelin.oneline

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmelin.oneline.ui.game.GameSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun row(name: String) = rule.onNode(hasText(name))

    @Test fun themesAreBoughtWithCoinsAndOptionsPersist() {
        runBlocking { repeat(6) { repo.completeDaily(17_000L + it, GameSession.DAILY_COINS) } } // 30 + 120
        rule.onNodeWithContentDescription("Settings").performClick()
        row("Paper & Ink").assert(hasText("Unlock for 200 🪙")).performClick() // too few coins
        row("Minimal Flat").performClick()
        rule.awaitProgress { it.themeId == "flat" } // both purchases have been tried by now
        val p = progress()
        assertEquals(0, p.coins)
        assertEquals(setOf("neon", "flat"), p.unlockedThemes)
        row("Minimal Flat").assert(hasText("Active"))
        row("Paper & Ink").assert(hasText("Unlock for 200 🪙"))
        row("Neon Night").assert(hasText("Tap to use")).performClick()
        rule.awaitProgress { it.themeId == "neon" }
        assertEquals(0, progress().coins)
        row("Minimal Flat").assert(hasText("Tap to use"))

        val switches = rule.onAllNodes(isToggleable()) // Sound effects, Haptic feedback
        switches[0].performClick()
        switches[1].performClick()
        rule.awaitProgress { !it.soundOn && !it.hapticsOn }
        switches[0].assertIsOff()
        switches[1].assertIsOff()
        rule.onNodeWithText("Zen puzzles").assertExists()
        assertFalse(progress().unlockedThemes.contains("paper"))
    }
}
