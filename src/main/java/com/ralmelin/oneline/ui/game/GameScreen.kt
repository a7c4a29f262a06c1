/*
 * Renders one play screen for a given mode. It builds a GameSession that lives as long as the
 * composition and mode stay the same, and takes sound, haptic and coin values from the stored
 * Progress. The screen shows a top bar, a HUD for the mode, the board, transient notices and hint
 * buttons. Buttons call session methods, and the screen reads session fields such as status,
 * stuckNotice, noCoinsFlash and revision while composing, so changes to them redraw it. Once
 * status becomes Won or RunOver, an overlay over the whole screen offers exit, next level or a new
 * run.
 */
package com.ralmelin.oneline.ui.game

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmelin.oneline.AppContainer
import com.ralmelin.oneline.data.Progress
import com.ralmelin.oneline.ui.common.contentMaxWidth
import com.ralmelin.oneline.ui.theme.LocalGameTheme
import java.time.LocalDate
import kotlinx.coroutines.delay

/**
 * Wires the session's effect callback to sound and haptics, stacks the column of controls, and
 * paints the end-of-game overlay last so it sits above everything else in the Box.
 */
@Composable
fun GameScreen(mode: GameMode, container: AppContainer, onExit: () -> Unit) {
    val theme = LocalGameTheme.current
    val scope = rememberCoroutineScope()
    // Keyed on mode, so a new session with a fresh coroutine scope is built only when the mode
    // changes; recompositions with an equal mode keep the same session and its progress.
    val session = remember(mode) { GameSession(mode, container.repo, scope) }
    // Until the repository emits, a default Progress() is used, so sound, haptics and the coin
    // chip briefly reflect its defaults.
    val progress by container.repo.progress.collectAsState(initial = Progress())
    val haptics = LocalHapticFeedback.current

    // Reassigned on every recomposition, so toggling sound in stored progress takes effect on the
    // next redraw.
    container.sound.enabled = progress.soundOn

    // The callback is replaced on each recomposition so it always captures the latest progress
    // flags and haptics instance rather than the ones present when the session was created.
    session.fx = { fx ->
        when (fx) {
            Fx.TICK -> {
                // The tick receives the number of edges drawn so far; with five edges on the board
                // the call is tick(5).
                container.sound.tick(session.engine.drawnEdges.size)
                if (progress.hapticsOn) haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
            Fx.START -> { container.sound.start(); if (progress.hapticsOn) haptics.performHapticFeedback(HapticFeedbackType.LongPress) }
            Fx.WIN -> { container.sound.win(); if (progress.hapticsOn) haptics.performHapticFeedback(HapticFeedbackType.LongPress) }
            // A failed attempt and a blocked move share one sound and the same long-press haptic.
            Fx.FAIL, Fx.BLOCK -> { container.sound.fail(); if (progress.hapticsOn) haptics.performHapticFeedback(HapticFeedbackType.LongPress) }
        }
    }

    // Local flag for the coin warning; it is screen-only state and is not stored in the session.
    var coinWarning by remember { mutableStateOf(false) }
    // Keyed on the counter, so each change cancels any running effect and starts a new one. A
    // positive value shows the warning for 1800 ms from the latest change, while the initial 0
    // shows nothing.
    LaunchedEffect(session.noCoinsFlash) {
        if (session.noCoinsFlash > 0) {
            coinWarning = true
            delay(1800)
            coinWarning = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(theme.background, theme.backgroundAlt))),
    ) {
        // The width cap keeps content at most contentMaxWidth wide, centred at the top on wide
        // screens, while the gradient behind still fills the whole Box.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .widthIn(max = contentMaxWidth)
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
        ) {
            // Top bar
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onExit) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = theme.textPrimary)
                }
                Text(titleFor(mode, session), color = theme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // The weighted spacer takes all leftover width, pushing the coin chip to the right
                // edge.
                Spacer(Modifier.weight(1f))
                CoinChip(progress.coins)
            }

            // HUD
            ModeHud(session)

            // Board
            GameBoard(session, modifier = Modifier.fillMaxWidth().weight(1f))

            // Notices
            AnimatedVisibility(session.stuckNotice, enter = fadeIn(), exit = fadeOut()) {
                Text(
                    "Dead end! Lift your finger to retry.",
                    color = theme.danger,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.fillMaxWidth().padding(4.dp),
                    textAlign = TextAlign.Center,
                )
            }
            // Visibility follows the flag set by the effect above, fading in and out around the
            // 1800 ms window.
            AnimatedVisibility(coinWarning, enter = fadeIn(), exit = fadeOut()) {
                Text(
                    "Not enough coins — earn more by solving levels!",
                    color = theme.danger,
                    modifier = Modifier.fillMaxWidth().padding(4.dp),
                    textAlign = TextAlign.Center,
                )
            }

            // Bottom action row
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The pills show the same HintCost prices that the session methods spend.
                PillButton("Retry", "↺") { session.restart() }
                PillButton("${HintCost.START}", "📍") { session.hintShowStart() }
                PillButton("${HintCost.NEXT}", "💡") { session.hintNextMoves() }
                PillButton("${HintCost.SOLUTION}", "▶") { session.hintSolution() }
            }
        }

        // Only Won and RunOver draw an overlay; every other status adds nothing on top of the
        // board.
        when (val s = session.status) {
            is GameStatus.Won -> WonOverlay(mode, s, session, progress, onExit)
            is GameStatus.RunOver -> RunOverOverlay(mode, s, session, progress, onExit)
            else -> {}
        }
    }
}

