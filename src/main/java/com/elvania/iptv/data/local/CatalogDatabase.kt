/*
 * One Room database, catalog.db, holding categories and items at schema version 1 with no exported
 * schema.
 */
package com.elvania.iptv.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [CategoryEntity::class, ItemEntity::class], version = 1, exportSchema = false)
abstract class CatalogDatabase : RoomDatabase() {
    abstract fun catalogDao(): CatalogDao

    companion object {
        @Volatile
        private var instance: CatalogDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database is built. The
         * second check inside synchronized keeps two threads from building two instances. Using
         * applicationContext avoids holding on to an activity.
         */
        fun getInstance(context: Context): CatalogDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, CatalogDatabase::class.java, "catalog.db")
                .build().also { instance = it }
        }
    }
}
