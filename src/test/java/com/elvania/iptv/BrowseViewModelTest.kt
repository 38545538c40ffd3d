/*
 * Tests the view model against a synced catalogue: EPG caching, saved progress, next-episode
 * lookup and playback URLs. Each test gets a fresh view model whose repository is synced first.
 * Asynchronous loads are awaited by polling while the main looper is idled.
 */
package com.elvania.iptv

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elvania.iptv.data.model.ContentItem
import com.elvania.iptv.data.model.ProgressEntry
import com.elvania.iptv.ui.browse.BrowseViewModel
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The rules the screens rest on, through the view model as the app creates it, on a synced catalogue. */
@RunWith(AndroidJUnit4::class)
class BrowseViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vm: BrowseViewModel
    private val series = ContentItem("301", "Los Hermanos Olmedo", null, "series", "301")

    @Before
    fun start() {
        vm = BrowseViewModel(app)
        // Blocks until the sync ends, so every test starts from a loaded catalogue.
        runBlocking { vm.repository.sync(vm.login, vm.catalogSections) }
    }

    /**
     * Polls every 10 ms for up to 20 s. Idling the main looper lets posted work finish, and check
     * fails the test with the awaited name on timeout.
     */
    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun epgIsLoadedOnceThenServedFromTheCache() {
        vm.requestEpg("101", "101")
        until("EPG") { !vm.isEpgLoading("101") }
        val programs = vm.epgCache.getValue("101")
        // The first program must be the current one, and consecutive programs must touch with no
        // gap.
        assertTrue(programs.first().isNow)
        assertEquals(programs[0].stopEpoch, programs[1].startEpoch)
        assertTrue(programs.all { it.title in setOf("Informativo de la mañana", "El tiempo", "Debate abierto") })
        // An entry already in the cache, even an empty one, is returned as it is: a second request
        // starts no load.
        vm.epgCache["101"] = emptyList()
        vm.requestEpg("101", "101")
        assertFalse(vm.isEpgLoading("101"))
        assertEquals(emptyList<Any>(), vm.epgCache["101"])
    }

    @Test
    fun savedProgressIsKeptByANewViewModelAndPlaybackResumesThere() {
        // Only the entry saved with true must survive into a new view model.
        vm.trackProgress("movie:201", 15_000, 60_000, true)
        vm.trackProgress("movie:202", 9_000, 60_000, false)
        val next = BrowseViewModel(app)
        assertEquals(ProgressEntry(15_000, 60_000), next.progressCache["movie:201"])
        assertNull(next.progressCache["movie:202"])
        // Playing the saved movie must start at the stored 15 000 ms.
        next.playMovie(ContentItem("201", "El Último Puerto", null, "movie", "201", extension = "mp4"))
        assertEquals(15_000L, next.playback?.startPositionMs)
    }

    @Test
    fun nextEpisodeCrossesTheSeasonEndAndIsNullAfterTheLast() {
        vm.openSeriesDetail(series)
        until("seasons") { !vm.seasonsLoading }
        // Two seasons of 3 and 2 episodes, so 5003 ends season 1 and 5005 is the last episode.
        assertEquals(listOf(3, 2), vm.seasons.map { it.episodeCount })
        assertEquals("5002", vm.peekNextEpisode("episode:5001")?.second?.id)
        val (season, episode, index) = vm.peekNextEpisode("episode:5003")!!
        assertEquals(listOf("Temporada 2", "5004", "0"), listOf(season.name, episode.id, "$index"))
        assertNull(vm.peekNextEpisode("episode:5005"))
    }

    @Test
    fun playbackUrlsFollowThePlayerApiForEachKind() {
        // One base with a %s slot for the kind segment; live streams end in .ts, movies take their
        // extension and this episode ends in .mp4.
        val base = "${app.getString(R.string.provider_server)}/%s/${vm.login.username}/${vm.login.password}/"
        val live = vm.buildPlaybackUrl(ContentItem("101", "Noticias Sol 24", null, "live", "101"))
        val movie = vm.buildPlaybackUrl(ContentItem("207", "Paella para Cuatro", null, "movie", "207", extension = "mkv"))
        vm.openSeriesDetail(series)
        until("seasons") { !vm.seasonsLoading }
        val season2 = vm.seasons[1]
        vm.playEpisode(season2, season2.episodes[0], 0)
        val episode = vm.playback!!.url
        assertEquals(listOf(base.format("live") + "101.ts", base.format("movie") + "207.mkv", base.format("series") + "5004.mp4"), listOf(live, movie, episode))
        for (url in listOf(live, movie, episode)) {
            // Every URL must answer a HEAD request with 200.
            assertEquals(url, 200, (URL(url).openConnection() as HttpURLConnection).run { requestMethod = "HEAD"; responseCode })
        }
    }
}