/**
 * Picks the top-bar title per mode. Daily treats the session index as an epoch day and prints it
 * in ISO form, so index 0 shows 1970-01-01. Classic, Infinite and MultiStroke show the index as a
 * number, while Rush and Zen show fixed text.
 */
private fun titleFor(mode: GameMode, session: GameSession): String = when (mode) {
    is GameMode.Classic -> "Level ${session.index}"
    is GameMode.Daily -> LocalDate.ofEpochDay(session.index).toString()
    GameMode.Rush -> "Rush"
    GameMode.Infinite -> "Infinite  •  ${session.index}"
    GameMode.Zen -> "Zen"
    is GameMode.MultiStroke -> "Multi ${session.index}"
}

/**
 * Draws the strip between the top bar and the board, with a different layout for Rush, Infinite
 * and MultiStroke and an attempts line for the other modes.
 */
@Composable
private fun ModeHud(session: GameSession) {
    val theme = LocalGameTheme.current
    // Read so the HUD recomposes whenever the session changes.
    @Suppress("UNUSED_EXPRESSION") session.revision
    when (session.mode) {
        GameMode.Rush -> {
            Column(Modifier.padding(horizontal = 20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Integer division truncates, so 12_999 ms left shows as 12s.
                    Text("${session.timeLeftMs / 1000}s", color = theme.accent, fontSize = 26.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.weight(1f))
                    Text("Solved ${session.rushSolved}", color = theme.textSecondary, fontSize = 16.sp)
                }
                // A full bar is RUSH_TIME_MS (90 s), so 45_000 ms fills half. The clamp keeps
                // overshoot or negative time inside 0..1.
                LinearProgressIndicator(
                    progress = { (session.timeLeftMs / GameSession.RUSH_TIME_MS.toFloat()).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().height(6.dp),
                    color = theme.accent,
                    trackColor = theme.boardLine,
                )
            }
        }
        GameMode.Infinite -> {
            Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                // Always three heart slots; a heart is filled while its index is below lives, so
                // lives = 2 fills two hearts and greys the third, and lives above 3 still shows
                // only three.
                repeat(3) { i ->
                    Icon(
                        Icons.Filled.Favorite,
                        contentDescription = null,
                        tint = if (i < session.lives) theme.danger else theme.boardLine,
                        modifier = Modifier.size(22.dp),
                    )
                }
                Spacer(Modifier.weight(1f))
                Text("Attempts ${session.attempts}", color = theme.textSecondary, fontSize = 14.sp)
            }
        }
        is GameMode.MultiStroke -> {
            Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                Text("Strokes:  ", color = theme.textSecondary, fontSize = 15.sp)
                // One dot per allowed stroke. A stroke in progress counts as used: with 3 allowed,
                // 1 finished and one active, dots 0 and 1 are grey and dot 2 is accent.
                repeat(session.engine.strokesAllowed) { i ->
                    val used = i < session.engine.strokesUsed + if (session.engine.strokeActive) 1 else 0
                    Box(Modifier.padding(3.dp).size(14.dp).background(if (used) theme.boardLine else theme.accent, CircleShape))
                }
            }
        }
        else -> {
            // For the remaining modes, the attempts line appears only once at least one attempt
            // has been recorded.
            if (session.attempts > 0) {
                Text("Attempts: ${session.attempts}", color = theme.textSecondary, fontSize = 13.sp, modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp), textAlign = TextAlign.Center)
            }
        }
    }
}

/**
 * Shows the coin balance in a pill; RoundedCornerShape(50) rounds each corner by half the height,
 * giving fully round ends.
 */
