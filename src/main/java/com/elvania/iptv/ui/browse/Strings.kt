package com.elvania.iptv.ui.browse

/** Textos de diálogos de la interfaz. */
object Strings {
    const val dialogExitTitle = "Salir"
    const val dialogExitMessage = "¿Quieres salir de la aplicación?"
    const val dialogExit = "Salir"
    const val dialogCancel = "Cancelar"
}
