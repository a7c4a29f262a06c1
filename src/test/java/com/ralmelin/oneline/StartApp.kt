package com.ralmelin.oneline

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not part of the suite: `mvn -B test -Dtest=StartApp` starts MainActivity under Robolectric and
 * prints what Home shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() = println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
}
