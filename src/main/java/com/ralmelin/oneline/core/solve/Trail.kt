package com.ralmelin.oneline.core.solve

/** A solution stroke: vertex walk + edge-id walk. */
data class Trail(val vertices: List<Int>, val edgeIds: List<Int>)
