/*
 * Renders the phone version of the guide from BrowseViewModel state. It shows a centered spinner
 * while items load, a centered message when there is one, and otherwise a scrolling channel list.
 * Each row is tappable and calls onChannelSelected. The row whose id matches the playing channel
 * is highlighted and expands its programme guide inline under the channel name. That guide reads
 * the channel's cached EPG entry and shows a small spinner, a no-data note, or up to five
 * programmes.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// =============================================================================
// GUÍA EN MÓVIL
//
// En móvil usamos una LazyColumn. Cada item incluye su EPG inline
// cuando está seleccionado — no hay panel flotante que tape el contenido.
// =============================================================================

@Composable
fun GuideScreenMobile(viewModel: BrowseViewModel) {
    // Box fills the screen so the spinner and the message can be centered with align.
    Box(modifier = Modifier.fillMaxSize()) {
        when {
            // Checked first, so any emptyMessage stays hidden while items are loading.
            viewModel.itemsLoading -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center)
            )
            // Any non-null message, even an empty one, replaces the whole list.
            viewModel.emptyMessage != null -> Text(
                text      = viewModel.emptyMessage ?: "",
                modifier  = Modifier.align(Alignment.Center).padding(16.dp),
                color     = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
            else -> {
                LazyColumn {
                    items(viewModel.items) { channel ->
                        val isSelected = channel.id == viewModel.playingChannel?.id
                        // Null when the cache has no entry for this channel. It is read for every
                        // row but only used by the selected one.
                        val programs   = viewModel.epgCache[channel.id]

                        // Because background and clickable come before padding, both the highlight
                        // and the tap target cover the padded area too.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    if (isSelected)
                                        MaterialTheme.colorScheme.surfaceVariant
                                    else Color.Transparent
                                )
                                .clickable { viewModel.onChannelSelected(channel) }
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                        ) {
                            // Nombre del canal
                            Text(
                                text       = channel.name,
                                fontSize   = 15.sp,
                                fontWeight = FontWeight.Medium
                            )

                            // EPG inline — solo en el canal seleccionado
                            // No hay overlay flotante, se despliega debajo del item
                            if (isSelected) {
                                Spacer(modifier = Modifier.height(6.dp))

                                when {
                                    // Loading wins over cached programmes, so old entries are not
                                    // shown while this channel's EPG is still loading.
                                    viewModel.isEpgLoading(channel.id) -> {
                                        CircularProgressIndicator(
                                            modifier    = Modifier.size(16.dp),
                                            strokeWidth = 2.dp
                                        )
                                    }
                                    // A missing cache entry and an empty list both produce the
                                    // same note.
                                    programs.isNullOrEmpty() -> {
                                        Text(
                                            text     = "Sin datos de programación.",
                                            color    = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                                            fontSize = 12.sp
                                        )
                                    }
                                    else -> {
                                        // Shows at most five entries, in cache order, and fewer if
                                        // the list is shorter.
                                        programs.take(5).forEach { p ->
                                            val prefix = if (p.isNow) "Ahora  ${p.startText} - ${p.stopText}" else p.startText
                                            Text(
                                                text     = "$prefix  ${p.title}",
                                                color    = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
                                                fontSize = 12.sp
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
