/*
 * Room queries over the categories and items tables, each scoped to one or more sections. The
 * REPLACE inserts and the deleteStale pair let a caller rewrite a section. Rows inserted with one
 * syncId overwrite rows with the same (section, id), and the deletes then remove every row of that
 * section whose lastSync is any other value.
 */
package com.elvania.iptv.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CatalogDao {
    /**
     * Returns 0, not null, for a section with no stored rows.
     */
    @Query("SELECT COUNT(*) FROM items WHERE section = :section")
    suspend fun countItems(section: String): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<CategoryEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItems(items: List<ItemEntity>)

    /**
     * Meant to run after every insert for this syncId. A row the new data did not rewrite keeps an
     * older lastSync and is removed here.
     */
    @Query("DELETE FROM categories WHERE section = :section AND lastSync != :syncId")
    suspend fun deleteStaleCategories(section: String, syncId: Long)

    @Query("DELETE FROM items WHERE section = :section AND lastSync != :syncId")
    suspend fun deleteStaleItems(section: String, syncId: Long)

    @Query("SELECT * FROM categories WHERE section = :section ORDER BY sortOrder")
    suspend fun categories(section: String): List<CategoryEntity>

    /**
     * Sorted by num, then by name. Items sharing a num, such as the default 0, fall back to
     * alphabetical order.
     */
    @Query("SELECT * FROM items WHERE section = :section AND categoryId = :categoryId ORDER BY num, name")
    suspend fun itemsOfCategory(section: String, categoryId: String): List<ItemEntity>

    @Query("SELECT * FROM items WHERE section = :section ORDER BY num, name")
    suspend fun itemsOfSection(section: String): List<ItemEntity>

    /**
     * Newest first across all the given sections. Items stored with addedAt 0 sort last.
     */
    @Query("SELECT * FROM items WHERE section IN (:sections) ORDER BY addedAt DESC LIMIT :limit")
    suspend fun newestItems(sections: List<String>, limit: Int): List<ItemEntity>
}
