package com.ralmelin.oneline.core.graph

/**
 * An undirected graph for a one-stroke puzzle.
 *
 * Solvability follows Euler-path theory:
 *  - a single continuous stroke covers every edge exactly once iff the graph is
 *    connected (over non-isolated vertices) and has at most 2 odd vertices;
 *  - the minimum number of strokes (pen lifts) is `max(1, oddVertices / 2)`.
 */
class PuzzleGraph(val vertices: List<Vertex>, val edges: List<Edge>) {

    val vertexById: Map<Int, Vertex> = vertices.associateBy { it.id }

    /**
     * An edge endpoint missing from vertices is skipped; a self-loop is listed twice, giving
     * degree 2.
     */
    val adjacency: Map<Int, List<Edge>> = HashMap<Int, MutableList<Edge>>(vertices.size).apply {
        vertices.forEach { put(it.id, mutableListOf()) }
        edges.forEach { e ->
            get(e.a)?.add(e)
            get(e.b)?.add(e)
        }
    }

    fun degree(v: Int): Int = adjacency[v]?.size ?: 0

    val oddVertices: List<Int> by lazy { vertices.map { it.id }.filter { degree(it) % 2 == 1 } }

    /** All vertices that touch an edge are connected to one another. */
    val isConnected: Boolean by lazy {
        val active = vertices.map { it.id }.filter { degree(it) > 0 }
        // A graph without edges counts as disconnected, so it is never solvable.
        if (active.isEmpty()) return@lazy false
        val visited = HashSet<Int>()
        val stack = ArrayDeque<Int>().also { it.addLast(active.first()) }
        visited.add(active.first())
        while (stack.isNotEmpty()) {
            val v = stack.removeLast()
            for (e in adjacency[v] ?: emptyList()) {
                val u = e.other(v)
                if (visited.add(u)) stack.addLast(u)
            }
        }
        // Isolated vertices are ignored; only vertices that touch an edge must be reached.
        visited.size == active.size
    }

    /** A one-stroke solution exists iff there is an Euler path. */
    val isOneStrokeSolvable: Boolean by lazy {
        edges.isNotEmpty() && isConnected && oddVertices.size <= 2
    }

    /** Minimum number of strokes (pen lifts) to cover every edge exactly once. */
    val minStrokes: Int by lazy {
        // Zero signals no valid stroke count; e.g. 4 odd vertices need 2 strokes, 0 odd need 1.
        if (edges.isEmpty() || !isConnected) 0
        else maxOf(1, oddVertices.size / 2)
    }

    /** The edge directly between [u] and [v], if any. */
    fun edgeBetween(u: Int, v: Int): Edge? = (adjacency[u] ?: emptyList()).firstOrNull { it.touches(v) }

    /**
     * Returns a copy of this graph with vertex coordinates rescaled & centered
     * into [0,1]x[0,1], preserving aspect ratio.
     */
    fun normalized(): PuzzleGraph {
        if (vertices.isEmpty()) return this
        val minX = vertices.minOf { it.x }; val maxX = vertices.maxOf { it.x }
        val minY = vertices.minOf { it.y }; val maxY = vertices.maxOf { it.y }
        // The floor keeps scale finite when all vertices share an x or a y.
        val w = (maxX - minX).coerceAtLeast(1e-4f)
        val h = (maxY - minY).coerceAtLeast(1e-4f)
        val scale = 1f / maxOf(w, h)
        // E.g. w=4, h=2: scale 0.25, offX 0, offY 0.25, centering the shorter side.
        val offX = (1f - w * scale) / 2f
        val offY = (1f - h * scale) / 2f
        val mapped = vertices.map {
            Vertex(
                id = it.id,
                x = (it.x - minX) * scale + offX,
                y = (it.y - minY) * scale + offY,
            )
        }
        return PuzzleGraph(mapped, edges)
    }
}
