/*
 * Produces levels for each game mode as pure functions of their inputs, such as level number,
 * epoch day or run seed plus index. Each mode mixes a distinct salt into its seeds, draws layout
 * size, target edge count and loop settings from a seeded Random, and hands them to
 * generateSolvable. That function re-rolls WalkGenerator until it gets a graph EulerSolver can
 * solve. When every attempt fails, a mode falls back to a fixed template, and most modes score the
 * result with EulerSolver.difficultyScore.
 */
package com.ralmelin.oneline.core.gen

import com.ralmelin.oneline.core.graph.PuzzleGraph
import com.ralmelin.oneline.core.solve.EulerSolver
import kotlin.math.sqrt
import kotlin.random.Random

/** Deterministic level construction for all modes. */
object LevelFactory {

    /**
     * A SplitMix64-style mixer: equal inputs give equal outputs. Multiplications wrap on overflow,
     * which the mixing relies on.
     */
    private fun splitmix64(x0: Long): Long {
        var x = x0 + -7046029254386353131L
        x = (x xor (x ushr 30)) * -4658895280553007687L
        x = (x xor (x ushr 27)) * -7723592293110705685L
        return x xor (x ushr 31)
    }

    /**
     * The salt separates modes, so the same index yields unrelated seeds in, for example, classic
     * and daily.
     */
    private fun seed(salt: Long, index: Long): Long = splitmix64(salt * 31L + splitmix64(index))

    // ---- Classic: deterministic, numbered ----

    fun classic(n: Int): Level {
        require(n >= 1)
        if (n <= ShapeTemplates.tutorial.size) {
            val g = ShapeTemplates.tutorial[n - 1]
            return Level("classic-$n", g, 1, EulerSolver.difficultyScore(g))
        }
        val tutorialLen = ShapeTemplates.tutorial.size
        val rank = n - tutorialLen
        // Example: rank 65 gives block 3, targetEdges 15 to 18 and extraLoops 1. Levels below 40
        // are closed with chance 7/10, later ones 3/10. Reordering these rnd calls or those in
        // latticeFor changes every generated level.
        val block = rank / 20                       // ramp over blocks of 20
        val rnd = Random(seed(1L, n.toLong()))
        val targetEdges = (9 + block * 2 + rnd.nextInt(4)).coerceAtMost(64)
        val extraLoops = (block / 2).coerceAtMost(6)
        val closed = if (n < 40) rnd.nextInt(10) < 7 else rnd.nextInt(10) < 3

        val lattice = latticeFor(n, rnd, targetEdges)
        // Generation uses its own salt, so it does not depend on how many values rnd has already
        // consumed.
        val graph = generateSolvable(lattice, seed = seed(2L, n.toLong()), targetEdges,
            wantClosed = closed, extraLoops = extraLoops) ?: fallback(n)
        return Level("classic-$n", graph, 1, EulerSolver.difficultyScore(graph))
    }

    private fun latticeFor(n: Int, rnd: Random, targetEdges: Int): Lattice {
        // Example: targetEdges 15 gives floor(√15) + 2 = 5. The result is clamped to 4 through 9.
        val side = (sqrt(targetEdges.toFloat()).toInt() + 2).coerceIn(4, 9)
        val families = mutableListOf(0, 1)            // square, triangular
        if (n > 80) families.add(2)                   // radial mandala
        if (n > 140) families.add(3)                  // diamond/cross square
        // The family pool grows with n: radial layouts only appear after level 80, and square
        // grids with diagonals after level 140.
        return when (families[rnd.nextInt(families.size)]) {
            1 -> Lattice.triangular(side, side)
            2 -> Lattice.radial(rings = (side / 2).coerceIn(2, 4), spokes = 5 + rnd.nextInt(4))
            3 -> Lattice.square(side, side, diagonals = true)
            else -> Lattice.square(side, side, diagonals = false)
        }
    }

    // ---- Daily: one puzzle per epoch day ----

    fun daily(epochDay: Long): Level {
        val rnd = Random(seed(3L, epochDay))
        // About 4 in 10 days use a fixed pretty template. The rest try a radial generation.
        val graph = if (rnd.nextInt(10) < 4) {
            ShapeTemplates.pretty[rnd.nextInt(ShapeTemplates.pretty.size)]
        } else {
            val lattice = Lattice.radial(rings = 2 + rnd.nextInt(2), spokes = 5 + rnd.nextInt(4))
            generateSolvable(lattice, seed(4L, epochDay), targetEdges = 18 + rnd.nextInt(10),
                wantClosed = rnd.nextBoolean(), extraLoops = 2) ?: ShapeTemplates.pretty[(epochDay % ShapeTemplates.pretty.size).toInt()]
        }
        return Level("daily-$epochDay", graph, 1, EulerSolver.difficultyScore(graph))
    }

    // ---- Rush: pure seeded stream ----

