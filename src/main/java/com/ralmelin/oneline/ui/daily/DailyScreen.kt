/*
 * Shows a month calendar of daily puzzles, with a streak count in the top bar and a button for
 * today's puzzle at the bottom. The shown month is local state that starts at the current month;
 * the arrows move it back without limit but forward only up to the current month. Every day cell
 * up to today, and the bottom button, hand the day's epoch-day number to onPlayDay. Finished days
 * are looked up in progress.dailyDone, and the streak comes from progress.streak called with
 * today's epoch day.
 */
package com.ralmelin.oneline.ui.daily

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralmelin.oneline.data.Progress
import com.ralmelin.oneline.ui.common.contentMaxWidth
import com.ralmelin.oneline.ui.theme.LocalGameTheme

import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun DailyScreen(progress: Progress, onPlayDay: (Long) -> Unit, onBack: () -> Unit) {
    val t = LocalGameTheme.current
    // today is read again on each recomposition, but ym is remembered, so its starting month is
    // fixed on first composition and then changes only through the arrows.
    val today = LocalDate.now()
    var ym by remember { mutableStateOf(YearMonth.from(today)) }
    val streak = progress.streak(today.toEpochDay())

    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(t.background, t.backgroundAlt)))) {
    Column(Modifier.align(Alignment.TopCenter).widthIn(max = contentMaxWidth).fillMaxSize()
        .statusBarsPadding().navigationBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = t.textPrimary) }
            Text("Daily Challenge", color = t.textPrimary, fontWeight = FontWeight.Bold, fontSize = 20.sp)
            Spacer(Modifier.weight(1f))
            Text("🔥 $streak", color = t.textPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 16.dp))
        }

        // Month nav
        Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { ym = ym.minusMonths(1) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous month", tint = t.textSecondary)
            }
            Text("${ym.month.getDisplayName(TextStyle.FULL, Locale.getDefault())} ${ym.year}",
                color = t.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center, modifier = Modifier.weight(1f))
            // Forward moves are allowed only while ym is before the current month, so no month
            // later than today's is ever shown: viewing February in March moves to March, and
            // pressing again in March does nothing.
            IconButton(onClick = { if (ym < YearMonth.from(today)) ym = ym.plusMonths(1) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next month", tint = t.textSecondary)
            }
        }

        // Weekday header
        Row(Modifier.padding(horizontal = 20.dp)) {
            // The columns start on Sunday, to match the Sunday=0 offset used for the grid below.
            listOf("S", "M", "T", "W", "T", "F", "S").forEach {
                Text(it, color = t.textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(6.dp))

        // Grid
        val firstDow = ym.atDay(1).dayOfWeek.value % 7   // Sunday=0
        val days = ym.lengthOfMonth()
        val cells = firstDow + days
        // Ceiling division of the cell count by 7: 6 blanks plus 31 days gives 37 cells and (37 +
        // 6) / 7 = 6 rows, while a 28-day month starting on Sunday gives 34 / 7 = 4 rows.
        val rows = (cells + 6) / 7
        Column(Modifier.padding(horizontal = 20.dp)) {
            // One counter is shared across all rows and goes up only when a date cell is drawn, so
            // cells before firstDow and cells after the last day stay empty.
            var day = 1
            repeat(rows) { r ->
                Row(Modifier.fillMaxWidth()) {
                    repeat(7) { c ->
                        val cellIdx = r * 7 + c
                        Box(Modifier.weight(1f).padding(3.dp), contentAlignment = Alignment.Center) {
                            if (cellIdx >= firstDow && day <= days) {
                                val date = ym.atDay(day)
                                val epochDay = date.toEpochDay()
                                val done = epochDay in progress.dailyDone
                                val future = date.isAfter(today)
                                val isToday = date == today
                                // A finished day takes the accent fill even when it is today;
                                // today gets the panel fill only while it is not yet done.
                                val bg = when {
                                    done -> t.accent
                                    isToday -> t.panel
                                    else -> Color.Transparent
                                }
                                // Future days are disabled and the click handler also checks them,
                                // while any past day can be played whether or not it is done. The
                                // accent ring marks today only until it is finished.
                                Surface(onClick = { if (!future) onPlayDay(epochDay) },
                                    shape = CircleShape, color = bg, modifier = Modifier.size(42.dp),
                                    enabled = !future, border = if (isToday && !done) BorderStroke(2.dp, t.accent) else null) {
                                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                        // Finished days draw their number in the background color
                                        // so it shows on the accent fill, and future days use
                                        // faded secondary text.
                                        Text("$day", color = if (done) t.background else if (future) t.textSecondary.copy(alpha = 0.35f) else t.textPrimary,
                                            fontWeight = if (isToday) FontWeight.Black else FontWeight.Normal, fontSize = 14.sp)
                                    }
                                }
                                day++
                            }
                        }
                    }
                }
            }
        }

        // The weighted spacer takes up the remaining height, which pins the button to the bottom
        // however many grid rows there are.
        Spacer(Modifier.weight(1f))
        val todayDone = today.toEpochDay() in progress.dailyDone
        // The button always plays today's epoch day; once today is in dailyDone, only its label
        // and colors change, to the replay style.
        Surface(onClick = { onPlayDay(today.toEpochDay()) }, shape = RoundedCornerShape(20.dp),
            color = if (todayDone) t.panel else t.accent,
            modifier = Modifier.fillMaxWidth().padding(20.dp)) {
            Text(if (todayDone) "Replay Today's Puzzle  ✓" else "Play Today's Puzzle",
                color = if (todayDone) t.textPrimary else t.background,
                fontWeight = FontWeight.Bold, fontSize = 18.sp, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp))
        }
    }
    } // gradient
}
