/*
 * A copy button: a click puts the text on the clipboard through LocalClipboardManager and reports
 * it in the console's snackbar. Without a provider, LocalWiretapSnackbar yields a default
 * SnackbarHostState, and a message appears only if some SnackbarHost displays that same state.
 */
package dev.galtenex.wiretap.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.launch

/** The console's snackbar, which copy and share actions report in. */
val LocalWiretapSnackbar = staticCompositionLocalOf { SnackbarHostState() }

/** Copies [text] to the clipboard, then shows [copiedMessage] in the console's snackbar. */
@Suppress("DEPRECATION") // LocalClipboard's ClipEntry has no common plain-text constructor yet.
@Composable
fun CopyIconButton(
    text: String,
    modifier: Modifier = Modifier,
    description: String = "Copy",
    tint: Color = LocalContentColor.current,
    copiedMessage: String = "Copied to clipboard",
) {
    val clipboard = LocalClipboardManager.current
    val snackbar = LocalWiretapSnackbar.current
    val scope = rememberCoroutineScope()
    // showSnackbar suspends until the message is dismissed, so it runs in a coroutine from the
    // remembered scope rather than in the click handler. That scope is cancelled when the button
    // leaves composition.
    IconButton(
        modifier = modifier,
        onClick = {
            clipboard.setText(AnnotatedString(text))
            scope.launch { snackbar.showSnackbar(copiedMessage) }
        },
    ) {
        Icon(Icons.Default.ContentCopy, contentDescription = description, tint = tint)
    }
}
