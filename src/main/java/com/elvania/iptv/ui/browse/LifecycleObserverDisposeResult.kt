/*
 * Undoes a lifecycle subscription when a Compose disposable effect leaves composition, by
 * detaching the held observer from the owner's lifecycle.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposeResult(
    private val lifecycleOwner: LifecycleOwner,
    private val lifecycleObserver: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }
}
