package com.ralmelin.oneline.ui.game

/** Audio cue ids. */
enum class Fx { TICK, BLOCK, WIN, FAIL, START }
