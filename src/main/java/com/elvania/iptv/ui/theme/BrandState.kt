package com.elvania.iptv.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * Paleta efectiva de la interfaz. Los valores por defecto se reemplazan
 * cuando BrandManager aplica una marca.
 */
object BrandState {
    /**
     * Compose state, so composables reading these colours recompose when a brand is applied.
     */
    var primary by mutableStateOf(Color(0xFF31A8FF)) // azul vibrante
    var background by mutableStateOf(Color(0xFF000000)) // fondo principal
    var surface by mutableStateOf(Color(0xFF121212)) // tarjetas / paneles
    var surfaceLight by mutableStateOf(Color(0xFF232323)) // hover / secundario
    var text by mutableStateOf(Color(0xFFF2F4F7)) // texto principal
    var textSecondary by mutableStateOf(Color(0xFF9EA8B4)) // texto secundario / grises azulados
}
