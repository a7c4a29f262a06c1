/*
 * Defines the three built-in game themes as fixed color and style sets, and looks one up by its id
 * string. Each theme is a GameTheme value with a cost, a dark or light flag, board and text
 * colors, a list of ink colors and two drawing flags. The list named all fixes the lookup order
 * that byId searches.
 */
package com.ralmelin.oneline.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Built-in game themes. [byId] falls back to [NEON] for an unknown id.
 */
object GameThemes {
    /**
     * The only theme with isDark set and a cost of 0; Theme.kt also uses it as the default theme
     * and the default value of LocalGameTheme.
     */
    val NEON = GameTheme(
        id = "neon",
        displayName = "Neon Night",
        cost = 0,
        isDark = true,
        background = Color(0xFF0B0E1A),
        panel = Color(0xFF16203D),
        backgroundAlt = Color(0xFF171E33),
        boardLine = Color(0xFF2E3A5F),
        inkColors = listOf(Color(0xFF00E5FF), Color(0xFF7C6BFF), Color(0xFFFF4DA6)),
        vertexColor = Color(0xFF46548A),
        vertexDone = Color(0xFF00E5FF),
        accent = Color(0xFF00E5FF),
        textPrimary = Color(0xFFEAF0FF),
        textSecondary = Color(0xFF8B96B8),
        danger = Color(0xFFFF5470),
        glow = true,
        dashedUndrawn = false
    )

    /**
     * The only theme with dashedUndrawn set; its inkColors has two entries, NEON has three and
     * FLAT one, so code reading inkColors cannot assume a fixed count.
     */
    val PAPER = GameTheme(
        id = "paper",
        displayName = "Paper & Ink",
        cost = 200,
        isDark = false,
        background = Color(0xFFF6EFDD),
        panel = Color(0xFFEFE4C8),
        backgroundAlt = Color(0xFFEDE3CB),
        boardLine = Color(0xFFC7BA9D),
        inkColors = listOf(Color(0xFF33291A), Color(0xFF1F1A12)),
        vertexColor = Color(0xFF9A8C6D),
        vertexDone = Color(0xFF33291A),
        accent = Color(0xFFB0512E),
        textPrimary = Color(0xFF2E2616),
        textSecondary = Color(0xFF7C7057),
        danger = Color(0xFFB0512E),
        glow = false,
        dashedUndrawn = true
    )

    val FLAT = GameTheme(
        id = "flat",
        displayName = "Minimal Flat",
        cost = 150,
        isDark = false,
        background = Color(0xFFFFFFFF),
        panel = Color(0xFFF2F5FB),
        backgroundAlt = Color(0xFFF0F3F9),
        boardLine = Color(0xFFDDE2EC),
        inkColors = listOf(Color(0xFF2962FF)),
        vertexColor = Color(0xFFB4BDCC),
        vertexDone = Color(0xFF2962FF),
        accent = Color(0xFF2962FF),
        textPrimary = Color(0xFF1A2233),
        textSecondary = Color(0xFF6B7689),
        danger = Color(0xFFE53956),
        glow = false,
        dashedUndrawn = false
    )

    /**
     * A theme left out of this list can never be returned by byId.
     */
    val all: List<GameTheme> = listOf(NEON, PAPER, FLAT)

    /**
     * The id match is exact and case-sensitive, so byId("paper") returns PAPER but byId("Paper")
     * returns NEON.
     */
    fun byId(id: String): GameTheme = all.firstOrNull { it.id == id } ?: NEON
}
