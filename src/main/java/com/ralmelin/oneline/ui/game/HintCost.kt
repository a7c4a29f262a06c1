/*
 * Fixed prices for three hint kinds; START is cheapest and SOLUTION costs most.
 */
package com.ralmelin.oneline.ui.game

object HintCost {
    const val START = 15
    const val NEXT = 25
    const val SOLUTION = 60
}
