package com.ralmelin.oneline.ui.home

/**
 * Private to this file; onClick runs when this entry is chosen.
 */
private data class ModeItem(
    val emoji: String,
    val title: String,
    val subtitle: String,
    val onClick: () -> Unit,
)
