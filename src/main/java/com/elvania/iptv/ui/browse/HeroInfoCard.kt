/*
 * Draws a title's hero panel: a backdrop image blended into the dark background with gradients,
 * plus the title's details as text. HeroInfoCard reads the available width through
 * BoxWithConstraints and picks one of two layouts. Narrow screens stack the image above scrolling
 * text. Wide screens pin the image to the right, stack gradient boxes over it, and put the text on
 * the left. Both layouts hand the text to HeroInfoText, which drops any row whose field is blank
 * and uses formatDurationMinutes for the running time. Inside a Box, later children draw on top,
 * so the order of the children sets what covers what.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.elvania.iptv.ui.theme.BgDark
import com.elvania.iptv.ui.theme.TextPrimary
import com.elvania.iptv.ui.theme.TextSecondary

/**
 * Panel de info (fondo degradado + todo el texto). En pantallas angostas el
 * texto va debajo de la imagen en un Column deslizante, para que nada quede
 * sobre la imagen.
 */
@Composable
fun HeroInfoCard(
    title: String,
    plot: String,
    cast: String,
    director: String,
    genre: String,
    year: String,
    durationMinutes: Int,
    backdropUrl: String?,
    modifier: Modifier = Modifier,
    /**
     * Cantidad máxima de líneas de la sinopsis.
     */
    plotMaxLines: Int = 3,
    /**
     * Cuando es true, la imagen ocupa ~80% del ancho y el gradiente
     * inferior es más largo.
     */
    bleedToTop: Boolean = false,
) {
    // BgDark is painted behind every layer, so gradients that fade to BgDark merge seamlessly with
    // the panel edges. maxWidth inside this scope comes from the incoming constraints.
    BoxWithConstraints(modifier.background(BgDark)) {
        // The threshold is strict: a 400dp-wide panel takes the stacked layout, and one of exactly
        // 500dp takes the side-by-side layout.
        val compact = maxWidth < 500.dp

        if (compact) {
            // Scrolling lets a long plot or many rows push below the fold instead of being clipped
            // under the 180dp image.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            ) {
                // A null or blank URL skips the whole image block, so the text starts at the top
                // with no empty placeholder space.
                if (!backdropUrl.isNullOrBlank()) {
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(180.dp),
                    ) {
                        AsyncImage(
                            model = backdropUrl,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                        // This box is declared after the image, so it draws over the image's
                        // bottom 60dp. It fades from transparent to BgDark, blending the image
                        // into the text area below.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(60.dp)
                                .align(Alignment.BottomCenter)
                                .background(
                                    Brush.verticalGradient(
                                        listOf(BgDark.copy(alpha = 0f), BgDark),
                                    ),
                                ),
                        )
                    }
                }
                // bleedToTop has no effect in this layout; only plotMaxLines and the text fields
                // are passed through.
                HeroInfoText(
                    title = title,
                    plot = plot,
                    cast = cast,
                    director = director,
                    genre = genre,
                    year = year,
                    durationMinutes = durationMinutes,
                    plotMaxLines = plotMaxLines,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp),
                )
            }
        } else {
            // Backdrop a la derecha con gradiente horizontal a la izquierda
            if (!backdropUrl.isNullOrBlank()) {
                // Bleed-to-top: imagen mas ancha
                AsyncImage(
                    model = backdropUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .fillMaxHeight()
                        .fillMaxWidth(if (bleedToTop) 0.80f else 0.62f),
                    alignment = Alignment.TopEnd,
                    contentScale = ContentScale.Crop,
                )
            }
            // BgDark se mantiene hasta el 42% para que el texto se lea bien,
            // y a la derecha deja transparecer la foto.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            0.0f to BgDark,
                            0.42f to BgDark,
                            1.0f to BgDark.copy(alpha = 0.0f),
                        ),
                    ),
            )
            // Con bleedToTop, gradiente alto desde abajo; si no, uno corto arriba.
            if (bleedToTop) {
                // The tall fade covers the bottom 45% of the panel and reaches full BgDark at the
                // bottom edge, so the wider image dissolves into whatever sits below the card.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.45f)
                        .align(Alignment.BottomCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(BgDark.copy(alpha = 0f), BgDark),
                            ),
                        ),
                )
            } else {
                // This short band runs from opaque BgDark at the top edge to transparent at 70dp,
                // softening the image's top edge.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(70.dp)
                        .align(Alignment.TopCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(BgDark, BgDark.copy(alpha = 0f)),
                            ),
                        ),
                )
            }
            // The text is declared last, so it draws above the image and every gradient. It takes
            // 60% of the width, and the 24dp padding is applied inside that width.
            HeroInfoText(
                title = title,
                plot = plot,
                cast = cast,
                director = director,
                genre = genre,
                year = year,
                durationMinutes = durationMinutes,
                plotMaxLines = plotMaxLines,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxWidth(0.6f)
                    .padding(24.dp),
            )
        }
    }
}

/**
 * Shows the title, an optional meta line, cast, director and plot in that order. Blank strings
 * hide their row, and spacers are emitted only alongside visible content.
 */
@Composable
private fun HeroInfoText(
    title: String,
    plot: String,
    cast: String,
    director: String,
    genre: String,
    year: String,
    durationMinutes: Int,
    plotMaxLines: Int,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        // The title wraps to at most two lines, then ends with an ellipsis.
        Text(
            text = title,
            color = TextPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        Spacer(Modifier.height(6.dp))

        // The order is fixed as year, duration, genre. For example, "2019", 135 and "Drama" give
        // "2019  ·  2h 15m  ·  Drama", and a blank year with 45 gives "45m  ·  Drama".
        val meta = buildList {
            if (year.isNotBlank()) add(year)
            // A duration of zero or less is treated as unknown and left out.
            if (durationMinutes > 0) add(formatDurationMinutes(durationMinutes))
            if (genre.isNotBlank()) add(genre)
        }
        // The spacer sits inside this check so a missing meta line leaves no extra gap.
        if (meta.isNotEmpty()) {
            Text(
                text = meta.joinToString("  ·  "),
                color = TextSecondary,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(6.dp))
        }
        if (cast.isNotBlank()) {
            // Cast and director are each clipped to one line, so long credit lists never push the
            // plot down.
            Text(
                text = "Reparto: $cast",
                color = TextSecondary,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        if (director.isNotBlank()) {
            Text(
                text = "Director: $director",
                color = TextSecondary,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // The 8dp spacer is tied to the plot, so a blank plot leaves no trailing gap.
        if (plot.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            // The line cap comes from the caller and defaults to 3. Overflow ends with an
            // ellipsis.
            Text(
                text = plot,
                color = TextPrimary.copy(alpha = 0.85f),
                fontSize = 13.sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = plotMaxLines,
            )
        }
    }
}

/**
 * Integer division splits the minutes into hours and a remainder, and the hours part appears only
 * when it is at least 1. For example, 135 gives "2h 15m", 45 gives "45m", 120 gives "2h 0m", and 0
 * gives "0m".
 */
fun formatDurationMinutes(totalMinutes: Int): String {
    val h = totalMinutes / 60
    val m = totalMinutes % 60
    return buildString {
        if (h > 0) append("${h}h ")
        append("${m}m")
    }
}
