package com.ralmelin.oneline.data

/** Player progress. */
data class Progress(
    val coins: Int = 30,
    val starsByLevel: Map<Int, Int> = emptyMap(),
    val dailyDone: Set<Long> = emptySet(),     // epochDay completed
    val bestRush: Int = 0,
    val bestInfinite: Int = 0,
    val multiHighest: Int = 0,
    val zenSolved: Int = 0,
    val themeId: String = "neon",
    val unlockedThemes: Set<String> = setOf("neon"),
    val soundOn: Boolean = true,
    val hapticsOn: Boolean = true,
) {
    /**
     * Zero when no level has stars yet, so unlockedClassic starts at level 1.
     */
    val highestClassicDone: Int = starsByLevel.keys.maxOrNull() ?: 0

    /** All classic levels up to highestClassicDone + 1 are unlocked. */
    val unlockedClassic: Int = highestClassicDone + 1

    val totalStars: Int = starsByLevel.values.sum()

    /** Stars stored for classic [level], 0 when it has none. */
    fun stars(level: Int): Int = starsByLevel[level] ?: 0

    /** Consecutive completed days ending today (or yesterday). */
    fun streak(todayEpochDay: Long): Int {
        // An unfinished today still counts the run ending yesterday, e.g. days 5, 6 and 7 done
        // with today 8 gives 3.
        var day = if (todayEpochDay in dailyDone) todayEpochDay else todayEpochDay - 1
        var n = 0
        while (day in dailyDone) { n++; day-- }
        return n
    }
}
