package com.ralmelin.oneline

import android.media.SoundPool
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.ralmelin.oneline.core.gen.LevelFactory
import com.ralmelin.oneline.core.solve.EulerSolver
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoundTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String, owner: Class<*> = javaClass): T =
        owner.getDeclaredField(name).run { isAccessible = true; get(this@field) as T }

    @Test fun cuesPlayTheSynthesisedSoundsUnlessSwitchedOff() {
        val sfx = File(rule.activity.cacheDir, "sfx")
        val names = List(24) { "tick$it" } + listOf("start", "win", "fail")
        for (name in names) {
            val wav = File(sfx, "$name.wav").readBytes()
            assertEquals("RIFF" to "WAVE", String(wav, 0, 4) to String(wav, 8, 4))
        }
        val pool: SoundPool = rule.activity.field<AppContainer>("container").sound.field("pool")
        fun played() = names.filter { shadowOf(pool).wasPathPlayed(File(sfx, "$it.wav").absolutePath) }

        val level = LevelFactory.classic(1)
        val path = EulerSolver.solve(level.graph)!!.vertices
        rule.onNode(hasText("▶  PLAY")).performClick()
        rule.trace(level.graph, path.take(2))
        assertEquals(listOf("tick1", "start", "fail"), played())
        rule.trace(level.graph, path)
        assertTrue("win" in played())

        shadowOf(pool).clearPlayed()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onAllNodes(isToggleable())[0].performClick() // Sound effects
        rule.awaitProgress { !it.soundOn }
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNode(hasText("▶  PLAY")).performClick()
        // The game screen plays with the default settings until it has read the stored ones.
        val coins = "${progress().coins}"
        rule.waitUntil(5_000) { rule.onAllNodesWithText(coins).fetchSemanticsNodes().isNotEmpty() }
        val next = LevelFactory.classic(2).graph
        rule.trace(next, EulerSolver.solve(next)!!.vertices)
        assertEquals(emptyList<String>(), played())

        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        assertEquals(0, pool.field<Int>("mState", Class.forName("android.media.PlayerBase"))) // PlayerBase: released
    }
}
