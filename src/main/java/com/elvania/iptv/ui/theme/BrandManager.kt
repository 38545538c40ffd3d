/*
 * Loads a JSON object of colour strings into BrandState. applyCached restores the JSON saved in
 * private shared preferences. refresh fetches new JSON from BrandClient and saves it only when
 * apply succeeds. apply returns false only when the text is not a JSON object, so such a reply
 * never replaces the saved copy.
 */
package com.elvania.iptv.ui.theme

import android.content.Context

import androidx.compose.ui.graphics.Color

import com.elvania.iptv.data.remote.BrandClient

import org.json.JSONObject

/**
 * Aplica la marca guardada en caché y la actualiza desde el endpoint remoto.
 * Si la descarga no devuelve nada, se conserva el último tema guardado.
 */
object BrandManager {
    private const val PREFS = "brand_prefs"
    private const val KEY_JSON = "last_json"

    fun applyCached(context: Context) {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        sp.getString(KEY_JSON, null)?.let { apply(it) }
    }

    suspend fun refresh(context: Context) {
        // A null fetch leaves both the current palette and the saved JSON as they are.
        val raw = BrandClient.fetchRaw() ?: return
        if (apply(raw)) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_JSON, raw).apply()
        }
    }

    private fun apply(raw: String): Boolean {
        return try {
            val obj = JSONObject(raw)
            // Keys that are absent, blank or not parseable as colours are skipped, and BrandState
            // keeps its old value for them. For example, {"primary":"#FF0000"} changes only
            // primary.
            obj.jsonColor("primary")?.let { BrandState.primary = it }
            obj.jsonColor("background")?.let { BrandState.background = it }
            obj.jsonColor("surface")?.let { BrandState.surface = it }
            obj.jsonColor("surface_light")?.let { BrandState.surfaceLight = it }
            obj.jsonColor("text")?.let { BrandState.text = it }
            obj.jsonColor("text_secondary")?.let { BrandState.textSecondary = it }
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun JSONObject.jsonColor(key: String): Color? =
        try {
            val s = optString(key)
            if (s.isBlank()) null else Color(android.graphics.Color.parseColor(s))
        } catch (_: IllegalArgumentException) {
            null
        }
}
