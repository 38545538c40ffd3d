/*
 * Mirrors a remote catalog into the local Room database, one section at a time, and records when a
 * pass finished. sync loads a section's categories, then streams its items through a callback into
 * batches of 300, stamping every row with that section's syncId. Afterwards it calls
 * deleteStaleCategories and deleteStaleItems with that same syncId. A section that fails or has no
 * real categories is skipped, and its stored rows stay as they were. The DataStore timestamp
 * written at the end is what getLastSyncTime reads back.
 */
package com.elvania.iptv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import com.elvania.iptv.data.local.CatalogDao
import com.elvania.iptv.data.local.CatalogDatabase
import com.elvania.iptv.data.local.CategoryEntity
import com.elvania.iptv.data.local.ItemEntity
import com.elvania.iptv.data.model.LoginData
import com.elvania.iptv.data.model.Section
import com.elvania.iptv.data.remote.CatalogClient
import com.elvania.iptv.data.remote.CatalogResult
import com.elvania.iptv.data.remote.XtreamClient
import kotlinx.coroutines.flow.first

class CatalogSyncRepository(private val context: Context) {
    private val db = CatalogDatabase.getInstance(context)
    val dao: CatalogDao = db.catalogDao()

    /** Tiempo de la última sincronización completa, o 0 si nunca. */
    suspend fun getLastSyncTime(): Long {
        // first() takes a single snapshot of the preferences instead of observing changes.
        val prefs = context.syncDataStore.data.first()
        return prefs[lastSyncKey] ?: 0L
    }

    /** Verifica si hay al menos un ítem de alguna sección en Room. */
    suspend fun hasAnyData(sections: List<Section>): Boolean {
        // any stops at the first section with stored items; an empty list returns false.
        return sections.any { section ->
            dao.countItems(section.key) > 0
        }
    }

    /**
     * Descarga TODOS los ítems de todas las secciones y los guarda en Room.
     */
    suspend fun sync(login: LoginData, sections: List<Section>) {
        // Normalized once and reused for every section.
        val normalizedServer = XtreamClient.normalizeServerUrl(login.server)

        for (section in sections) {
            // Each section gets its own stamp, so rows from different sections of one run carry
            // different syncIds.
            val syncId = System.currentTimeMillis()

            // 1) Sincronizar categorías
            val categoriesResult = CatalogClient.loadCategories(login, section)
            // A failed category request skips the section before anything is written, leaving its
            // previous rows untouched.
            if (categoriesResult !is CatalogResult.Success) continue

            // Entries with id "__all__" are dropped, so they are neither stored nor accepted as an
            // item's category.
            val realCategories = categoriesResult.data.filter { it.id != "__all__" }
            if (realCategories.isEmpty()) continue

            // sortOrder keeps the server's order after filtering: the first real category gets 0.
            dao.insertCategories(
                realCategories.mapIndexed { index, category ->
                    CategoryEntity(
                        section = section.key, id = category.id, name = category.name,
                        lastSync = syncId, sortOrder = index
                    )
                }
            )

            // 2) Streaming de ítems — guarda en lotes de 300
            val batch = mutableListOf<ItemEntity>()
            // Items whose categoryId is not here are discarded. For example, with categories "3"
            // and "5", an item in "7" is never stored.
            val validCategoryIds = realCategories.mapTo(mutableSetOf()) { it.id }

            try {
                CatalogClient.syncSectionItems(
                    credentials = login,
                    section = section,
                    normalizedServer = normalizedServer,
                    onChunk = { id, categoryId, name, image, extension, addedAt, epgChannelId, num,
                                tmdbId, plot, cast, director, genre, releaseDate ->
                        if (categoryId in validCategoryIds) {
                            batch.add(
                                ItemEntity(
                                    section = section.key, id = id, categoryId = categoryId,
                                    name = name, image = image, extension = extension,
                                    addedAt = addedAt, lastSync = syncId,
                                    epgChannelId = epgChannelId, num = num,
                                    tmdbId = tmdbId, plot = plot, cast = cast,
                                    director = director, genre = genre, releaseDate = releaseDate
                                )
                            )
                            if (batch.size >= 300) {
                                // A copy is passed because batch is cleared on the next line.
                                dao.insertItems(batch.toList())
                                batch.clear()
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                // Batches already inserted for this section remain, and the stale cleanup below is
                // skipped, so old and new rows coexist until a later successful run.
                continue // Saltar sección si falla, no cancelar todo el sync
            }

            // Guardar los restantes
            if (batch.isNotEmpty()) {
                dao.insertItems(batch)
            }

            // 3) Eliminar registros de la sincronización anterior que ya no existen
            dao.deleteStaleCategories(section.key, syncId)
            // This only runs after the whole item stream completed.
            dao.deleteStaleItems(section.key, syncId)
        }

        // Marcar sincronización completa
        context.syncDataStore.edit { prefs ->
            prefs[lastSyncKey] = System.currentTimeMillis()
        }
    }

    /**
     * Shared by the reader and the writer of the last-sync time; it is written even if every
     * section was skipped.
     */
    private val lastSyncKey = longPreferencesKey("last_sync_at")
}
