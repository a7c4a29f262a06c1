/*
 * Selects a theme, first paying for and unlocking it if it is locked; the active theme is skipped.
 */
package com.ralmelin.oneline.ui.settings

import com.ralmelin.oneline.AppContainer
import com.ralmelin.oneline.ui.theme.GameTheme

internal suspend fun selectTheme(
    active: Boolean,
    unlocked: Boolean,
    container: AppContainer,
    t: GameTheme,
) {
    if (active) return
    if (!unlocked) {
        // If spendCoins returns false, the theme is neither unlocked nor selected.
        if (!container.repo.spendCoins(t.cost)) return
        container.repo.unlockTheme(t.id)
    }
    container.repo.setTheme(t.id)
}
