package com.ralmelin.oneline.core.graph

/**
 * An undirected edge between two vertices, identified by [id].
 */
data class Edge(val id: Int, val a: Int, val b: Int) {
    /**
     * Assumes v is an endpoint; any other value yields a.
     */
    fun other(v: Int): Int = if (v == a) b else a
    fun touches(v: Int) = v == a || v == b
}
