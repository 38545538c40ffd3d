/*
 * Maps app sections to the provider's API names and fetches catalog data through XtreamClient on
 * Dispatchers.IO. loadCategories reads the whole category list into memory and reports the outcome
 * as a CatalogResult. syncSectionItems instead streams the item array with JsonReader, passes each
 * usable object to a callback, and throws on failure. Both functions refuse any section other than
 * live, movies and series.
 */
package com.elvania.iptv.data.remote

import android.util.JsonReader
import android.util.JsonToken
import com.elvania.iptv.data.model.Category
import com.elvania.iptv.data.model.LoginData
import com.elvania.iptv.data.model.Section
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** Categorías e ítems de las secciones de catálogo (live, movies, series) del player API. */
object CatalogClient {
    /**
     * Any other key maps to null, which loadCategories turns into an Error and syncSectionItems
     * into a thrown exception.
     */
    private fun apiName(section: Section): String? = when (section.key) {
        "live" -> "live"
        "movies" -> "vod"
        "series" -> "series"
        else -> null
    }

    /** Las categorías de la sección, con la entrada "__all__" primero. */
    suspend fun loadCategories(login: LoginData, section: Section): CatalogResult<List<Category>> = withContext(Dispatchers.IO) {
        val name = apiName(section) ?: return@withContext CatalogResult.Error("Sección sin catálogo: ${section.key}")
        try {
            // Example: movies becomes action get_vod_categories. A non-200 reply or malformed JSON
            // throws and is caught below.
            val arr = JSONArray(XtreamClient.getText(XtreamClient.apiUrl(login, "get_${name}_categories")))
            val categories = (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                // category_id is required, so one entry without it throws and fails the whole
                // list; a missing name becomes an empty string.
                Category(o.getString("category_id"), o.optString("category_name"))
            }
            CatalogResult.Success(listOf(Category("__all__", "Todos")) + categories)
        } catch (e: Exception) {
            CatalogResult.Error(e.message ?: e.toString())
        }
    }

    /** Lee la lista de ítems de la sección sin cargarla entera y llama a onChunk por cada ítem; lanza si falla. */
    suspend fun syncSectionItems(
        credentials: LoginData,
        section: Section,
        normalizedServer: String,
        onChunk: suspend (
            id: String, categoryId: String, name: String, image: String?, extension: String?, addedAt: Long,
            epgChannelId: String?, num: Int, tmdbId: String?, plot: String?, cast: String?, director: String?,
            genre: String?, releaseDate: String?,
        ) -> Unit,
    ) = withContext(Dispatchers.IO) {
        // Example actions: live becomes get_live_streams, movies get_vod_streams, series
        // get_series.
        val action = when (val name = apiName(section)) {
            null -> throw IllegalArgumentException("Sección sin catálogo: ${section.key}")
            "vod" -> "get_vod_streams"
            "series" -> "get_series"
            else -> "get_${name}_streams"
        }
        // The server comes from normalizedServer rather than credentials.server. apiUrl normalizes
        // it again, which leaves an already normalized URL unchanged.
        val conn = XtreamClient.open(XtreamClient.apiUrl(credentials.copy(server = normalizedServer), action))
        try {
            // Reads the reply token by token, so only the current object is held in memory rather
            // than the whole array.
            val reader = JsonReader(conn.inputStream.reader(Charsets.UTF_8))
            reader.beginArray()
            while (reader.hasNext()) {
                val f = HashMap<String, String>()
                reader.beginObject()
                while (reader.hasNext()) {
                    val key = reader.nextName()
                    when (reader.peek()) {
                        // Numbers are kept as their text. Nested objects and arrays, booleans and
                        // nulls are skipped, so such fields never reach onChunk.
                        JsonToken.STRING, JsonToken.NUMBER -> f[key] = reader.nextString()
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // Live and movie objects carry stream_id, series objects carry series_id; an
                // object with neither is dropped without error.
                val id = f["stream_id"] ?: f["series_id"]
                if (id != null) {
                    // Blank image and EPG ids become null. An added (or last_modified) value or
                    // num that does not parse becomes 0.
                    onChunk(
                        id, f["category_id"].orEmpty(), f["name"].orEmpty(),
                        (f["stream_icon"] ?: f["cover"])?.ifBlank { null }, f["container_extension"],
                        (f["added"] ?: f["last_modified"])?.toLongOrNull() ?: 0L,
                        f["epg_channel_id"]?.ifBlank { null }, f["num"]?.toIntOrNull() ?: 0, f["tmdb"],
                        f["plot"], f["cast"], f["director"], f["genre"], f["releaseDate"],
                    )
                }
            }
            reader.endArray()
            reader.close()
        } finally {
            // Runs on success and on failure; an exception still propagates to the caller
            // afterwards.
            conn.disconnect()
        }
    }
}