@Composable
fun CoinChip(coins: Int) {
    val theme = LocalGameTheme.current
    Surface(shape = RoundedCornerShape(50), color = theme.panel) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("🪙", fontSize = 14.sp)
            Spacer(Modifier.width(6.dp))
            Text("$coins", color = theme.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Shared pill-shaped button used for retry and the three hints, showing an emoji before its label.
 */
@Composable
private fun PillButton(label: String, emoji: String, onClick: () -> Unit) {
    val theme = LocalGameTheme.current
    Surface(onClick = onClick, shape = RoundedCornerShape(50), color = theme.panel) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(emoji, fontSize = 16.sp)
            Spacer(Modifier.width(6.dp))
            Text(label, color = theme.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Shows the win card over a 60 percent translucent scrim. The title and star row depend on the
 * mode, and the coins earned come from the Won status.
 */
@Composable
private fun WonOverlay(mode: GameMode, won: GameStatus.Won, session: GameSession, progress: Progress, onExit: () -> Unit) {
    val theme = LocalGameTheme.current
    Box(Modifier.fillMaxSize().background(theme.background.copy(alpha = 0.6f)), contentAlignment = Alignment.Center) {
        Card(
            modifier = Modifier.padding(32.dp),
            colors = CardDefaults.cardColors(containerColor = theme.panel),
            shape = RoundedCornerShape(24.dp),
        ) {
            Column(Modifier.padding(28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    when (mode) {
                        is GameMode.Daily -> "Daily done!  🔥 ${progress.streak(session.index)} day streak"
                        GameMode.Zen -> "Beautiful."
                        else -> "Level Complete!"
                    },
                    color = theme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                )
                // Stars appear only for Classic and MultiStroke; with won.stars = 2, two of the
                // three stars are accent and one is grey.
                if (mode is GameMode.Classic || mode is GameMode.MultiStroke) {
                    Spacer(Modifier.height(12.dp))
                    Row {
                        repeat(3) { i ->
                            Icon(
                                Icons.Filled.Star, contentDescription = null,
                                tint = if (i < won.stars) theme.accent else theme.boardLine,
                                modifier = Modifier.size(40.dp),
                            )
                        }
                    }
                }
                Spacer(Modifier.height(10.dp))
                Text("+${won.coins} 🪙", color = theme.textSecondary, fontSize = 16.sp)
                Spacer(Modifier.height(18.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    TextButton(onClick = onExit) { Text("Home", color = theme.textSecondary, fontSize = 16.sp) }
                    // The session's next() reports whether it moved on; when it returns false the
                    // screen exits instead.
                    Surface(onClick = { if (!session.next()) onExit() }, shape = RoundedCornerShape(50), color = theme.accent) {
                        Text(
                            if (mode is GameMode.Daily) "Done" else "Next  →",
                            color = theme.background, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 22.dp, vertical = 12.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the end of a Rush or Infinite run with score, best and coins earned; Play Again restarts
 * the run within the same session rather than leaving the screen.
 */
@Composable
private fun RunOverOverlay(mode: GameMode, over: GameStatus.RunOver, session: GameSession, progress: Progress, onExit: () -> Unit) {
    val theme = LocalGameTheme.current
    // Any mode other than Rush reads the Infinite best.
    val best = if (mode == GameMode.Rush) progress.bestRush else progress.bestInfinite
    Box(Modifier.fillMaxSize().background(theme.background.copy(alpha = 0.65f)), contentAlignment = Alignment.Center) {
        Card(
            modifier = Modifier.padding(32.dp),
            colors = CardDefaults.cardColors(containerColor = theme.panel),
            shape = RoundedCornerShape(24.dp),
        ) {
            Column(Modifier.padding(28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(if (mode == GameMode.Rush) "Time's Up!" else "Run Over", color = theme.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(10.dp))
                Text(
                    "${if (mode == GameMode.Rush) "Solved: " else "Depth reached: "}${over.score}",
                    color = theme.accent, fontSize = 30.sp, fontWeight = FontWeight.Black,
                )
                // Taking the larger of the stored best and this score shows a new record at once,
                // even before progress is updated: best 7 with score 9 shows Best: 9.
                Text("Best: ${maxOf(best, over.score)}", color = theme.textSecondary, fontSize = 15.sp)
                Text("+${over.coins} 🪙", color = theme.textSecondary, fontSize = 15.sp)
                Spacer(Modifier.height(18.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    TextButton(onClick = onExit) { Text("Home", color = theme.textSecondary, fontSize = 16.sp) }
                    Surface(onClick = { session.restartRun() }, shape = RoundedCornerShape(50), color = theme.accent) {
                        Text("Play Again", color = theme.background, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 22.dp, vertical = 12.dp))
                    }
                }
            }
        }
    }
}
