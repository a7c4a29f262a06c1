package com.ralmelin.oneline.core.solve

import com.ralmelin.oneline.core.graph.Edge
import com.ralmelin.oneline.core.graph.PuzzleGraph

/**
 * Solving engine for one-stroke (Euler) puzzles.
 *
 * A connected graph can be drawn in a single closed stroke iff it has no odd-degree
 * vertices, and in a single open stroke iff it has exactly two; an open stroke starts at
 * one odd vertex and ends at the other.
 */
object EulerSolver {

    /** Valid start vertices for a single-stroke solution (empty if not solvable). */
    fun validStartVertices(g: PuzzleGraph): List<Int> {
        if (!g.isOneStrokeSolvable) return emptyList()
        val odd = g.oddVertices
        return when {
            // An open stroke must start at an odd vertex; a closed one may start at any vertex
            // that has edges.
            odd.isNotEmpty() -> odd
            else -> g.vertices.map { it.id }.filter { g.degree(it) > 0 }
        }
    }

    /**
     * Hierholzer: an Euler trail starting at [start] covering all edges not in [excludedEdges],
     * or null if none exists from that start.
     */
    fun solveFrom(
        g: PuzzleGraph,
        start: Int,
        excludedEdges: Set<Int> = emptySet(),
    ): Trail? {
        val alive = g.edges.filter { it.id !in excludedEdges }
        return hierholzer(alive, start)
    }

    /** Solve full single-stroke from the first valid start. */
    fun solve(g: PuzzleGraph): Trail? =
        validStartVertices(g).firstOrNull()?.let { solveFrom(g, it) }

    /**
     * Minimum number of strokes to cover the whole graph (one per trail).
     * Returns list of trails whose edge-ids partition the edge set, or null if the graph
     * has no edges, is disconnected or cannot be solved.
     */
    fun solveStrokes(g: PuzzleGraph): List<Trail>? {
        if (g.edges.isEmpty() || !g.isConnected) return null
        if (g.isOneStrokeSolvable) {
            return solve(g)?.let { listOf(it) }
        }
        // Multi-stroke: link odd vertices pairwise with dummy edges, leaving the first and
        // last odd vertex as the trail's endpoints; then split at the dummy edges.
        val odd = g.oddVertices // even count guaranteed for connected graphs
        // Dummy ids start above every real id so they cannot collide with one.
        var nextId = g.edges.maxOf { it.id } + 1
        val dummies = ArrayList<Edge>()
        var i = 1
        // Pairs odd[1]-odd[2], odd[3]-odd[4] and so on, so only odd[0] and the last odd vertex
        // keep odd degree. With 4 odd vertices this adds one dummy, and the trail runs from odd[0]
        // to odd[3], giving 2 strokes.
        while (i + 1 < odd.size) {
            dummies += Edge(nextId++, odd[i], odd[i + 1])
            i += 2
        }
        val dummyIds = dummies.map { it.id }.toSet()
        val trail = hierholzer(g.edges + dummies, odd[0]) ?: return null
        // Slice trail at dummy edges.
        val strokes = ArrayList<Trail>()
        var verts = mutableListOf(trail.vertices[0])
        var eids = mutableListOf<Int>()
        for (k in trail.edgeIds.indices) {
            val id = trail.edgeIds[k]
            // vertices[k + 1] is the endpoint reached by edgeIds[k].
            val v = trail.vertices[k + 1]
            if (id in dummyIds) {
                // A dummy edge ends the current stroke, and the next one starts at the dummy's far
                // end; empty strokes are never added.
                if (eids.isNotEmpty()) strokes += Trail(verts, eids)
                verts = mutableListOf(v)
                eids = mutableListOf()
            } else {
                verts += v
                eids += id
            }
        }
        if (eids.isNotEmpty()) strokes += Trail(verts, eids)
        return strokes
    }

    private fun hierholzer(edges: List<Edge>, start: Int): Trail? {
        if (edges.isEmpty()) return null
        val adj = HashMap<Int, MutableList<Edge>>()
        for (e in edges) {
            adj.getOrPut(e.a) { ArrayList() } += e
            adj.getOrPut(e.b) { ArrayList() } += e
        }
        if (adj[start].isNullOrEmpty()) return null
        // Feasibility: a trail from `start` needs at most two odd-degree vertices, and if
        // there are any, `start` must be one of them.
        val oddVerts = adj.filterValues { it.size % 2 == 1 }.keys.toList()
        if (oddVerts.size > 2 || (oddVerts.isNotEmpty() && start !in oddVerts)) return null
        // Vertex-stack Hierholzer (iterative → no recursion depth issues).
        val used = HashSet<Int>()
        val cursor = HashMap<Int, Int>()
        // Next unused edge at v (marked as used), or null if all are used.
        fun strip(v: Int): Edge? {
            val list = adj[v] ?: emptyList()
            var idx = cursor[v] ?: 0
            // The cursor only moves forward and earlier entries stay used, so each adjacency list
            // is scanned once over the whole run.
            while (idx < list.size && list[idx].id in used) idx++
            cursor[v] = idx
            return if (idx < list.size) list[idx].also { used += it.id } else null
        }
        val stackV = ArrayDeque<Int>()
        val stackE = ArrayDeque<Int>()
        val outV = ArrayList<Int>(edges.size + 1)
        val outE = ArrayList<Int>(edges.size)
        stackV.addLast(start)
        // -1 marks the start entry, which yields a vertex but no edge id.
        stackE.addLast(-1)
        while (stackV.isNotEmpty()) {
            val v = stackV.last()
            val e = strip(v)
            if (e != null) {
                stackV.addLast(e.other(v))
                stackE.addLast(e.id)
            } else {
                outV += stackV.removeLast()
                val eid = stackE.removeLast()
                if (eid != -1) outE += eid
            }
        }
        // Edges that were never reached mean no single trail covers them all.
        if (outE.size != edges.size) return null // disconnected → some edges unreached
        // Vertices are emitted as the stack unwinds, so the walk comes out backwards.
        outV.reverse(); outE.reverse()
        return Trail(outV, outE)
    }

    /** Difficulty heuristic (higher = harder). */
    fun difficultyScore(g: PuzzleGraph): Int {
        if (!g.isConnected || g.edges.isEmpty()) return 0
        val starts = validStartVertices(g)
        var score = 2 * g.edges.size + g.vertices.size
        if (starts.size <= 2) score += 15
        // Trap moves: a first edge from a start after which the remaining edges can't be
        // finished in one trail.
        var traps = 0
        var sampled = 0
        for (s in starts.take(4)) {
            for (e in g.adjacency[s].orEmpty()) {
                // Takes edge e first, then tests whether the rest can be finished from its far
                // end.
                sampled++
                if (solveFrom(g, e.other(s), setOf(e.id)) == null) traps++
            }
        }
        // Integer share of traps scaled to 30, e.g. 3 traps out of 6 sampled adds 15.
        if (sampled > 0) score += traps * 30 / sampled
        return score
    }
}
