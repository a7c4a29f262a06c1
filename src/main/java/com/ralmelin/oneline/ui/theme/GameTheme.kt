package com.ralmelin.oneline.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * A `GameTheme` defines the palette and effects used to paint the game;
 * it may be light or dark.
 */
data class GameTheme(
    val id: String,
    val displayName: String,
    val cost: Int,
    val isDark: Boolean,

    val background: Color,
    val backgroundAlt: Color,
    val panel: Color,
    val boardLine: Color,

    // Lines: a single color, or a gradient sampled by position.
    val inkColors: List<Color>,

    val vertexColor: Color,
    val vertexDone: Color,

    val accent: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val danger: Color,

    // Effects toggles.
    val glow: Boolean,
    val dashedUndrawn: Boolean,
) {
    // Tiles and tabs take these from the palette above, as Theme.kt maps panel to Material's surface.
    val surface: Color get() = panel
    val surfaceBright: Color get() = backgroundAlt
    val sun: Color get() = vertexDone

    /** The color to use at position `i` of `total`. */
    fun inkAt(i: Int, total: Int): Color =
        if (inkColors.size == 1 || total <= 1) {
            // One color or one position needs no blending; first() throws on empty inkColors.
            inkColors.first()
        } else {
            val t = i.toFloat() / (total - 1).coerceAtLeast(1)
            val scaled = t * (inkColors.size - 1)
            // Clamp keeps idx + 1 valid: 3 colors, i = 4 of 5 gives scaled 2, idx 1, frac 1, the
            // last color.
            val idx = scaled.toInt().coerceAtMost(inkColors.size - 2)
            val frac = scaled - idx
            lerpColor(inkColors[idx], inkColors[idx + 1], frac)
        }

    /**
     * Result is always opaque; the inputs' alpha is ignored.
     */
    private fun lerpColor(a: Color, b: Color, t: Float): Color {
        return Color(
            red = a.red + (b.red - a.red) * t,
            green = a.green + (b.green - a.green) * t,
            blue = a.blue + (b.blue - a.blue) * t,
            alpha = 1f,
        )
    }
}
