/*
 * Room rows for the catalog. Both tables are keyed by (section, id), so one id can exist in
 * several sections, and a REPLACE insert overwrites only within its own section.
 */
package com.elvania.iptv.data.local

import androidx.room.Entity
import androidx.room.Index

/** Categoría guardada de una sección; lastSync es el syncId de la sincronización que la escribió. */
@Entity(tableName = "categories", primaryKeys = ["section", "id"])
data class CategoryEntity(
    val section: String,
    val id: String,
    val name: String,
    val lastSync: Long,
    val sortOrder: Int,
)

/**
 * The (section, categoryId) index serves per-category listing. lastSync is what deleteStaleItems
 * compares to find rows a later sync did not rewrite.
 */
@Entity(tableName = "items", primaryKeys = ["section", "id"], indices = [Index("section", "categoryId")])
data class ItemEntity(
    val section: String,
    val id: String,
    val categoryId: String,
    val name: String,
    val image: String?,
    val extension: String?,
    val addedAt: Long,
    val lastSync: Long,
    val epgChannelId: String?,
    val num: Int,
    val tmdbId: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val releaseDate: String?,
)
