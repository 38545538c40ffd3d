/*
 * Starts the app and picks its layout. It first points BrandClient at the configured endpoint,
 * applies the cached brand, and refreshes the brand in the background. On a fresh launch it
 * re-syncs the catalog when nothing is stored or the last sync is older than SYNC_MAX_AGE_MS, then
 * selects the starting section. The Compose tree builds a dark Material scheme from BrandState
 * colors. It hands the shared BrowseViewModel to AppRoot, which chooses between the full-screen
 * player and the TV or mobile browse screen.
 */
package com.elvania.iptv

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope
import com.elvania.iptv.data.remote.BrandClient
import com.elvania.iptv.ui.browse.BrowseScreenMobile
import com.elvania.iptv.ui.browse.BrowseScreenTv
import com.elvania.iptv.ui.browse.BrowseViewModel
import com.elvania.iptv.ui.browse.ExitConfirmDialog
import com.elvania.iptv.ui.browse.FullScreenPlayer
import com.elvania.iptv.ui.theme.BrandManager
import com.elvania.iptv.ui.theme.BrandState
import kotlinx.coroutines.launch

/** Catálogo más viejo que esto se vuelve a sincronizar al arrancar. */
private const val SYNC_MAX_AGE_MS = 12 * 60 * 60 * 1000L

class MainActivity : ComponentActivity() {
    /**
     * viewModels() scopes the view model to this activity, so it and its state outlive recreations
     * such as a rotation.
     */
    private val viewModel: BrowseViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before any brand request goes out, because BrandClient.fetchRaw reads endpoint
        // on each call and it starts empty.
        BrandClient.endpoint = getString(R.string.brand_endpoint)
        BrandManager.applyCached(this)
        // lifecycleScope cancels this refresh if the activity is destroyed before it finishes.
        lifecycleScope.launch { BrandManager.refresh(applicationContext) }

        // Only the TELEVISION UI mode type gets the D-pad layout; every other mode type gets the
        // mobile layout.
        val isTv = (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
            Configuration.UI_MODE_TYPE_TELEVISION
        // Skipped when the activity is recreated with saved state, such as after a rotation, where
        // the view model from viewModels() has survived.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                val repository = viewModel.repository
                val sections = viewModel.catalogSections
                // Example: with data present and the last sync 13 hours ago, 46,800,000 ms exceeds
                // 43,200,000 ms, so sync runs; 11 hours ago it is skipped.
                if (!repository.hasAnyData(sections) ||
                    System.currentTimeMillis() - repository.getLastSyncTime() > SYNC_MAX_AGE_MS
                ) {
                    repository.sync(viewModel.login, sections)
                }
                // Runs only after sync returns, because this coroutine awaits it. TV opens the
                // first section; mobile opens the section whose key is "live".
                viewModel.selectSection(if (isTv) 0 else viewModel.sections.indexOfFirst { it.key == "live" })
            }
        }
        setContent {
            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = BrandState.primary,
                    onPrimary = Color.White,
                    background = BrandState.background,
                    onBackground = BrandState.text,
                    surface = BrandState.surface,
                    onSurface = BrandState.text,
                    surfaceVariant = BrandState.surfaceLight,
                    onSurfaceVariant = BrandState.textSecondary,
                ),
            ) {
                Surface(color = MaterialTheme.colorScheme.background) { AppRoot(viewModel, isTv) }
            }
        }
    }
}

/** El reproductor a pantalla completa mientras haya una PlaybackRequest; si no, la pantalla de TV o la de móvil. */
@Composable
private fun AppRoot(viewModel: BrowseViewModel, isTv: Boolean) {
    // Kept in remember, so the flag is lost whenever AppRoot leaves composition. Both browse
    // screens raise it through their onExit callback.
    var showExit by remember { mutableStateOf(false) }
    val playback = viewModel.playback
    when {
        // A non-null playback replaces the browse screens entirely, so they leave composition
        // while the player is shown.
        playback != null -> FullScreenPlayer(viewModel, playback)
        isTv -> BrowseScreenTv(viewModel) { showExit = true }
        else -> BrowseScreenMobile(viewModel) { showExit = true }
    }
    // Drawn on top of whichever branch is shown; the lambda it receives only clears the flag.
    if (showExit) ExitConfirmDialog { showExit = false }
}
