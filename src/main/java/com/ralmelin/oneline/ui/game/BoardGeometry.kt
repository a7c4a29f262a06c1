package com.ralmelin.oneline.ui.game

import androidx.compose.ui.geometry.Offset
import com.ralmelin.oneline.core.graph.PuzzleGraph
import kotlin.math.min

/** Maps graph vertex coordinates (in their own normalized space) into
 *  on-screen pixels: the graph is fit uniformly and centered. */
internal class BoardGeometry(
    private val graph: PuzzleGraph,
    width: Float,
    height: Float,
    pad: Float,
) {
    /**
     * The board is a square fit to the shorter side, e.g. 1000x600 with pad 20 gives side 560, ox
     * 220, oy 20.
     */
    private val side = min(width, height) - 2f * pad
    private val ox = (width - side) / 2f
    private val oy = (height - side) / 2f

    fun pos(vertexId: Int): Offset {
        val v = graph.vertexById[vertexId]!!
        return Offset(ox + v.x * side, oy + v.y * side)
    }

    /**
     * Null when no vertex is strictly closer than radius; on a tie the earlier vertex wins.
     */
    fun nearestVertex(p: Offset, radius: Float): Int? {
        var best: Int? = null
        var bestD = radius
        for (v in graph.vertices) {
            val d = (pos(v.id) - p).getDistance()
            if (d < bestD) { bestD = d; best = v.id }
        }
        return best
    }
}
