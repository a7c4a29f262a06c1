package com.ralmelin.oneline.core.gen

import com.ralmelin.oneline.core.graph.Edge
import com.ralmelin.oneline.core.graph.PuzzleGraph
import com.ralmelin.oneline.core.graph.Vertex
import kotlin.random.Random

/**
 * Grows a strictly line-based drawing on the lattice.
 *
 * A walk never retraces an edge and never uses two edges of the same cross group
 * (see [Lattice]). Loops ([addLoop]) and odd trails ([addOddTrail]) add further structure.
 */
class WalkGenerator(
    private val lattice: Lattice,
    private val rnd: Random,
) {

    private val used = HashSet<Long>()
    private val usedCross = HashSet<Long>()
    private val degree = HashMap<Int, Int>()
    /**
     * Edges are kept in commit order, which rollbackTo relies on and build uses for edge ids.
     */
    private val edgeList = ArrayList<Pair<Int, Int>>()

    /** Knobs steering the walk. */
    data class Config(
        /** Grow the main walk until this many edges are drawn. */
        val targetEdges: Int,
        /** Close the main walk back to its start (Eulerian). */
        val closed: Boolean = false,
        /** Short closed loops to try to add after the main walk. */
        val extraLoops: Int = 0,
        /**
         * Extra trails to try to add, each starting at an even-degree vertex and ending at
         * a vertex of odd degree.
         */
        val extraStrokes: Int = 0,
        /** Reject results with fewer edges than this. */
        val minEdges: Int = targetEdges / 2,
    )

    /**
     * Builds one candidate puzzle graph, or null if no start is found, the result has too
     * few edges, or the walk cannot be closed.
     */
    fun generate(cfg: Config): PuzzleGraph? {
        val start = randomStart() ?: return null
        var current = start
        repeat(cfg.targetEdges) {
            // Nothing changes after a miss, so every later iteration misses too and the walk
            // effectively stops here.
            val next = pickNext(current) ?: return@repeat
            commit(current, next)
            current = next
        }
        if (edgeList.size < 2) return null // a single edge is not a puzzle

        if (cfg.closed && current != start) {
            if (!connectBack(current, start)) return null
        }
        repeat(cfg.extraLoops) { addLoop() }
        repeat(cfg.extraStrokes) { addOddTrail() }

        if (edgeList.size < cfg.minEdges) return null
        return build()
    }

    private fun randomStart(): Int? {
        // After 20 picks that land on points with no neighbours, generation gives up.
        repeat(20) {
            val p = rnd.nextInt(lattice.points.size)
            if (lattice.neighbors[p].isNotEmpty()) return p
        }
        return null
    }

    private fun canUse(u: Int, v: Int): Boolean {
        val k = lattice.edgeKey(u, v)
        if (k in used) return false
        // A null group means the edge crosses nothing.
        val cg = lattice.crossGroups[k]
        return cg == null || cg !in usedCross
    }

    private fun commit(u: Int, v: Int) {
        val k = lattice.edgeKey(u, v)
        used.add(k)
        lattice.crossGroups[k]?.let { usedCross.add(it) }
        degree[u] = (degree[u] ?: 0) + 1
        degree[v] = (degree[v] ?: 0) + 1
        edgeList.add(u to v)
    }

    /** Undoes everything committed after [mark] (a prior edgeList size). */
    private fun rollbackTo(mark: Int) {
        // Edges are removed newest first, so each undo reverses exactly one commit.
        while (edgeList.size > mark) {
            val (u, v) = edgeList.removeAt(edgeList.size - 1)
            val k = lattice.edgeKey(u, v)
            used.remove(k)
            lattice.crossGroups[k]?.let { usedCross.remove(it) }
            degree[u] = degree[u]!! - 1
            degree[v] = degree[v]!! - 1
        }
        // Vertices left with no edges leave the map, so degree.keys holds only drawn vertices.
        degree.values.removeAll { it == 0 }
    }

    private fun pickNext(from: Int): Int? {
        val options = lattice.neighbors[from].filter { canUse(from, it) }
        if (options.isEmpty()) return null
        return options[rnd.nextInt(options.size)] // uniform, not degree-weighted
    }

    /** Adds a closing walk. Either returns true with it closed, or rolls back and false. */
    private fun connectBack(from: Int, to: Int): Boolean {
        // Shortest usable path found by BFS.
        val mark = edgeList.size
        val prev = HashMap<Int, Int>()
        val queue = ArrayDeque<Int>()
        // Mapping the source to itself marks it visited and stops the path walk-back below.
        queue.addLast(from); prev[from] = from
        var found = false
        while (queue.isNotEmpty() && !found) {
            val v = queue.removeFirst()
            for (u in lattice.neighbors[v]) {
                if (u in prev) continue
                if (!canUse(v, u)) continue
                prev[u] = v
                if (u == to) { found = true; break }
                queue.addLast(u)
            }
        }
        if (!found) return false
        var v = to
        val path = ArrayList<Int>()
        while (v != from) { path.add(v); v = prev[v]!! }
        path.add(from); path.reverse()
        for (i in 1 until path.size) {
            // The search checks each edge only against committed edges, so two path edges can
            // share a cross group. This recheck catches that and undoes the partial path.
            if (!canUse(path[i - 1], path[i])) {
                rollbackTo(mark); return false
            }
            commit(path[i - 1], path[i])
        }
        return true
    }

    /**
     * Tries to add a short closed loop that starts and ends at an already used vertex.
     * A closed loop keeps the degree parity of every vertex.
     */
    private fun addLoop() {
        val visited = degree.keys.toList()
        if (visited.isEmpty()) return
        repeat(6) {
            val start = visited[rnd.nextInt(visited.size)]
            val mark = edgeList.size
            var cur = start
            var ok = true
            repeat(rnd.nextInt(3) + 2) { // loop length 2..4
                val next = pickNext(cur) ?: run { ok = false; return@repeat }
                commit(cur, next); cur = next
            }
            // If connectBack fails it has already undone its own edges, and the rollback below
            // removes the loop's first edges too.
            if (ok && (cur == start || connectBack(cur, start))) return
            rollbackTo(mark)
        }
    }

    /**
     * Adds a trail that starts at an even-degree vertex and stops, after at least two
     * edges, once it reaches another vertex whose degree is odd.
     */
    private fun addOddTrail(): Boolean {
        val evens = degree.filter { it.value % 2 == 0 } // even vertices to depart from
            .keys.toList()
        if (evens.isEmpty()) return false
        repeat(8) {
            val start = evens[rnd.nextInt(evens.size)]
            val mark = edgeList.size
            var cur = start
            var len = 0
            // This caps each trail at 8 edges. A trail that finds no odd endpoint within that is
            // rolled back.
            while (len < 8) {
                val next = pickNext(cur) ?: break
                commit(cur, next); cur = next; len++
                if (len >= 2 && cur != start && degree[cur]!! % 2 == 1) return true
            }
            rollbackTo(mark)
        }
        return false
    }

    private fun build(): PuzzleGraph {
        // Renumber vertices that actually have edges.
        val usedPoints = edgeList.flatMap { listOf(it.first, it.second) }.toSortedSet()
        val index = HashMap<Int, Int>()
        usedPoints.forEachIndexed { i, p -> index[p] = i }

        val vertices = usedPoints.map { p ->
            val (x, y) = lattice.points[p]
            Vertex(index[p]!!, x, y)
        }
        val edges = edgeList.mapIndexed { i, (u, v) ->
            Edge(i, index[u]!!, index[v]!!)
        }
        return PuzzleGraph(vertices, edges).normalized()
    }
}
