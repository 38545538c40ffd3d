package com.elvania.iptv.data.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Descarga el JSON de marca. */
object BrandClient {
    /** URL del endpoint de marca; la app la toma de sus ajustes al arrancar. */
    var endpoint: String = ""

    /** El JSON tal como llega, o null ante cualquier fallo. */
    suspend fun fetchRaw(): String? = withContext(Dispatchers.IO) {
        runCatching { XtreamClient.getText(endpoint) }.getOrNull()
    }
}
