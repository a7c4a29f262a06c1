/*
 * Builds undirected candidate graphs over 2D layout points: square grids (optionally with both
 * diagonals in each cell), offset triangular grids, and hub-and-ring radial layouts. Each factory
 * emits point coordinates plus an index-pair list, and the constructor turns the pairs into an
 * adjacency list. Square grids with diagonals also record which grid cell each diagonal crosses,
 * keyed by the same packing that edgeKey uses, so a caller can look up a crossing by edge.
 */
package com.ralmelin.oneline.core.gen

import kotlin.math.cos
import kotlin.math.sin

/**
 * Host point cloud for puzzle shapes. Points are unit-scaled layout coordinates.
 *
 * [neighborPairs] is the candidate edge set the generator walks over. [crossGroups] maps each
 * crossing diagonal's edge key to the id of the cell it crosses.
 */
class Lattice(
    val points: List<Pair<Float, Float>>,
    neighborPairs: List<Pair<Int, Int>>,
    val crossGroups: Map<Long, Long> = emptyMap(),
) {
    /**
     * Each pair is appended to both endpoints' lists, so a pair listed twice yields duplicate
     * neighbours. Every index must be below points.size or the list access throws.
     */
    val neighbors: List<List<Int>> = List(points.size) { mutableListOf<Int>() }.also { adj ->
        for ((a, b) in neighborPairs) {
            adj[a].add(b)
            adj[b].add(a)
        }
    }

    /**
     * The key does not depend on argument order: edgeKey(7, 3) == edgeKey(3, 7) == (3 shl 24) or 7
     * == 50331655. Keys stay distinct only while indices fit in 24 bits, below 16,777,216.
     */
    fun edgeKey(u: Int, v: Int): Long {
        val lo = minOf(u, v).toLong()
        val hi = maxOf(u, v).toLong()
        return (lo shl 24) or hi
    }

    companion object {
        /** Square grid; with [diagonals] each cell also gets its two crossing diagonals, grouped in [crossGroups]. */
        fun square(cols: Int, rows: Int, diagonals: Boolean = false): Lattice {
            fun idx(c: Int, r: Int) = r * cols + c
            val points = ArrayList<Pair<Float, Float>>(cols * rows)
            for (r in 0 until rows) for (c in 0 until cols) points.add(c.toFloat() to r.toFloat())
            val pairs = ArrayList<Pair<Int, Int>>()
            val cross = HashMap<Long, Long>()
            for (r in 0 until rows) for (c in 0 until cols) {
                if (c + 1 < cols) pairs.add(idx(c, r) to idx(c + 1, r))
                if (r + 1 < rows) pairs.add(idx(c, r) to idx(c, r + 1))
                if (diagonals && c + 1 < cols && r + 1 < rows) {
                    val cellId = (r * cols + c).toLong()
                    val d1 = idx(c, r) to idx(c + 1, r + 1)
                    val d2 = idx(c + 1, r) to idx(c, r + 1)
                    pairs.add(d1); pairs.add(d2)
                    // This repeats edgeKey's packing inline, so crossGroups keys match edgeKey
                    // lookups. Both diagonals share one cellId, the row-major index of the cell's
                    // top-left corner. Example with cols = 4 and cell (1, 0): d1 = 1 to 6, d2 = 2
                    // to 5, both mapped to 1.
                    cross[(minOf(d1.first, d1.second).toLong() shl 24) or maxOf(d1.first, d1.second).toLong()] = cellId
                    cross[(minOf(d2.first, d2.second).toLong() shl 24) or maxOf(d2.first, d2.second).toLong()] = cellId
                }
            }
            return Lattice(points, pairs, cross)
        }

        /** Triangular tessellation (brick offset), edges to right + two below-neighbours per row pattern. */
        fun triangular(cols: Int, rows: Int): Lattice {
            fun idx(c: Int, r: Int) = r * cols + c
            // 0.866 approximates √3/2, the row height of equilateral triangles with unit sides,
            // given the half-unit offset on odd rows.
            val h = 0.866f
            val points = ArrayList<Pair<Float, Float>>()
            for (r in 0 until rows) for (c in 0 until cols) {
                val xOff = if (r % 2 == 1) 0.5f else 0f
                points.add((c + xOff) to (r * h))
            }
            val pairs = ArrayList<Pair<Int, Int>>()
            for (r in 0 until rows) for (c in 0 until cols) {
                if (c + 1 < cols) pairs.add(idx(c, r) to idx(c + 1, r))
                if (r + 1 < rows) {
                    // Odd rows sit 0.5 to the right, so an even-row point at x = c is between
                    // odd-row points c - 1 (x = c - 0.5) and c (x = c + 0.5). An odd-row point at
                    // x = c + 0.5 is between even-row points c and c + 1.
                    if (r % 2 == 0) {
                        pairs.add(idx(c, r) to idx(c, r + 1))
                        if (c - 1 >= 0) pairs.add(idx(c, r) to idx(c - 1, r + 1))
                    } else {
                        pairs.add(idx(c, r) to idx(c, r + 1))
                        if (c + 1 < cols) pairs.add(idx(c, r) to idx(c + 1, r + 1))
                    }
                }
            }
            return Lattice(points, pairs)
        }

        /** Concentric rings (hub + spokes), the "radial mandala" family. */
        fun radial(rings: Int, spokes: Int): Lattice {
            // The hub is index 0, and ring r, spoke k follows it in ring-major order. With spokes
            // = 5, ring 2, spoke 3 gives 5 + 1 + 3 = 9.
            fun idx(r: Int, k: Int) = if (r == 0) 0 else (r - 1) * spokes + 1 + k
            val points = ArrayList<Pair<Float, Float>>()
            points.add(0f to 0f)
            for (r in 1..rings) {
                for (k in 0 until spokes) {
                    val ang = 2.0 * Math.PI * k / spokes
                    points.add((r * cos(ang)).toFloat() to (r * sin(ang)).toFloat())
                }
            }
            val pairs = ArrayList<Pair<Int, Int>>()
            for (k in 0 until spokes) pairs.add(idx(0, 0) to idx(1, k))
            for (r in 1..rings) for (k in 0 until spokes) {
                // The modulo closes each ring, linking the last spoke to spoke 0. The second edge
                // runs outward along the spoke and is skipped on the outermost ring.
                pairs.add(idx(r, k) to idx(r, (k + 1) % spokes))
                if (r < rings) pairs.add(idx(r, k) to idx(r + 1, k))
            }
            return Lattice(points, pairs)
        }
    }
}
