/*
 * Passes the haptics toggle from settings to the container's repository.
 */
package com.ralmelin.oneline.ui.settings

import com.ralmelin.oneline.AppContainer

internal suspend fun setHapticsEnabled(container: AppContainer, enabled: Boolean) {
    container.repo.setHaptics(enabled)
}
