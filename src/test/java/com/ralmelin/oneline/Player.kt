package com.ralmelin.oneline

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.ralmelin.oneline.core.graph.PuzzleGraph
import com.ralmelin.oneline.data.Progress
import com.ralmelin.oneline.data.ProgressRepository
import com.ralmelin.oneline.ui.game.BoardGeometry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/** The app's own repository, on the same Preferences DataStore as MainActivity's. */
val repo get() = ProgressRepository(ApplicationProvider.getApplicationContext())

/** The stored progress once [done] holds, read afresh on the IO dispatcher, off a test's virtual clock. */
suspend fun stored(done: (Progress) -> Boolean = { true }): Progress = withContext(Dispatchers.IO) {
    var p = repo.progress.first()
    while (!done(p)) { delay(10); p = repo.progress.first() }
    p
}

fun progress(): Progress = runBlocking { stored() }

/** Waits until the stored progress meets [done], as the game writes it in the background. */
fun AndroidComposeTestRule<*, *>.awaitProgress(done: (Progress) -> Boolean) = waitUntil(5_000) { done(progress()) }

/**
 * Drags one finger on the game board through the vertices of [path], as a player traces, then
 * lifts. The board lies between the top bar and the row of pills, laid out as GameBoard lays it.
 */
fun AndroidComposeTestRule<*, *>.trace(graph: PuzzleGraph, path: List<Int>) {
    val px = density.density
    // The back button's 48 dp touch area and the bar's padding lie around its 40 dp bounds.
    val top = onNodeWithContentDescription("Back").fetchSemanticsNode().boundsInRoot.bottom + 8 * px
    val bottom = onNodeWithText("Retry").fetchSemanticsNode().boundsInRoot.top - 10 * px
    val width = onRoot().fetchSemanticsNode().boundsInRoot.width
    val board = BoardGeometry(graph, width, bottom - top, with(density) { 26.dp.toPx() })
    fun at(v: Int) = board.pos(v) + Offset(0f, top)
    onRoot().performTouchInput {
        down(at(path[0]))
        path.drop(1).forEach { moveTo(at(it)) }
        up()
    }
    waitForIdle()
}
