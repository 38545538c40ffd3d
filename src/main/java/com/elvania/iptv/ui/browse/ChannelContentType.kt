package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.ContentItem

/** Tipo de contenido de cada fila: siempre null, tras leer el canal del índice. */
private class ChannelContentType(private val items: List<ContentItem>) : Function1<Int, Any?> {
    /**
     * An out-of-range index still throws here; every row shares content type null.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
