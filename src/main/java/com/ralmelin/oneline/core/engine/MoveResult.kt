package com.ralmelin.oneline.core.engine

/** Outcome of a move attempt to a vertex. */
enum class MoveResult { COMMITTED, BLOCKED, COMPLETED }
