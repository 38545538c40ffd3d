/*
 * Holds the Compose-observable state for every browse screen, reading catalog data from the
 * repository's DAO and fetching EPG and series seasons through XtreamClient. Choosing a section
 * resets category, item and detail state, then launches a load. Choosing a category loads its
 * items. Both loads go through launchLoad, so only the newest catalog query keeps running.
 * Focusing or selecting a channel fills the EPG cache, and the play methods build a
 * PlaybackRequest around a player API URL. Playback progress lives in progressCache, which is
 * seeded from shared preferences at construction and written back by trackProgress.
 */
package com.elvania.iptv.ui.browse

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elvania.iptv.R
import com.elvania.iptv.data.local.ItemEntity
import com.elvania.iptv.data.model.Category
import com.elvania.iptv.data.model.ContentItem
import com.elvania.iptv.data.model.EpgProgram
import com.elvania.iptv.data.model.EpisodeUi
import com.elvania.iptv.data.model.LoginData
import com.elvania.iptv.data.model.PlaybackRequest
import com.elvania.iptv.data.model.ProgressEntry
import com.elvania.iptv.data.model.SeasonUi
import com.elvania.iptv.data.model.Section
import com.elvania.iptv.data.remote.XtreamClient
import com.elvania.iptv.data.repository.CatalogSyncRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Estado de todas las pantallas: secciones, categorías e ítems del catálogo guardado, EPG, detalles y reproducción. */
class BrowseViewModel(app: Application) : AndroidViewModel(app) {
    val repository = CatalogSyncRepository(app)
    private val dao = repository.dao
    val login = LoginData(
        app.getString(R.string.provider_server),
        app.getString(R.string.provider_username),
        app.getString(R.string.provider_password),
    )
    /**
     * Entries are keyed by content id ("movie:…" or "episode:…"), and each value is stored as
     * "position/duration".
     */
    private val progressPrefs = app.getSharedPreferences("playback_progress", Context.MODE_PRIVATE)

    /**
     * The order defines the indices that selectSection and selectedSectionIndex use.
     */
    val sections = listOf(
        Section("home", "Inicio"),
        Section("live", "TV en vivo"),
        Section("guide", "Guía"),
        Section("sports", "Deportes"),
        Section("movies", "Películas"),
        Section("series", "Series"),
    )

    /** Las secciones que guarda la sincronización; guía y deportes leen las de "live". */
    val catalogSections = sections.filter { it.key in CATALOG_KEYS }

    var selectedSectionIndex by mutableIntStateOf(0)
        private set
    var categories by mutableStateOf(emptyList<Category>())
        private set
    var categoriesLoading by mutableStateOf(false)
        private set
    var selectedCategoryId by mutableStateOf<String?>(null)
        private set
    var items by mutableStateOf(emptyList<ContentItem>())
        private set
    /**
     * Starts true so the first screen shows loading before any query runs; selectCategory also
     * checks it before skipping a reload.
     */
    var itemsLoading by mutableStateOf(true)
        private set
    var emptyMessage by mutableStateOf<String?>(null)
        private set
    var promoItems by mutableStateOf(emptyList<ContentItem>())
        private set

    var focusedChannel by mutableStateOf<ContentItem?>(null)
        private set
    var playingChannel by mutableStateOf<ContentItem?>(null)
        private set
    /**
     * Keyed by channel id. A failed fetch stores an empty list here, so that channel is not
     * fetched again.
     */
    val epgCache = mutableStateMapOf<String, List<EpgProgram>>()
    /**
     * Channel ids whose EPG fetch is still in flight; they block duplicate requests.
     */
    private val epgLoading = mutableStateListOf<String>()
    /**
     * Keyed by content id, e.g. "movie:17", and read for resume positions.
     */
    val progressCache = mutableStateMapOf<String, ProgressEntry>()

    var openMovie by mutableStateOf<ContentItem?>(null)
        private set
    var openSeries by mutableStateOf<ContentItem?>(null)
        private set
    var seasons by mutableStateOf(emptyList<SeasonUi>())
        private set
    var seasonsLoading by mutableStateOf(false)
        private set
    var openEpisode by mutableStateOf<Pair<SeasonUi, EpisodeUi>?>(null)
        private set
    var playback by mutableStateOf<PlaybackRequest?>(null)
        private set

