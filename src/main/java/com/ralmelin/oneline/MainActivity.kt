/*
 * Hosts the Compose UI, creating one AppContainer per activity instance and releasing its sound
 * manager when the activity is destroyed.
 */
package com.ralmelin.oneline

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class MainActivity : ComponentActivity() {
    private lateinit var container: AppContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires this call before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        container = AppContainer(this)
        enableEdgeToEdge()
        setContent {
            OneLineApp(container)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guards against onDestroy running when onCreate failed before the container was assigned.
        if (::container.isInitialized) container.sound.release()
    }
}
