package com.ralmelin.oneline.ui.game

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.ralmelin.oneline.core.graph.Edge
import com.ralmelin.oneline.ui.theme.LocalGameTheme
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.delay

/**
 * The single-finger playfield: drag from a vertex to trace the puzzle's
 * edges, with a partial preview while the finger is mid-edge, an animated
 * solution ghost, gradient ink and a burst of rings on a win.
 *
 * Dragging sweeps continuously from vertex to vertex — no lifting between
 * edges.
 */
@Composable
fun GameBoard(session: GameSession, modifier: Modifier = Modifier) {
    val theme = LocalGameTheme.current
    val density = LocalDensity.current
    val grabRadiusPx = with(density) { 30.dp.toPx() }
    val captureRadiusPx = with(density) { 40.dp.toPx() }
    val padPx = with(density) { 26.dp.toPx() }

    val level = session.level
    // Mutable capture: written by the pointerInput gesture, read by the draw
    // block below. Keyed on the level so it resets when the level changes.
    var partial by remember(level) { mutableStateOf<Pair<Edge, Float>?>(null) }

    // Pulse for the hint rings around starting vertices.
    val pulse by rememberInfiniteTransition(label = "pulse").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart),
        label = "pulseValue",
    )

    // ── Solution ghost: animates the solution path edge by edge, then dismisses it. ─────────
    val ghostAnim = remember { Animatable(0f) }
    val ghost = session.solutionGhost
    LaunchedEffect(ghost) {
        if (ghost != null) {
            ghostAnim.snapTo(0f)
            // Duration grows with the path at 350 ms per edge. A new ghost cancels this effect and
            // restarts it from 0.
            ghostAnim.animateTo(1f, tween(durationMillis = ghost.edgeIds.size * 350, easing = LinearEasing))
            // The finished path is held on screen briefly before it is dismissed.
            delay(600)
            session.dismissGhost()
        }
    }

    // ── Win burst: plays when the level is won, reset otherwise. ─────
    val winAnim = remember { Animatable(0f) }
    val won = session.status is GameStatus.Won
    // The level is part of the key, so moving to another level restarts the effect and resets the
    // burst.
    LaunchedEffect(won, level) {
        if (won) {
            winAnim.snapTo(0f)
            winAnim.animateTo(1f, tween(durationMillis = 900))
        } else {
            winAnim.snapTo(0f)
        }
    }

    Canvas(
        modifier = modifier.pointerInput(level) {
            awaitEachGesture {
                val down = awaitFirstDown()
                // Read the live graph on each gesture.
                val graph = session.level.graph
                // This uses the same padding as the canvas, so hit-testing matches where vertices
                // are drawn.
                val geom = BoardGeometry(graph, size.width.toFloat(), size.height.toFloat(), padPx)

                // Start a stroke at the vertex under the finger.
                if (!session.engine.strokeActive) {
                    val vertex = geom.nearestVertex(down.position, grabRadiusPx)
                    if (vertex != null) session.tryBegin(vertex)
                }
                if (session.engine.strokeActive) {
                    // Input is consumed only once a stroke is active. Touches away from any vertex
                    // are left unconsumed.
                    down.consume()
                    drag(down.id) { change ->
                        partial = processDrag(
                            session, geom,
                            change.position,
                            captureRadiusPx, grabRadiusPx,
                        )
                        change.consume()
                    }
                }
                // Lifting clears the partial preview and hands the lift to the session.
                partial = null
                // This runs after every gesture, including ones that never began a stroke.
                session.onLift()
            }
        },
    ) {
        // Read so the canvas redraws whenever the session's revision changes.
        @Suppress("UNUSED_EXPRESSION")
        session.revision

        val g = session.level.graph
        val geom = BoardGeometry(g, size.width, size.height, padPx)
        val strokePx = 5.dp.toPx()
        val drawnPx = 8.dp.toPx()
        val endpointRadius = 7.dp.toPx()
        val engine = session.engine
        val total = g.edges.size

        // Undrawn edges, dashed when the theme asks for it.
        val undrawnDash: PathEffect? = if (theme.dashedUndrawn) {
            PathEffect.dashPathEffect(floatArrayOf(14.dp.toPx(), 9.dp.toPx()), 0f)
        } else null
        g.edges.forEach { edge ->
            if (!engine.drawnEdges.contains(edge.id)) {
                drawLine(theme.boardLine, geom.pos(edge.a), geom.pos(edge.b), strokePx, StrokeCap.Round, undrawnDash)
            }
        }

        // Hint edges: dashed guide that fades with each further step.
        if (session.hintEdges.isNotEmpty()) {
            val hintDash = PathEffect.dashPathEffect(floatArrayOf(12.dp.toPx(), 8.dp.toPx()), 0f)
            session.hintEdges.forEachIndexed { i, eid ->
                val edge = g.edges.getOrNull(eid) ?: return@forEachIndexed
                // Alpha is 0.9, 0.65, 0.4 for the first three hint edges, then stays at 0.3 from
                // the fourth on.
                val alpha = (0.9f - i * 0.25f).coerceAtLeast(0.3f)
                drawLine(theme.accent.copy(alpha = alpha), geom.pos(edge.a), geom.pos(edge.b), strokePx, StrokeCap.Round, hintDash)
            }
        }

        // Drawn ink — gradient sweep through the line's progress; themes add
        // a colored glow underneath.
        val winPulse = 1f + 0.25f * sin(winAnim.value * PI).toFloat()
        engine.drawnEdges.forEachIndexed { i, eid ->
            val edge = g.edges[eid]
            drawInk(geom.pos(edge.a), geom.pos(edge.b), theme.inkAt(i, total), drawnPx * winPulse, theme.glow)
        }

        // Partial preview during a scrub, drawn toward the finger.
        partial?.let { (edge, t) ->
            val from = engine.currentVertex
            // The preview may be stale after a move or undo. It is drawn only while it still
            // starts at the cursor and its edge is undrawn.
            if (from != null && edge.touches(from) && !engine.drawnEdges.contains(edge.id)) {
                val a = geom.pos(from)
                val b = geom.pos(edge.other(from))
                val tip = Offset(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t)
                // The tip uses the gradient colour that the next committed edge will get.
                val tipColor = theme.inkAt(engine.drawnEdges.size, total)
                drawInk(a, tip, tipColor, drawnPx, theme.glow)
                // Leading edge of the scrub.
                drawCircle(tipColor, drawnPx * 0.9f, tip)
            }
        }

        // Solution ghost, if one is shown.
        if (ghost != null) {
            drawGhostPath(geom, ghost.vertices, ghostAnim.value, theme.accent, strokePx)
        }

        // Vertices, marked done once all their edges are drawn.
        g.vertices.forEach { vertex ->
            val allDrawn = (g.adjacency[vertex.id] ?: emptyList()).all { engine.drawnEdges.contains(it.id) }
            // A vertex with no edges counts as done, because all() on an empty list is true.
            val color = if (allDrawn) theme.vertexDone else theme.vertexColor
            drawCircle(color, endpointRadius, geom.pos(vertex.id))
        }

        // Hint pulsing rings around the suggested starting vertices.
        if (session.hintStarts.isNotEmpty()) {
            val pulseBase = endpointRadius + 6.dp.toPx()
            val pulseRadius = pulseBase + pulse * 8.dp.toPx()
            session.hintStarts.forEach { vid ->
                val ringColor = theme.accent.copy(alpha = 0.8f * (1f - pulse))
                drawCircle(ringColor, pulseRadius, geom.pos(vid), style = Stroke(width = 3.dp.toPx()))
            }
        }

        // Cursor on the current vertex, glowing when the theme has glow.
        engine.currentVertex?.let { vertex ->
            val c = geom.pos(vertex)
            if (theme.glow) drawCircle(theme.accent.copy(alpha = 0.25f), endpointRadius * 2.6f, c)
            drawCircle(theme.accent, endpointRadius * 1.45f, c)
            // A background-coloured centre turns the cursor into a ring.
            drawCircle(theme.background, endpointRadius * 0.6f, c)
        }

        // Win burst — expanding rings off every other vertex.
        if (won && winAnim.value > 0f) {
            val fade = (1f - winAnim.value).coerceIn(0f, 1f)
            val spread = winAnim.value * 46.dp.toPx()
            g.vertices.forEachIndexed { i, vertex ->
                if (i % 2 == 0) {
                    drawCircle(
                        theme.inkAt(i, g.vertices.size).copy(alpha = fade * 0.55f),
                        endpointRadius + spread, geom.pos(vertex.id),
                        style = Stroke(width = 2.5.dp.toPx()),
                    )
                }
            }
        }
    }
}

