/*
 * Shows a confirmation dialog before leaving the app. Exit finishes the hosting Activity, while
 * Cancel or a dismiss request only calls onDismiss. Focus moves to the Exit button once, when the
 * dialog first enters composition.
 */
package com.elvania.iptv.ui.browse

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext

/**
 * Unwraps ContextWrapper layers through baseContext until an Activity turns up. It returns null if
 * the chain ends at a context that is not a wrapper, and then the Exit click does nothing.
 */
private fun Context.findActivity(): Activity? {
    var ctx = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

@Composable
internal fun ExitConfirmDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val exitFocusRequester = remember { FocusRequester() }
    // Runs once per dialog. runCatching absorbs the exception requestFocus throws if the requester
    // is not yet attached to the button.
    LaunchedEffect(Unit) { runCatching { exitFocusRequester.requestFocus() } }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(Strings.dialogExitTitle) },
        text = { Text(Strings.dialogExitMessage) },
        confirmButton = {
            TextButton(
                onClick = { context.findActivity()?.finish() },
                modifier = Modifier.focusRequester(exitFocusRequester),
            ) { Text(Strings.dialogExit) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(Strings.dialogCancel) } },
        containerColor = MaterialTheme.colorScheme.surface,
    )
}
