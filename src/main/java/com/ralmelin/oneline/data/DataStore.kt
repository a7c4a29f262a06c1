package com.ralmelin.oneline.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The one Preferences DataStore of the app, kept in the app's files so progress survives a restart. */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "progress")
