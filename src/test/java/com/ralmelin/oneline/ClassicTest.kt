package com.ralmelin.oneline

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.ralmelin.oneline.core.gen.LevelFactory
import com.ralmelin.oneline.core.solve.EulerSolver
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClassicTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun cell(n: Int) = rule.onNode(hasText("$n") and hasClickAction())

    @Test fun playTracesTheLevelAndPaysForTheWin() {
        val (coins, n) = progress().let { it.coins to it.unlockedClassic }
        rule.onNode(hasText("▶  PLAY")).performClick()
        rule.onNodeWithText("Level $n").assertExists()
        val level = LevelFactory.classic(n)
        val path = EulerSolver.solve(level.graph)!!.vertices
        rule.trace(level.graph, path.take(2)) // lifted before the end
        rule.onNodeWithText("Attempts: 1").assertExists()
        rule.trace(level.graph, path)
        rule.onNodeWithText("Level Complete!").assertExists()
        val pay = 4 + 2 * 3 + level.difficulty / 40
        rule.onNodeWithText("+$pay 🪙").assertExists()
        rule.awaitProgress { it.stars(n) == 3 && it.coins == coins + pay }
        rule.onNodeWithText("Next  →").performClick()
        rule.onNodeWithText("Level ${n + 1}").assertExists()
    }

    @Test fun levelSelectShowsPacksStarsAndLocks() {
        runBlocking { repo.completeClassic(1, 2, 8) } // as a two-star win stores it
        val p = progress()
        rule.onNode(hasText("Levels")).performClick()
        rule.onNodeWithText("⭐ ${p.totalStars}").assertExists()
        cell(1).assert(hasText("★".repeat(p.stars(1)) + "☆".repeat(3 - p.stars(1))))
        val locked = p.unlockedClassic + 1
        cell(locked).assert(hasText("🔒")).assertIsNotEnabled().performClick()
        rule.onNodeWithText("Level $locked").assertDoesNotExist()
        val tabs = rule.onNode(hasAnyChild(hasText("Pack ", substring = true)))
        tabs.performScrollToNode(hasText("Pack 60"))
        rule.onNodeWithText("Pack 61").assertDoesNotExist()
        rule.onNodeWithText("Pack 60").performClick()
        cell(3000).assert(hasText("🔒"))
        tabs.performScrollToNode(hasText("Pack 1"))
        rule.onNodeWithText("Pack 1").performClick()
        cell(p.unlockedClassic).performClick()
        rule.onNodeWithText("Level ${p.unlockedClassic}").assertExists()
    }
}
