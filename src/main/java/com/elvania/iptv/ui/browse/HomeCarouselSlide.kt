package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.BannerUi
import com.elvania.iptv.data.model.ContentItem

/** Slide del carrusel de inicio: promoción de un contenido o banner manual. */
internal sealed class HomeCarouselSlide {
    /**
     * Data classes, so two slides with equal items or banners compare equal.
     */
    data class Promo(val item: ContentItem) : HomeCarouselSlide()
    data class Manual(val banner: BannerUi) : HomeCarouselSlide()
}