    var sportsLeagueId by mutableStateOf<String?>(null)
        private set
    var sportsLeagueName by mutableStateOf("")
        private set
    var sportsPreview by mutableStateOf<ContentItem?>(null)
        private set
    var sportsHubFocusIndex by mutableIntStateOf(0)
    var sportsLeagueFocusIndex by mutableIntStateOf(0)

    /** Celda enfocada de la grilla de películas o series; sobrevive al detalle y al reproductor. */
    var heroGridFocusIndex by mutableIntStateOf(0)

    /** Móvil: pestaña y categoría abierta; sobreviven al reproductor. */
    var mobileTab by mutableIntStateOf(0)
    var mobileOpenCategory by mutableStateOf<Category?>(null)

    /**
     * Live channels grouped by category id. Only the sports load fills it, and it keeps that
     * content until the next sports load.
     */
    private var liveByCategory = emptyMap<String, List<ContentItem>>()

    /**
     * The single catalog load in flight; launchLoad cancels it before starting another.
     */
    private var loadJob: Job? = null

    init {
        // Each stored value is split on '/', so "90000/5400000" gives position 90000 and duration
        // 5400000; an entry with a missing or non-numeric part is skipped.
        progressPrefs.all.forEach { (id, value) ->
            val parts = value.toString().split('/')
            val position = parts.getOrNull(0)?.toLongOrNull()
            val duration = parts.getOrNull(1)?.toLongOrNull()
            if (position != null && duration != null) progressCache[id] = ProgressEntry(position, duration)
        }
    }

    // ----------------- Secciones, categorías e ítems -----------------

    fun selectSection(index: Int) {
        // Everything from the previous section is cleared first, so nothing stale shows while the
        // new load runs.
        selectedSectionIndex = index
        selectedCategoryId = null
        categories = emptyList()
        items = emptyList()
        emptyMessage = null
        openMovie = null
        openSeries = null
        openEpisode = null
        sportsLeagueId = null
        val key = sections[index].key
        launchLoad {
            // Home has no categories: the promo row gets the 5 newest movies and series, and the
            // items get the 20 newest across all three catalog keys.
            if (key == "home") {
                itemsLoading = true
                promoItems = dao.newestItems(listOf("movies", "series"), 5).map { it.toContentItem() }
                showItems(dao.newestItems(CATALOG_KEYS, 20).map { it.toContentItem() })
                return@launchLoad
            }
            categoriesLoading = true
            // No items load until a category is picked, so only the category list shows as
            // loading.
            itemsLoading = false
            val stored = dao.categories(catalogKey(key)).map { Category(it.id, it.name) }
            if (key == "sports") {
                // All live channels are grouped once here, so firstLiveEventOf can answer for any
                // league without another query.
                liveByCategory = liveChannels(ALL_ID).groupBy { it.categoryId }
            }
            categories = if (key == "sports" || stored.isEmpty()) stored else listOf(Category(ALL_ID, "Todos")) + stored
            categoriesLoading = false
            if (stored.isEmpty()) emptyMessage = "No hay categorías disponibles."
            // TV en vivo arranca con la primera categoría, para que haya un canal en la vista previa.
            if (key == "live" && stored.isNotEmpty()) selectCategory(categories.first().id)
        }
    }

    /** Carga los ítems de la categoría; "__all__" carga la sección entera. */
    fun selectCategory(id: String) {
        // Skips the reload only when the same category already shows items and none are loading;
        // an empty or still-loading category is queried again.
        if (id == selectedCategoryId && !itemsLoading && items.isNotEmpty()) return
        selectedCategoryId = id
        heroGridFocusIndex = 0
        openMovie = null
        openSeries = null
        openEpisode = null
        // For the guide and sports sections catalogKey gives "live", so their categories read live
        // channels.
        val catalog = catalogKey(sections[selectedSectionIndex].key)
        launchLoad {
            itemsLoading = true
            emptyMessage = null
            showItems(itemsOf(catalog, id))
        }
    }

    /**
     * With ALL_ID this returns every stored live channel.
     */
    suspend fun liveChannels(categoryId: String): List<ContentItem> = itemsOf("live", categoryId)

    /** Los ítems guardados de una categoría del catálogo; "__all__" da la sección entera. */
    private suspend fun itemsOf(catalog: String, categoryId: String): List<ContentItem> =
        (if (categoryId == ALL_ID) dao.itemsOfSection(catalog) else dao.itemsOfCategory(catalog, categoryId)).map { it.toContentItem() }

