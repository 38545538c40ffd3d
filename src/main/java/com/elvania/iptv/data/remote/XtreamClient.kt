/*
 * Builds player_api.php URLs from login data and performs blocking GETs, then parses short EPG and
 * series info replies into UI models. open and getText are the shared transport: open rejects any
 * non-200 status, and getText reads the body and disconnects. The suspend functions run this
 * blocking work on Dispatchers.IO. HTTP and parsing failures are thrown to their callers.
 */
package com.elvania.iptv.data.remote

import android.util.Base64
import com.elvania.iptv.data.model.EpgProgram
import com.elvania.iptv.data.model.EpisodeUi
import com.elvania.iptv.data.model.LoginData
import com.elvania.iptv.data.model.SeasonUi
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Cliente del player API del proveedor (player_api.php, HTTP plano). */
object XtreamClient {
    /** Agrega "http://" si falta el esquema y quita las barras finales. */
    fun normalizeServerUrl(server: String): String {
        val s = server.trim()
        val withScheme = if (s.startsWith("http://") || s.startsWith("https://")) s else "http://$s"
        return withScheme.trimEnd('/')
    }

    /**
     * Username, password and parameter values are URL-encoded, while the action and parameter
     * names are appended as given. Example: username "a b" becomes username=a+b.
     */
    internal fun apiUrl(login: LoginData, action: String, vararg params: Pair<String, String>): String = buildString {
        append(normalizeServerUrl(login.server)).append("/player_api.php?username=").append(enc(login.username))
        append("&password=").append(enc(login.password)).append("&action=").append(action)
        params.forEach { (k, v) -> append('&').append(k).append('=').append(enc(v)) }
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /** GET que lanza IOException si la respuesta no es 200; quien llama cierra la conexión. */
    internal fun open(url: String): HttpURLConnection {
        val conn = URL(url).openConnection() as HttpURLConnection
        // Allows 10 s to connect and 20 s between reads; a timeout throws from responseCode or
        // from reading the stream.
        conn.connectTimeout = 10_000
        conn.readTimeout = 20_000
        // Reading responseCode sends the request and waits for the status line.
        if (conn.responseCode != HttpURLConnection.HTTP_OK) {
            conn.disconnect()
            throw IOException("HTTP ${conn.responseCode} en $url")
        }
        return conn
    }

    internal fun getText(url: String): String {
        val conn = open(url)
        try {
            // Holds the whole body in memory; Kotlin's bufferedReader decodes it as UTF-8 by
            // default.
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Disconnects even when reading throws.
            conn.disconnect()
        }
    }

    /** EPG corta de un stream: el programa actual y los siguientes. Título y descripción llegan en base64. */
    suspend fun shortEpg(login: LoginData, streamId: String, limit: Int = 8): List<EpgProgram> = withContext(Dispatchers.IO) {
        // A reply without epg_listings gives an empty list rather than an error.
        val listings = JSONObject(getText(apiUrl(login, "get_short_epg", "stream_id" to streamId, "limit" to "$limit")))
            .optJSONArray("epg_listings") ?: return@withContext emptyList()
        // Times are formatted as hours:minutes in the device's default time zone and locale.
        val clock = SimpleDateFormat("HH:mm", Locale.getDefault())
        (0 until listings.length()).map { i ->
            val o = listings.getJSONObject(i)
            // Timestamps are read as strings and then parsed, and a missing or non-numeric value
            // becomes 0.
            val start = o.optString("start_timestamp").toLongOrNull() ?: 0L
            val stop = o.optString("stop_timestamp").toLongOrNull() ?: 0L
            EpgProgram(
                title = base64Text(o.optString("title")),
                description = base64Text(o.optString("description")),
                startEpoch = start,
                stopEpoch = stop,
                startText = clock.format(Date(start * 1000)),
                stopText = clock.format(Date(stop * 1000)),
            )
        }
    }

    /**
     * If decoding throws, the raw string is used instead.
     */
    private fun base64Text(s: String): String =
        runCatching { String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8) }.getOrDefault(s)

    /** Temporadas de una serie con sus episodios, en orden de temporada. */
    suspend fun seriesInfo(login: LoginData, seriesId: String): List<SeasonUi> = withContext(Dispatchers.IO) {
        val json = JSONObject(getText(apiUrl(login, "get_series_info", "series_id" to seriesId)))
        val episodes = json.optJSONObject("episodes") ?: return@withContext emptyList()
        val seasons = json.optJSONArray("seasons")
        // Season keys are parsed as integers and sorted numerically, so "10" comes after "2";
        // non-numeric keys are dropped.
        episodes.keys().asSequence().mapNotNull { it.toIntOrNull() }.sorted().map { number ->
            val list = episodes.getJSONArray(number.toString())
            val eps = (0 until list.length()).map { i ->
                val e = list.getJSONObject(i)
                val info = e.optJSONObject("info")
                EpisodeUi(
                    id = e.optString("id"),
                    name = e.optString("title"),
                    episodeNum = e.optInt("episode_num"),
                    extension = e.optString("container_extension").ifBlank { "mp4" },
                    plot = info?.optString("plot").orEmpty(),
                    durationSecs = info?.optInt("duration_secs") ?: 0,
                    imageUrl = info?.optString("movie_image")?.ifBlank { null },
                )
            }
            // The name comes from the seasons entry with the same season_number. The !! is only
            // reached when seasons is non-null, because the range is empty otherwise.
            val name = (0 until (seasons?.length() ?: 0)).map { seasons!!.getJSONObject(it) }
                .firstOrNull { it.optInt("season_number") == number }?.optString("name")
            // A missing or blank name becomes "Temporada N". episodeCount is the number of
            // episodes parsed, not a count read from the reply.
            SeasonUi(number, name?.ifBlank { null } ?: "Temporada $number", eps.size, eps)
        }.toList()
    }
}
