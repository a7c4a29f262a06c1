/*
 * Builds the shared progress repository and sound manager once, both from the application context.
 */
package com.ralmelin.oneline

import android.content.Context
import com.ralmelin.oneline.audio.SoundManager
import com.ralmelin.oneline.data.ProgressRepository

class AppContainer(context: Context) {
    val repo = ProgressRepository(context.applicationContext)
    val sound = SoundManager(context.applicationContext)
}
