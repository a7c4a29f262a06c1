package com.ralmelin.oneline.ui.game

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.ralmelin.oneline.core.engine.MoveResult
import com.ralmelin.oneline.core.engine.TraceEngine
import com.ralmelin.oneline.core.gen.Level
import com.ralmelin.oneline.core.gen.LevelFactory
import com.ralmelin.oneline.core.solve.EulerSolver
import com.ralmelin.oneline.core.solve.Trail
import com.ralmelin.oneline.data.ProgressRepository

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One per puzzle screen. Every win, run end and hint spend is written to [ProgressRepository]
 * as soon as it happens.
 *
 * Drawing lifecycle: a drag = one [tryBegin], then a string of [tryMove]s, then [onLift]. A
 * [tryMove] COMPLETED commits the level; in single-stroke levels an [onLift] before completion
 * snaps back and counts a failed *attempt*. Per-puzzle stars + attempt count live in this
 * session and are reported once, on win.
 *
 * Hint spends go through [ProgressRepository.spendCoins]; when it fails nothing is revealed and
 * [noCoinsFlash] increments.
 */
class GameSession(
    val mode: GameMode,
    private val repo: ProgressRepository,
    /** Scope for the Rush timer and the repository writes. */
    private val scope: CoroutineScope,
) {

    // ---- run state (valid for the mode's run; reset-able for arcade restart / repeat) ----

    /** Classic/MultiStroke level#, Daily epoch day, or run level# (advances). */
    var index by mutableLongStateOf(
        when (mode) {
            is GameMode.Classic -> mode.level.toLong()
            is GameMode.Daily -> mode.epochDay
            is GameMode.MultiStroke -> mode.level.toLong()
            GameMode.Infinite -> 1L
            else -> 0L
        }
    )
        private set

    /** Per-run seed for the procedural modes. */
    private val runSeed: Long = Random.nextLong()

    /**
     * loadLevel reads index and runSeed, so both must stay declared above this line; otherwise
     * they are still unset when it runs.
     */
    var level: Level by mutableStateOf(loadLevel()); private set
    var engine: TraceEngine = TraceEngine(level.graph, strokesAllowedFor(level)); private set

    /** Bumped on every engine mutation so compose redraws (also reassigned on reset/next). */
    var revision by mutableIntStateOf(0); private set

    var status by mutableStateOf<GameStatus>(GameStatus.Playing); private set

    /** Failed or restarted attempts on the current puzzle. */
    var attempts by mutableIntStateOf(0); private set

    // ---- mode run trackers ----
    var timeLeftMs by mutableLongStateOf(RUSH_TIME_MS); private set
    var rushSolved by mutableIntStateOf(0); private set
    var lives by mutableIntStateOf(3); private set
    private var failsThisLevel = 0
    /** The running Rush countdown; startRushTimer cancels it before it starts the next one. */
    private var rushTimer: Job? = null

    // ---- cues owed to the UI ----
    var fx: (Fx) -> Unit = {}
    /** Valid place-to-start vertices, shown after "Show start". Cleared on the next drag. */
    var hintStarts by mutableStateOf<List<Int>>(emptyList()); private set
    /** Next edges to stroke, shown after "Next moves". Cleared on the next move/restart. */
    var hintEdges by mutableStateOf<List<Int>>(emptyList()); private set
    /** Full solution ghost, shown after "Show solution". Cleared on restart/dismiss/next. */
    var solutionGhost by mutableStateOf<Trail?>(null); private set
    /** Increments when a hint spend can't be afforded. */
    var noCoinsFlash by mutableStateOf(0); private set
    /** True when the player is stuck (strokes exhausted or no continuation left). */
    var stuckNotice by mutableStateOf(false); private set

    init {
        // Kick off Rush's global countdown immediately (it spans levels).
        if (mode == GameMode.Rush) startRushTimer()
    }

    /** Starts the Rush countdown, cancelling the one a previous run left. */
    private fun startRushTimer() {
        rushTimer?.cancel()
        // This loop stops only once status leaves Playing. In Rush that happens only through
        // endRushRun, because Rush wins load the next level instead of setting Won.
        rushTimer = scope.launch {
            while (status is GameStatus.Playing) {
                delay(100)
                // The status is checked again after the delay, so a run that ended while the
                // loop slept loses no more time and is not submitted twice.
                if (status !is GameStatus.Playing) break
                timeLeftMs -= 100
                if (timeLeftMs <= 0) {
                    timeLeftMs = 0
                    endRushRun()
                }
            }
        }
    }

    // ---- level loading ----

    private fun loadLevel(): Level = when (mode) {
        is GameMode.Classic -> LevelFactory.classic(index.toInt())
        is GameMode.Daily -> LevelFactory.daily(index)
        GameMode.Rush -> LevelFactory.rush(index.toInt(), runSeed)
        GameMode.Infinite -> LevelFactory.infinite(index.toInt(), runSeed)
        is GameMode.MultiStroke -> LevelFactory.multiStroke(index.toInt())
        // Adding index gives each next() in a Zen run a different seed while keeping the run
        // reproducible.
        GameMode.Zen -> LevelFactory.zen(runSeed + index)
    }

    private fun strokesAllowedFor(l: Level): Int =
        if (mode == GameMode.Zen) Int.MAX_VALUE else l.strokesAllowed

    /** Install a freshly-loaded level into the engine + reset per-puzzle UI state. */
    private fun installLevel() {
        level = loadLevel()
        engine = TraceEngine(level.graph, strokesAllowedFor(level))
        attempts = 0
        failsThisLevel = 0
        clearHints(includeStarts = true)
        revision++
        // Timer is managed by the caller per-mode (Rush keeps running; others need no timer).
    }

    // ---- drawing gestures (drive the reducer) ----

    /** Pen-down. Returns true if a stroke actually starts there. */
    fun tryBegin(v: Int): Boolean {
        if (status !is GameStatus.Playing) return false
        val ok = engine.beginStroke(v)
        if (ok) {
            hintStarts = emptyList()
            stuckNotice = false
            fx(Fx.START)
            revision++
        }
        return ok
    }

    fun tryMove(v: Int): MoveResult {
        if (status !is GameStatus.Playing) return MoveResult.BLOCKED
        val r = engine.moveTo(v)
        when (r) {
            MoveResult.COMMITTED -> {
                fx(Fx.TICK)
                hintEdges = emptyList()
                // The notice is shown only when no move remains and no further stroke can be
                // started.
                if (engine.isStuck && engine.strokesLeft <= 0) stuckNotice = true
                revision++
            }
            MoveResult.COMPLETED -> {
                // revision is bumped before onLevelComplete, which may replace the engine and bump
                // it again.
                revision++
                onLevelComplete()
            }
            MoveResult.BLOCKED -> Unit
        }
        return r
    }

    /**
     * Pen-up / drag ended. Zen just ends the stroke. Multi-stroke levels end the stroke and
     * count a failed attempt (and reset) once all strokes are used without finishing. In
     * single-stroke levels the stroke is cancelled and the engine reset; it counts as a failed
     * attempt if anything was drawn.
     */
    fun onLift() {
        // A lift without an active stroke, or after the game has ended, is ignored.
        if (status !is GameStatus.Playing || !engine.strokeActive) return
        // The path includes the start vertex, so a size above 1 means at least one edge was drawn.
        // A tap without dragging is not a fail.
        val drewAnything = engine.currentPath.size > 1
        // This reads level.strokesAllowed, not the engine's value, because Zen's engine gets
        // Int.MAX_VALUE. A level allowing 1 stroke takes the single-stroke branch.
        val multi = level.strokesAllowed in 2 until Int.MAX_VALUE
        when {
            mode == GameMode.Zen -> engine.endStroke()
            multi -> {
                engine.endStroke()
                if (engine.strokesUsed >= engine.strokesAllowed && !engine.isComplete) {
                    // out of strokes and unfinished — it's a fail now, reset to try again
                    registerFail()
                    // The reset also clears strokes used, so the player gets a fresh set of
                    // strokes.
                    engine.reset()
                }
            }
            else -> {
                engine.cancelStroke()
                if (drewAnything) registerFail()
                engine.reset()
            }
        }
        stuckNotice = false
        revision++
    }

    private fun registerFail() {
        attempts++
        fx(Fx.FAIL)
        if (mode == GameMode.Infinite) {
            failsThisLevel++
            if (failsThisLevel >= 3) {
                failsThisLevel = 0
                lives-- // a life only falls after 3 fails on one level
                if (lives <= 0) endInfiniteRun()
            }
        }
    }

    /** Reset the current puzzle attempt (no life lost, no currency). Does nothing once the run is over. */
    fun restart() {
        if (status is GameStatus.RunOver) return
        // Restarting an untouched puzzle does not count as an attempt.
        if (engine.drawnEdges.isNotEmpty() || engine.strokeActive) {
            engine.reset()
            attempts++
            stuckNotice = false
            // Start hints are kept across a restart because the graph is unchanged. installLevel
            // clears them.
            clearHints(includeStarts = false)
            revision++
        }
        // Restarting from the win screen returns to play on the same level.
        if (status is GameStatus.Won) status = GameStatus.Playing
    }

    // ---- win handling ----

    private fun onLevelComplete() {
        fx(Fx.WIN)
        when (mode) {
            is GameMode.Classic -> {
                val stars = starsForAttempts()
                // This is integer division. For example, difficulty 95 with 2 stars gives mult 2,
                // so coins are 4 + 4 + 2 = 10.
                val mult = level.difficulty / 40 // tier-scaled coins
                val coins = 4 + stars * 2 + mult
                scope.launch { repo.completeClassic(index.toInt(), stars, coins) }
                status = GameStatus.Won(stars = stars, coins = coins)
            }
            is GameMode.Daily -> {
                val coins = DAILY_COINS
                scope.launch { repo.completeDaily(index, coins) }
                status = GameStatus.Won(stars = starsForAttempts(), coins = coins)
            }
            is GameMode.MultiStroke -> {
                val coins = 10
                scope.launch { repo.completeMulti(index.toInt(), coins) }
                status = GameStatus.Won(stars = starsForAttempts(), coins = coins)
            }
            GameMode.Zen -> {
                // always 3 stars, small coin trickle
                scope.launch { repo.completeZen(3) }
                status = GameStatus.Won(stars = 3, coins = 3)
            }
            GameMode.Rush -> {
                rushSolved++
                timeLeftMs = (timeLeftMs + RUSH_BONUS_MS).coerceAtMost(RUSH_TIME_MS)
                index++
                installLevel()
            }
            GameMode.Infinite -> {
                index++
                lives = (lives + if (index % 5 == 0L) 1 else 0).coerceAtMost(5)
                installLevel()
            }
        }
    }

    /** Up to one failed attempt = 3 stars; up to three = 2; more = 1. */
    private fun starsForAttempts(): Int = when {
        // A first-try solve (0 attempts) and one failed attempt both earn 3 stars.
        attempts <= 1 -> 3
        attempts <= 3 -> 2
        else -> 1
    }

    // ---- run end ----

    private fun endRushRun() {
        val coins = rushSolved * 2
        scope.launch { repo.submitRush(rushSolved, coins) }
        status = GameStatus.RunOver(score = rushSolved, metric = rushSolved, coins = coins)
    }

    private fun endInfiniteRun() {
        // Infinite starts at index 1, so the current, uncleared level is excluded. Ending on level
        // 7 gives depth 6 and 6 coins.
        val depth = (index - 1).toInt() // levels fully cleared
        val coins = depth
        scope.launch { repo.submitInfinite(depth, coins) }
        status = GameStatus.RunOver(score = depth, metric = depth, coins = coins)
    }

    // ---- between levels / run control ----

    /** Advance to the next Classic/MultiStroke/Zen level. */
    fun next(): Boolean = when (mode) {
        is GameMode.Classic, is GameMode.MultiStroke, GameMode.Zen -> {
            index++
            installLevel()
            status = GameStatus.Playing
            true
        }
        else -> false
    }

    /** Resets the run to its first level (restarting the Rush countdown). */
    fun restartRun() {
        // Infinite must restart at 1 to match its initial index and the depth formula in
        // endInfiniteRun.
        index = if (mode == GameMode.Infinite) 1L else 0L
        timeLeftMs = RUSH_TIME_MS
        rushSolved = 0
        lives = 3
        installLevel()
        status = GameStatus.Playing
        if (mode == GameMode.Rush) startRushTimer()
    }

    // ---- hints (paid) ----

    /** The "Show start" spend still waiting for the repository; a second tap meanwhile pays nothing. */
    private var startHintSpend: Job? = null

    fun hintShowStart() {
        if (hintStarts.isNotEmpty() || startHintSpend?.isActive == true) return
        startHintSpend = spend(HintCost.START) {
            hintStarts = EulerSolver.validStartVertices(level.graph)
        }
    }

    fun hintNextMoves() {
        val cur = engine.currentVertex
        if (cur == null) {
            hintShowStart() // not drawing yet ⇒ nudge to start instead
            return
        }
        // The solver runs before any spend, so no coins are taken when no continuation exists from
        // the current vertex.
        val trail = EulerSolver.solveFrom(level.graph, cur, engine.drawnEdges)
        if (trail == null) {
            stuckNotice = true
            return
        }
        // Only the first three edges of the continuation are revealed.
        spend(HintCost.NEXT) { hintEdges = trail.edgeIds.take(3) }
    }

    fun hintSolution() {
        // If the graph has no solution, nothing is charged.
        val sol = EulerSolver.solve(level.graph) ?: return
        spend(HintCost.SOLUTION) { solutionGhost = sol }
    }

    fun dismissGhost() {
        solutionGhost = null
    }

    /**
     * Spends [cost] coins through the repository. [apply] runs only when the spend succeeded;
     * otherwise [noCoinsFlash] increments.
     */
    private fun spend(cost: Int, apply: () -> Unit): Job {
        // The spend result arrives asynchronously, so the hint appears only after the repository
        // answers.
        return scope.launch {
            val ok = repo.spendCoins(cost)
            if (ok) apply() else noCoinsFlash++
        }
    }

    private fun clearHints(includeStarts: Boolean) {
        hintEdges = emptyList()
        solutionGhost = null
        stuckNotice = false
        if (includeStarts) hintStarts = emptyList()
    }

    // ---- tunables (coin economy / pacing) ----
    companion object {
        const val DAILY_COINS = 20
        const val RUSH_TIME_MS = 90_000L
        const val RUSH_BONUS_MS = 8_000L
    }
}
