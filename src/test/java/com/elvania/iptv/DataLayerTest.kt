/*
 * Checks the catalogue sync and the brand colour refresh against the provider named in string
 * resources. One CatalogSyncRepository, built on the test application context, does the syncing,
 * and its dao is used to read back what was stored for each section key. The brand tests first
 * point BrandClient.endpoint at a URL, because that field is read through the object itself rather
 * than an instance. They then call BrandManager.refresh and inspect BrandState. After that they
 * overwrite a colour and call applyCached to see whether the cached copy is put back.
 */
package com.elvania.iptv

import android.app.Application
import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elvania.iptv.data.local.CategoryEntity
import com.elvania.iptv.data.local.ItemEntity
import com.elvania.iptv.data.model.LoginData
import com.elvania.iptv.data.model.Section
import com.elvania.iptv.data.remote.BrandClient
import com.elvania.iptv.data.repository.CatalogSyncRepository
import com.elvania.iptv.ui.theme.BrandManager
import com.elvania.iptv.ui.theme.BrandState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The catalogue sync and the brand, against the stand-in provider. */
@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val repository = CatalogSyncRepository(context)
    private val dao = repository.dao
    /**
     * The keys "live", "movies" and "series" are the ones every dao query below is made with.
     */
    private val sections = listOf(Section("live", "TV en vivo"), Section("movies", "Películas"), Section("series", "Series"))
    private val server = context.getString(R.string.provider_server)

    /**
     * With no argument the configured password is used; passing another, such as "wrong", keeps
     * the same server and username so only the password differs.
     */
    private fun login(password: String = context.getString(R.string.provider_password)) =
        LoginData(server, context.getString(R.string.provider_username), password)

    @Test
    fun syncStoresEverySectionOfTheProvider() = runBlocking {
        repository.sync(login(), sections)
        assertEquals(listOf("Noticias", "Fútbol", "Baloncesto", "Entretenimiento"), dao.categories("live").map { it.name })
        // One count per section, in list order: 14 live, 8 movies and 3 series.
        assertEquals(listOf(14, 8, 3), sections.map { dao.countItems(it.key) })
        val movie = dao.itemsOfCategory("movies", "10").first()
        // The four fields are compared as one list, so a failure shows every mismatched field at
        // once.
        assertEquals(listOf("201", "El Último Puerto", "mp4", "2021-05-04"), listOf(movie.id, movie.name, movie.extension, movie.releaseDate))
        assertEquals("noticiassol.es", dao.itemsOfCategory("live", "1").first().epgChannelId)
        assertTrue(repository.hasAnyData(sections))
        assertTrue(repository.getLastSyncTime() > 0)
    }

    @Test
    fun syncLeavesAFailedSectionAloneAndDropsRowsGoneFromTheProvider() = runBlocking {
        repository.sync(login(), sections)
        // Category "99" and item "999" are planted in movies so there is a row the provider does
        // not list; movies then holds 9 items, the 8 synced plus this one.
        dao.insertCategories(listOf(CategoryEntity("movies", "99", "Retirada", 1L, 9)))
        dao.insertItems(listOf(ItemEntity("movies", "999", "99", "Retirada", null, "mp4", 0, 1L, null, 0, null, null, null, null, null, null)))
        // A refused login fails every section's categories, so nothing is written or dropped.
        repository.sync(login("wrong"), sections)
        // Still 9 after the failed sync, so the planted row survived.
        assertEquals(9, dao.countItems("movies"))
        // The next good sync drops what the provider no longer lists; "__all__" is never stored.
        repository.sync(login(), sections)
        // Back to 8: the planted item is gone, and only the provider's categories "10" and "11"
        // remain.
        assertEquals(8, dao.countItems("movies"))
        assertEquals(listOf("10", "11"), dao.categories("movies").map { it.id })
    }

    @Test
    fun brandRefreshAppliesTheEndpointsColoursAndCachesThem() = runBlocking {
        BrandClient.endpoint = context.getString(R.string.brand_endpoint)
        BrandManager.refresh(context)
        assertEquals(Color(0xFFF59E0B), BrandState.primary)
        BrandState.primary = Color.Red
        // applyCached reads what the refresh stored, so the red overwrite is replaced by the
        // cached primary again.
        BrandManager.applyCached(context)
        assertEquals(Color(0xFFF59E0B), BrandState.primary)
    }

    @Test
    fun brandKeepsItsColoursWhenTheReplyIsNotJsonOrLacksThem() = runBlocking {
        BrandClient.endpoint = context.getString(R.string.brand_endpoint)
        BrandManager.refresh(context)
        // A stream body is not JSON: nothing is applied or cached.
        BrandClient.endpoint = "$server/live/${login().username}/${login().password}/101.ts"
        BrandState.background = Color.Red
        BrandManager.refresh(context)
        // Red survives the refresh, so nothing from that reply was applied.
        assertEquals(Color.Red, BrandState.background)
        BrandManager.applyCached(context)
        // The background comes from the cache that the first refresh wrote, so the failed refresh
        // did not overwrite the cache.
        assertEquals(Color(0xFF0B1426), BrandState.background)
        // JSON without colours keeps every colour.
        BrandClient.endpoint = "$server/player_api.php?username=${login().username}&password=${login().password}"
        BrandManager.refresh(context)
        assertEquals(Color(0xFF0B1426), BrandState.background)
        assertEquals(Color(0xFFF59E0B), BrandState.primary)
    }
}
