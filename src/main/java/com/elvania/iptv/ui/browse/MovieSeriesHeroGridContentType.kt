/*
 * Supplies the content type for hero grid items: null for every index, once items[index] has been
 * read.
 */
package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.ContentItem

internal class MovieSeriesHeroGridContentType(
    private val items: List<ContentItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
