package com.ralmelin.oneline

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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The app's own repository, on the same Preferences DataStore as MainActivity's. */
val repo get() = ProgressRepository(ApplicationProvider.getApplicationContext())

fun progress(): Progress = runBlocking { repo.progress.first() }

/** Waits until the stored progress meets [done], as the game writes it in the background. */
fun AndroidComposeTestRule<*, *>.awaitProgress(done: (Progress) -> Boolean) = waitUntil(5_000) { done(progress()) }

/**
 * Drags one finger on the game board through the vertices of [path], as a player traces, then
 * lifts. The board lies between the top bar and the row of pills, laid out as GameBoard lays it.
 */
fun AndroidComposeTestRule<*, *>.trace(graph: PuzzleGraph, path: List<Int>) {
    val px = density.density
    val top = onNodeWithContentDescription("Back").fetchSemanticsNode().boundsInRoot.bottom + 4 * px
    val bottom = onNodeWithText("Retry").fetchSemanticsNode().boundsInRoot.top - 10 * px
    val width = onRoot().fetchSemanticsNode().boundsInRoot.width
    val board = BoardGeometry(graph, width, bottom - top, with(density) { 26.dp.toPx() })
    onRoot().performTouchInput {
        down(board.pos(path[0]).copy(y = board.pos(path[0]).y + top))
        path.drop(1).forEach { moveTo(board.pos(it).copy(y = board.pos(it).y + top)) }
        up()
    }
    waitForIdle()
}
