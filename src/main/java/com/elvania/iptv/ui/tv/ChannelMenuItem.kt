package com.elvania.iptv.ui.tv

/** Botones de los controles del reproductor, en su orden en pantalla. */
enum class ChannelMenuItem(val label: String) {
    PREVIOUS("Anterior"),
    PLAY_PAUSE("Reproducir / Pausa"),
    NEXT("Siguiente"),
    AUDIO("Audio"),
    SUBTITLES("Subtítulos"),
    CLOSE("Cerrar"),
}