/**
 * Follows the finger from the current vertex: moves on along an edge once the
 * finger is past most of it or near its far vertex (up to 12 hops), then
 * returns the undrawn edge under the finger and how far along it the finger
 * is (0..1), or null when no edge is in reach.
 */
private fun processDrag(
    session: GameSession,
    geom: BoardGeometry,
    pos: Offset,
    captureRadiusPx: Float,
    grabRadiusPx: Float,
): Pair<Edge, Float>? {
    val g = session.level.graph

    // Hop while the finger is at or near the far end.
    repeat(12) {
        val cur = session.engine.currentVertex ?: return null
        val from = geom.pos(cur)
        var best: Edge? = null
        var bestT = 0f
        var bestPerp = Float.MAX_VALUE
        for (edge in g.adjacency[cur] ?: emptyList()) {
            // Drawn edges cannot be traced a second time.
            if (session.engine.drawnEdges.contains(edge.id)) continue
            val to = geom.pos(edge.other(cur))
            val ax = to.x - from.x; val ay = to.y - from.y
            val len2 = ax * ax + ay * ay
            // Zero-length edges are skipped so the division below never divides by zero.
            if (len2 <= 0f) continue
            // Projection of the finger onto the edge as a fraction from the current vertex. For an
            // edge from (0,0) to (100,0) with the finger at (50,10), t = 0.5 and the distance
            // computed below is 10.
            val t = (((pos.x - from.x) * ax + (pos.y - from.y) * ay) / len2)
            // Fingers still on the start vertex or behind it select no edge. This keeps a resting
            // finger from picking a direction.
            if (t < 0.04f) continue
            // Clamping measures distance to the segment, not the infinite line, so a finger beyond
            // the far end counts as near that end.
            val tc = t.coerceIn(0f, 1f)
            val px = from.x + ax * tc - pos.x
            val py = from.y + ay * tc - pos.y
            val perp = sqrt(px * px + py * py)
            if (perp <= captureRadiusPx && perp < bestPerp) {
                bestPerp = perp; best = edge; bestT = tc
            }
        }
        val edge = best ?: return null
        val nextV = edge.other(cur)
        val nearNext = (pos - geom.pos(nextV)).getDistance() < grabRadiusPx
        // The finger is past 78% of the edge or inside the grab radius of its far vertex, so
        // commit the move and test again from the new vertex. This lets one fast pointer event
        // cross several edges.
        if (bestT > 0.78f || nearNext) { session.tryMove(nextV); return@repeat }
        // The finger is on this edge but not far enough along it, so it becomes the partial
        // preview.
        return edge to bestT
    }
    return null
}

