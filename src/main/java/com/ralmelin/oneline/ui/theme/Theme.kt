/*
 * Turns a GameTheme into a Material 3 color scheme and provides both to the composable content.
 * The theme's accent, background, panel, text and danger colors fill the matching Material roles.
 * The theme object itself is also exposed through LocalGameTheme.
 */
package com.ralmelin.oneline.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * A static local, so a change of the provided theme recomposes everything under the provider.
 * Content outside any provider reads NEON.
 */
val LocalGameTheme = staticCompositionLocalOf { GameThemes.NEON }

@Composable
fun OneLineDrawingTheme(
    gameTheme: GameTheme = GameThemes.NEON,
    content: @Composable () -> Unit
) {
    // isDark only chooses which builder runs; both get the same mapping, and roles not listed keep
    // that builder's defaults. Example: PAPER has isDark false, so lightColorScheme is used.
    val colors = if (gameTheme.isDark) {
        darkColorScheme(
            primary = gameTheme.accent,
            onPrimary = gameTheme.background,
            secondary = gameTheme.accent,
            background = gameTheme.background,
            onBackground = gameTheme.textPrimary,
            surface = gameTheme.panel,
            onSurface = gameTheme.textPrimary,
            surfaceVariant = gameTheme.panel,
            onSurfaceVariant = gameTheme.textSecondary,
            error = gameTheme.danger
        )
    } else {
        lightColorScheme(
            primary = gameTheme.accent,
            onPrimary = gameTheme.background,
            secondary = gameTheme.accent,
            background = gameTheme.background,
            onBackground = gameTheme.textPrimary,
            surface = gameTheme.panel,
            onSurface = gameTheme.textPrimary,
            surfaceVariant = gameTheme.panel,
            onSurfaceVariant = gameTheme.textSecondary,
            error = gameTheme.danger
        )
    }

    // The provider wraps MaterialTheme, so content can read the game theme and the Material
    // colors.
    CompositionLocalProvider(LocalGameTheme provides gameTheme) {
        MaterialTheme(
            colorScheme = colors,
            typography = Typography,
            content = content
        )
    }
}
