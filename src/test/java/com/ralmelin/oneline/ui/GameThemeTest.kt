/*
 * Checks that a theme's inkAt spreads its gradient colours over the positions of a path, that a
 * single-colour theme always gives that colour, and that an unknown id falls back to NEON.
 */
package com.ralmelin.oneline.ui

import androidx.compose.ui.graphics.Color
import com.ralmelin.oneline.ui.theme.GameThemes
import org.junit.Assert.assertEquals
import org.junit.Test

class GameThemeTest {
    @Test fun inkRunsThroughTheGradientByPosition() {
        val neon = GameThemes.NEON // cyan, violet, pink
        assertEquals(Color(0xFF00E5FF), neon.inkAt(0, 5))
        // Position 2 of 5 is the midpoint, so it lands exactly on the middle stop.
        assertEquals(Color(0xFF7C6BFF), neon.inkAt(2, 5))
        assertEquals(Color(0xFFFF4DA6), neon.inkAt(4, 5))
        // With a count of 1 the ink is the first colour, whatever the index.
        assertEquals(Color(0xFF00E5FF), neon.inkAt(3, 1))
        val between = neon.inkAt(1, 5) // halfway from cyan to violet
        // Position 1 of 5 is a quarter of the way, halfway between the first two stops: (0 + 124)
        // / 2 / 255 ≈ 0.243.
        assertEquals((0x00 + 0x7C) / 2f / 255f, between.red, 0.01f)
        assertEquals(1f, between.alpha)
        assertEquals(Color(0xFF2962FF), GameThemes.FLAT.inkAt(7, 9)) // a single colour
        assertEquals(GameThemes.NEON, GameThemes.byId("missing"))
    }
}