/** Ink line with optional soft glow underneath. */
private fun DrawScope.drawInk(a: Offset, b: Offset, color: Color, w: Float, glow: Boolean) {
    if (glow) {
        drawLine(color.copy(alpha = 0.18f), a, b, w * 3.1f, StrokeCap.Round)
        drawLine(color.copy(alpha = 0.35f), a, b, w * 1.9f, StrokeCap.Round)
    }
    drawLine(color, a, b, w, StrokeCap.Round)
}

/**
 * Progressive stroking of the solution ghost: full edges up to the animation
 * head, then a partial edge to a bright cursor.
 */
private fun DrawScope.drawGhostPath(
    geom: BoardGeometry,
    vertices: List<Int>,
    progress: Float,
    color: Color,
    strokePx: Float,
) {
    val edgeCount = vertices.size - 1
    if (edgeCount <= 0) return
    // With 5 vertices (4 edges) and progress 0.6, head is 2.4. That gives 2 full edges and the
    // third drawn 40% of the way.
    val head = progress * edgeCount
    // At progress 1, head equals edgeCount. The cap stops indexing past the last vertex, and no
    // partial segment is drawn.
    val full = head.toInt().coerceAtMost(edgeCount)
    for (i in 0 until full) {
        drawLine(color.copy(alpha = 0.5f), geom.pos(vertices[i]), geom.pos(vertices[i + 1]), strokePx, StrokeCap.Round)
    }
    if (full < edgeCount) {
        val frac = head - full
        val a = geom.pos(vertices[full])
        val b = geom.pos(vertices[full + 1])
        val tip = Offset(a.x + (b.x - a.x) * frac, a.y + (b.y - a.y) * frac)
        drawLine(color.copy(alpha = 0.5f), a, tip, strokePx, StrokeCap.Round)
        drawCircle(color, strokePx * 1.2f, tip)
    }
}
