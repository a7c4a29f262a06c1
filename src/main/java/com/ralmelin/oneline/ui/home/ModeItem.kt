package com.ralmelin.oneline.ui.home

/**
 * One Home tile; onClick runs when this entry is chosen.
 */
internal data class ModeItem(
    val icon: String,
    val title: String,
    val subtitle: String,
    val onClick: () -> Unit,
)