    fun rush(index: Int, runSeed: Long): Level {
        val rnd = Random(seed(5L, runSeed * 1000L + index))
        // The result ranges from 6 to 10, plus index / 4 capped at 6, so at most 16 edges.
        val targetEdges = 6 + rnd.nextInt(5) + (index / 4).coerceAtMost(6)
        val lattice = if (rnd.nextBoolean()) Lattice.square(4, 4) else Lattice.triangular(4, 4)
        val graph = generateSolvable(lattice, seed(6L, runSeed * 1000L + index), targetEdges,
            wantClosed = rnd.nextBoolean(), extraLoops = 0) ?: ShapeTemplates.tutorial[rnd.nextInt(6)]
        return Level("rush-$index", graph, 1, difficulty = 0)
    }

    // ---- Infinite: seeded, monotone difficulty curve ----

    fun infinite(depth: Int, runSeed: Long): Level {
        val rnd = Random(seed(7L, runSeed * 1000L + depth))
        // Example: depth 10 gives 18 edges, 1 extra loop and side 6, and 10 % 3 == 1 selects a
        // triangular lattice.
        val targetEdges = (8 + depth).coerceAtMost(60)
        val extraLoops = (depth / 6).coerceAtMost(6)
        val side = (sqrt(targetEdges.toFloat()).toInt() + 2).coerceIn(4, 9)
        val lattice = when (depth % 3) {
            0 -> Lattice.square(side, side)
            1 -> Lattice.triangular(side, side)
            else -> Lattice.radial(rings = (side / 2).coerceIn(2, 4), spokes = 5 + rnd.nextInt(4))
        }
        val graph = generateSolvable(lattice, seed(8L, runSeed * 1000L + depth), targetEdges,
            wantClosed = rnd.nextInt(10) < 3, extraLoops = extraLoops) ?: fallback(depth)
        return Level("infinite-$depth", graph, 1, EulerSolver.difficultyScore(graph))
    }

    // ---- Zen: seeded, unscored ----

    fun zen(seed0: Long): Level {
        val rnd = Random(seed(9L, seed0))
        val targetEdges = 14 + rnd.nextInt(11)
        val lattice = if (rnd.nextBoolean()) Lattice.triangular(6, 6) else Lattice.square(6, 6)
        val graph = generateSolvable(lattice, seed(10L, seed0), targetEdges,
            wantClosed = rnd.nextBoolean(), extraLoops = 1) ?: fallback(seed0.toInt())
        return Level("zen-$seed0", graph, 1, difficulty = 0)
    }

    // ---- Multi-stroke sequences ----

    fun multiStroke(n: Int): Level {
        require(n >= 1)
        if (n == 1) return Level("multi-1", ShapeTemplates.envelope, 2, 0)
        // Levels 2 to 12 need 2 strokes, 13 to 24 need 3, and 25 onward need 4.
        val strokes = (2 + (n - 1) / 12).coerceAtMost(4)
        val rnd = Random(seed(11L, n.toLong()))
        val targetEdges = (10 + n / 2).coerceAtMost(40)
        val side = (sqrt(targetEdges.toFloat()).toInt() + 2).coerceIn(4, 8)
        val lattice = if (rnd.nextBoolean()) Lattice.square(side, side) else Lattice.triangular(side, side)
        for (attempt in 0 until 30) {
            val gen = WalkGenerator(lattice, Random(seed(12L, n * 100L + attempt)))
            val scored = gen.generate(WalkGenerator.Config(targetEdges, false, (n / 15).coerceAtMost(3),
                strokes - 1))
            // A graph is kept only if it is connected and its minimum stroke count equals the
            // requested count exactly. Each of the 30 attempts seeds from n * 100 + attempt.
            if (scored != null && scored.isConnected && scored.minStrokes == strokes) {
                return Level("multi-$n", scored, strokes, EulerSolver.difficultyScore(scored))
            }
        }
        // Re-roll budget exhausted: fall back to the envelope, consistently for this number.
        return Level("multi-$n", ShapeTemplates.envelope, 2, 0)
    }

    // ---- internal: re-roll generation ----

    private fun generateSolvable(
        lattice: Lattice, seed: Long, targetEdges: Int, wantClosed: Boolean, extraLoops: Int,
    ): PuzzleGraph? {
        for (attempt in 0 until 25) {
            // Each attempt is re-mixed through splitmix64, so consecutive attempts start from
            // unrelated states while the level stays reproducible.
            val gen = WalkGenerator(lattice, Random(splitmix64(seed + attempt)))
            val g = gen.generate(WalkGenerator.Config(targetEdges, wantClosed, extraLoops,
                minEdges = targetEdges * 3 / 5)) ?: continue
            // Accept only graphs that are one-stroke solvable and have an actual solution path.
            if (g.isOneStrokeSolvable && EulerSolver.solve(g) != null) return g
        }
        // Null tells each caller to use its own fixed fallback shape.
        return null
    }

    /**
     * The double modulo keeps the index non-negative for negative n. With 5 templates, n = -7
     * gives (-2 + 5) % 5 = 3.
     */
    private fun fallback(n: Int): PuzzleGraph = ShapeTemplates.pretty[((n % ShapeTemplates.pretty.size) + ShapeTemplates.pretty.size) % ShapeTemplates.pretty.size]

    const val CLASSIC_MAX = 3000
}
