package com.ralmelin.oneline.ui.common

import androidx.compose.ui.unit.dp

// Maximum width of content columns on large screens.
val contentMaxWidth = 600.dp
