package com.elvania.iptv.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Preferencias de la sincronización del catálogo (hora de la última). */
val Context.syncDataStore: DataStore<Preferences> by preferencesDataStore(name = "catalog_sync")
