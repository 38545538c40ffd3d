/*
 * The getter values read BrandState on every access, so they follow brand changes. AccentOrange
 * and ErrorRed are fixed.
 */
package com.elvania.iptv.ui.theme

import androidx.compose.ui.graphics.Color

val BgDark: Color get() = BrandState.background
val BgSurface: Color get() = BrandState.surface
val BgSurfaceLight: Color get() = BrandState.surfaceLight
val PrimaryBlue: Color get() = BrandState.primary
val AccentOrange: Color = Color(0xFFFF6C2D)
val AccentBlue: Color get() = PrimaryBlue // alias del color primario
val TextPrimary: Color get() = BrandState.text
val TextSecondary: Color get() = BrandState.textSecondary
val ErrorRed: Color = Color(0xFFE0473F)
