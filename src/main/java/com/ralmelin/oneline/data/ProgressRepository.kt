/*
 * Persists player progress and settings in a Preferences DataStore and exposes them as one
 * Progress flow. Each completion or submit method runs a single edit that updates a mode's record
 * and, where earned, adds coins. The progress flow maps the same keys, so the result of an edit
 * shows up in the flow once it is written. Star ratings and completed daily days are stored as
 * comma-joined strings and are reparsed on every read and write. Coins default to 30 wherever the
 * key is unset, both when reading and when editing.
 */
package com.ralmelin.oneline.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ProgressRepository(private val context: Context) {

    private object Keys {
        val COINS = intPreferencesKey("coins")
        val STARS = stringPreferencesKey("stars")            // "0:3,1:2,..." level->stars
        val DAILY = stringPreferencesKey("daily")            // comma-separated epoch days completed
        val BEST_RUSH = intPreferencesKey("best_rush")
        val BEST_INFINITE = intPreferencesKey("best_infinite")
        val MULTI_HIGHEST = intPreferencesKey("multi_highest")
        val ZEN_SOLVED = intPreferencesKey("zen_solved")
        val THEME = stringPreferencesKey("theme")
        val UNLOCKED_THEMES = stringPreferencesKey("unlocked_themes")
        val SOUND = booleanPreferencesKey("sound")
        val HAPTICS = booleanPreferencesKey("haptics")
    }

    /**
     * Unlocked themes always include "neon", even when the stored string lacks it. Blank or
     * non-numeric entries in the stored lists are dropped, so an empty string gives an empty set
     * or map.
     */
    val progress: Flow<Progress> = context.dataStore.data.map { p ->
        Progress(
            coins = p[Keys.COINS] ?: 30,
            starsByLevel = parseStars(p[Keys.STARS].orEmpty()),
            dailyDone = p[Keys.DAILY].orEmpty().split(",").mapNotNull { it.toLongOrNull() }.toSet(),
            bestRush = p[Keys.BEST_RUSH] ?: 0,
            bestInfinite = p[Keys.BEST_INFINITE] ?: 0,
            multiHighest = p[Keys.MULTI_HIGHEST] ?: 0,
            zenSolved = p[Keys.ZEN_SOLVED] ?: 0,
            themeId = p[Keys.THEME] ?: "neon",
            unlockedThemes = (p[Keys.UNLOCKED_THEMES] ?: "neon").split(",").filter { it.isNotBlank() }.toSet() + "neon",
            soundOn = p[Keys.SOUND] ?: true,
            hapticsOn = p[Keys.HAPTICS] ?: true,
        )
    }

    private fun parseStars(s: String): Map<Int, Int> =
        s.split(",").mapNotNull {
            val parts = it.split(":")
            // Entries without exactly one colon, or with non-numeric parts, are skipped. For
            // example, "4:3,x:2,5" parses to {4=3}. If a level id repeats, toMap keeps the last
            // value.
            if (parts.size == 2) parts[0].toIntOrNull()?.let { id -> parts[1].toIntOrNull()?.let { st -> id to st } } else null
        }.toMap()

    private fun encodeStars(m: Map<Int, Int>) = m.entries.joinToString(",") { "${it.key}:${it.value}" }

    suspend fun completeClassic(level: Int, stars: Int, coinsEarned: Int) {
        context.dataStore.edit { p ->
            val map = parseStars(p[Keys.STARS].orEmpty()).toMutableMap()
            val prev = map[level] ?: 0
            // Stars only ever rise, and coins are paid only when this run beats the stored count.
            // Replaying level 4 for 2 stars after a stored 3 keeps 3 and awards nothing.
            map[level] = maxOf(prev, stars)
            p[Keys.STARS] = encodeStars(map)
            if (stars > prev) p[Keys.COINS] = (p[Keys.COINS] ?: 30) + coinsEarned
        }
    }

    suspend fun completeDaily(epochDay: Long, coinsEarned: Int) {
        context.dataStore.edit { p ->
            val done = p[Keys.DAILY].orEmpty().split(",").mapNotNull { it.toLongOrNull() }.toMutableSet()
            // add returns false for a day already recorded, so repeating a daily never pays coins
            // twice.
            if (done.add(epochDay)) {
                p[Keys.DAILY] = done.joinToString(",")
                p[Keys.COINS] = (p[Keys.COINS] ?: 30) + coinsEarned
            }
        }
    }

    suspend fun completeMulti(level: Int, coinsEarned: Int) {
        context.dataStore.edit { p ->
            val prev = p[Keys.MULTI_HIGHEST] ?: 0
            // Coins are awarded only for reaching a new highest multi level, not for replaying
            // lower ones.
            if (level > prev) {
                p[Keys.MULTI_HIGHEST] = level
                p[Keys.COINS] = (p[Keys.COINS] ?: 30) + coinsEarned
            }
        }
    }

    suspend fun completeZen(coinsEarned: Int) {
        context.dataStore.edit { p ->
            p[Keys.ZEN_SOLVED] = (p[Keys.ZEN_SOLVED] ?: 0) + 1
            p[Keys.COINS] = (p[Keys.COINS] ?: 30) + coinsEarned
        }
    }

    suspend fun submitRush(score: Int, coinsEarned: Int) {
        context.dataStore.edit { p ->
            p[Keys.BEST_RUSH] = maxOf(p[Keys.BEST_RUSH] ?: 0, score)
            p[Keys.COINS] = (p[Keys.COINS] ?: 30) + coinsEarned
        }
    }

    suspend fun submitInfinite(depth: Int, coinsEarned: Int) {
        context.dataStore.edit { p ->
            p[Keys.BEST_INFINITE] = maxOf(p[Keys.BEST_INFINITE] ?: 0, depth)
            p[Keys.COINS] = (p[Keys.COINS] ?: 30) + coinsEarned
        }
    }

    suspend fun spendCoins(amount: Int): Boolean {
        // The flag is set inside the edit lambda and read after edit returns. It stays false when
        // the balance is too low: with 30 coins and an amount of 50, coins stay at 30 and the
        // method returns false.
        var ok = false
        context.dataStore.edit { p ->
            val cur = p[Keys.COINS] ?: 30
            if (cur >= amount) { p[Keys.COINS] = cur - amount; ok = true }
        }
        return ok
    }

    suspend fun unlockTheme(id: String) {
        context.dataStore.edit { p ->
            val set = (p[Keys.UNLOCKED_THEMES] ?: "neon").split(",").plus(id).filter { it.isNotBlank() }.toSet()
            p[Keys.UNLOCKED_THEMES] = set.joinToString(",")
        }
    }

    suspend fun setTheme(id: String) = context.dataStore.edit { it[Keys.THEME] = id }
    suspend fun setSound(on: Boolean) = context.dataStore.edit { it[Keys.SOUND] = on }
    suspend fun setHaptics(on: Boolean) = context.dataStore.edit { it[Keys.HAPTICS] = on }
}