    /**
     * Always ends the loading state, and sets the empty message only for an empty list.
     */
    private fun showItems(list: List<ContentItem>) {
        items = list
        emptyMessage = if (list.isEmpty()) "No hay contenido en esta categoría." else null
        itemsLoading = false
    }

    /**
     * Cancelling the previous job stops a superseded load at its next cancellable suspension,
     * before it can overwrite newer state.
     */
    private fun launchLoad(block: suspend () -> Unit) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch { block() }
    }

    /**
     * getValue throws for a section outside the three catalog keys; streamId is the stored id.
     */
    private fun ItemEntity.toContentItem() = ContentItem(
        id = id, name = name, posterUrl = image, kind = KIND_OF_SECTION.getValue(section), streamId = id,
        categoryId = categoryId, extension = extension, addedAt = addedAt, epgChannelId = epgChannelId, num = num,
        tmdbId = tmdbId, plot = plot, cast = cast, director = director, genre = genre, releaseDate = releaseDate,
    )

    // ----------------- Canales y EPG -----------------

    /** Reproduce el canal en la vista previa y carga su EPG. */
    fun onChannelSelected(item: ContentItem) {
        // Marks the channel as the one playing in the preview, unlike onChannelFocused, which only
        // moves focus.
        playingChannel = item
        ensureEpgLoaded(item)
    }

    fun onChannelFocused(item: ContentItem) {
        focusedChannel = item
        ensureEpgLoaded(item)
    }

    /**
     * Moves focus without requesting EPG.
     */
    fun focusChannel(item: ContentItem) {
        focusedChannel = item
    }

    /** Carga la EPG del canal una sola vez; si falla queda guardada una lista vacía. */
    fun requestEpg(channelId: String, streamId: String) {
        // The cache is checked before the in-flight list, so a channel is never fetched twice
        // while its request is pending or done.
        if (channelId in epgCache || channelId in epgLoading) return
        epgLoading.add(channelId)
        viewModelScope.launch {
            // Any exception becomes an empty list, which stays cached for the view model's
            // lifetime. The cache is written before the id leaves epgLoading, so there is no gap
            // where the channel looks neither loaded nor loading.
            epgCache[channelId] = runCatching { XtreamClient.shortEpg(login, streamId) }.getOrDefault(emptyList())
            epgLoading.remove(channelId)
        }
    }

    /**
     * The cache uses item.id while the request uses streamId; toContentItem sets both to the same
     * value.
     */
    fun ensureEpgLoaded(item: ContentItem) = requestEpg(item.id, item.streamId)

    fun isEpgLoading(id: String): Boolean = id in epgLoading

    /** URL del player API: live, movie o (cualquier otro tipo) episodio de serie. */
    fun buildPlaybackUrl(item: ContentItem): String {
        // %s is filled with the kind's path segment. For stream 42 of kind "movie" with no
        // extension, the URL ends in "/movie/{username}/{password}/42.mp4".
        val base = "${XtreamClient.normalizeServerUrl(login.server)}/%s/${login.username}/${login.password}/${item.streamId}"
        return when (item.kind) {
            "live" -> base.format("live") + ".ts"
            "movie" -> base.format("movie") + ".${item.extension ?: "mp4"}"
            else -> base.format("series") + ".${item.extension ?: "mp4"}"
        }
    }

    // ----------------- Reproducción -----------------

    /** Pantalla completa en modo guía con el canal enfocado, o si no el que se reproduce. */
    fun expandGuidePreview() {
        // Does nothing when no channel is focused or playing.
        val channel = focusedChannel ?: playingChannel ?: return
        playingChannel = channel
        // Live channels get an empty content id and no start position.
        playback = PlaybackRequest("", buildPlaybackUrl(channel), channel.name, isFromGuide = true, channel = channel)
    }

    /** Modo guía: enfoca, reproduce y muestra a pantalla completa el canal. */
    fun playGuideChannel(item: ContentItem) {
        // Focus is set first, so expandGuidePreview picks this channel over any earlier one.
        focusedChannel = item
        onChannelSelected(item)
        expandGuidePreview()
    }

    fun playLive(item: ContentItem) {
        playback = PlaybackRequest("", buildPlaybackUrl(item), item.name, channel = item)
    }

    fun playMovie(item: ContentItem) {
        // Resumes from the cached position, or from 0 when there is none.
        val contentId = movieContentId(item)
        playback = PlaybackRequest(
            contentId, buildPlaybackUrl(item), item.name, item.genre.orEmpty(),
            startPositionMs = progressCache[contentId]?.position ?: 0L,
        )
    }

    fun playEpisode(season: SeasonUi, episode: EpisodeUi, index: Int) {
        val contentId = episodeContentId(episode)
        // Kind "episode" sends buildPlaybackUrl down the series branch, with the episode id as
        // stream id.
        val item = ContentItem(episode.id, episode.name, episode.imageUrl, "episode", episode.id, extension = episode.extension)
        playback = PlaybackRequest(
            contentId, buildPlaybackUrl(item), openSeries?.name ?: episode.name, "${season.name} · ${index + 1}. ${episode.name}",
            startPositionMs = progressCache[contentId]?.position ?: 0L,
        )
    }

    fun closePlayer() {
        playback = null
    }

    fun movieContentId(item: ContentItem) = "movie:${item.id}"

    fun episodeContentId(episode: EpisodeUi) = "episode:${episode.id}"

    /** Guarda la posición en memoria y, con save, también en disco para próximos arranques. */
    fun trackProgress(contentId: String, position: Long, duration: Long, save: Boolean) {
        // With save false the update stays in memory only; the disk write uses apply, which does
        // not block.
        progressCache[contentId] = ProgressEntry(position, duration)
        if (save) progressPrefs.edit().putString(contentId, "$position/$duration").apply()
    }

    /** El episodio siguiente de la serie abierta: el próximo de su temporada o el primero de la siguiente. */
    fun peekNextEpisode(contentId: String): Triple<SeasonUi, EpisodeUi, Int>? {
        // Flattens the seasons in order and keeps each episode's index within its season. An
        // unknown id, or the last episode of the last season, gives null.
        val episodes = seasons.flatMap { season -> season.episodes.mapIndexed { i, ep -> Triple(season, ep, i) } }
        val at = episodes.indexOfFirst { episodeContentId(it.second) == contentId }
        return if (at < 0) null else episodes.getOrNull(at + 1)
    }

    // ----------------- Detalles -----------------

    fun openMovieDetail(item: ContentItem) {
        openMovie = item
    }

    fun openSeriesDetail(item: ContentItem) {
        // Seasons are cleared and marked loading before the fetch, so the previous series'
        // episodes never show.
        openSeries = item
        seasons = emptyList()
        seasonsLoading = true
        viewModelScope.launch {
            // A failed fetch leaves an empty season list.
            seasons = runCatching { XtreamClient.seriesInfo(login, item.id) }.getOrDefault(emptyList())
            seasonsLoading = false
        }
    }

    fun episodesForSeason(season: SeasonUi): List<EpisodeUi> = season.episodes

    fun openEpisodeDetail(episode: EpisodeUi, season: SeasonUi) {
        openEpisode = season to episode
    }

    /** Cierra el detalle de arriba: episodio, luego película o serie. False si no había ninguno. */
    fun closeDetail(): Boolean {
        // The episode detail sits on top of a series, so it closes first.
        when {
            openEpisode != null -> openEpisode = null
            openMovie != null -> openMovie = null
            openSeries != null -> openSeries = null
            else -> return false
        }
        return true
    }

    // ----------------- Deportes -----------------

    /** Primer canal de la liga (categoría en vivo), o null si no tiene. */
    fun firstLiveEventOf(categoryId: String): ContentItem? = liveByCategory[categoryId]?.firstOrNull()

    fun changeSportsPreview(item: ContentItem) {
        sportsPreview = item
    }

    fun openSportsLeague(category: Category) {
        // Resets focus, clears the preview and loads the league's channels as a category.
        sportsLeagueId = category.id
        sportsLeagueName = category.name
        sportsLeagueFocusIndex = 0
        sportsPreview = null
        selectCategory(category.id)
    }

    fun closeSportsLeague() {
        // Clears only the id; the league name, preview and items stay.
        sportsLeagueId = null
    }

    companion object {
        const val ALL_ID = "__all__"
        private val CATALOG_KEYS = listOf("live", "movies", "series")
        /**
         * Maps a catalog section key to the ContentItem kind that buildPlaybackUrl switches on.
         */
        private val KIND_OF_SECTION = mapOf("live" to "live", "movies" to "movie", "series" to "series")
        /**
         * Home, guide and sports all map to "live".
         */
        private fun catalogKey(sectionKey: String) = if (sectionKey in CATALOG_KEYS) sectionKey else "live"
    }
}
