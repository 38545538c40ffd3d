package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.ContentItem

/** Clave de cada fila: aplica key al índice y a su canal. */
private class ChannelKey(private val key: (Int, ContentItem) -> Any, private val items: List<ContentItem>) : Function1<Int, Any>  {
    /**
     * Throws for an index outside items; each key must be unique within the list.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
