/*
 * Passes the sound toggle from settings to the container's repository.
 */
package com.ralmelin.oneline.ui.settings

import com.ralmelin.oneline.AppContainer

internal suspend fun setSoundEnabled(container: AppContainer, enabled: Boolean) {
    container.repo.setSound(enabled)
}
