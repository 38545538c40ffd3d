package com.elvania.iptv.data.model

/** Sección de la app (home, live, guide, sports, movies, series) con el título del sidebar. */
data class Section(val key: String, val title: String)

data class Category(val id: String, val name: String)

data class LoginData(val server: String, val username: String, val password: String)

/** Canal, película o serie del catálogo; kind es "live", "movie" o "series". */
data class ContentItem(
    val id: String,
    val name: String,
    val posterUrl: String?,
    val kind: String,
    val streamId: String,
    val categoryId: String = "",
    val extension: String? = null,
    val addedAt: Long = 0L,
    val epgChannelId: String? = null,
    val num: Int = 0,
    val tmdbId: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
)

/** Programa de la EPG; las horas van en segundos epoch. */
data class EpgProgram(
    val title: String,
    val description: String,
    val startEpoch: Long,
    val stopEpoch: Long,
    val startText: String,
    val stopText: String,
) {
    val isNow: Boolean get() = System.currentTimeMillis() / 1000 in startEpoch until stopEpoch
}

data class EpisodeUi(
    val id: String,
    val name: String,
    val episodeNum: Int,
    val extension: String,
    val plot: String,
    val durationSecs: Int,
    val imageUrl: String?,
)

data class SeasonUi(val number: Int, val name: String, val episodeCount: Int, val episodes: List<EpisodeUi>)

/** Posición y duración guardadas, en milisegundos. */
data class ProgressEntry(val position: Long, val duration: Long)

/** Lo que muestra el reproductor a pantalla completa. */
data class PlaybackRequest(
    val contentId: String,
    val url: String,
    val title: String,
    val subtitle: String = "",
    val startPositionMs: Long = 0L,
    val isFromGuide: Boolean = false,
    val channel: ContentItem? = null,
)

data class BannerUi(val title: String, val imageUrl: String?)
