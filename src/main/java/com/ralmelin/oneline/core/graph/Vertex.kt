package com.ralmelin.oneline.core.graph

/** A graph node at ([x], [y]). */
data class Vertex(val id: Int, val x: Float, val y: Float)
