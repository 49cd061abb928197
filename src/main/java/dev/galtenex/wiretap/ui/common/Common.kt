/*
 * Shared console UI: a width breakpoint and a composition local that tells screens whether they
 * are wide, and a detail top bar whose back button pops through the provided navigator. It also
 * has a confirmation dialog for clearing logs, an empty-search placeholder, and a connection row
 * used by the WebSocket and SSE lists.
 */
package dev.galtenex.wiretap.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.galtenex.wiretap.helper.util.formatTime
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator

/** At this width or more, a detail shows beside its list and the home tabs sit in a rail. */
val WIDE_SCREEN_BREAKPOINT = 840.dp

/**
 * Defaults to false, so a screen reads as narrow unless an ancestor provides a value.
 * compositionLocalOf recomposes only the readers when the provided value changes.
 */
val LocalWideScreen = compositionLocalOf { false }

/** A detail screen's bar: back, a title and the screen's [actions]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DetailTopBar(title: String, actions: @Composable RowScope.() -> Unit) {
    // Needs LocalWiretapNavigator provided above it, or this read throws.
    val navigator = LocalWiretapNavigator.current
    TopAppBar(
        title = { Text(title) },
        navigationIcon = { IconButton(onClick = navigator::pop, content = WiretapTopBarSingletons.backIcon) },
        actions = actions,
    )
}

@Composable
fun ClearLogsConfirmationDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Both buttons and a tap outside only call back. The dialog removes nothing itself and stays
    // up until the caller stops composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Clear logs?") },
        text = { Text("Everything recorded here is removed.") },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Clear") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** Shown in place of a list when a search matches nothing. */
@Composable
fun NoSearchResults(onClearSearch: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("No matches", style = MaterialTheme.typography.bodyLarge)
        // The button only reports the request; the caller must clear its own query.
        TextButton(onClick = onClearSearch) { Text("Clear search") }
    }
}

/** One WebSocket or SSE connection in its tab's list. */
@Composable
fun ConnectionRow(url: String, openedAt: Long, isOpen: Boolean, onClick: () -> Unit) {
    // The whole row is clickable. An open connection is labelled in the primary color and a closed
    // one in the outline color.
    ListItem(
        modifier = Modifier.clickable(onClick = onClick),
        headlineContent = { Text(url) },
        supportingContent = { Text(formatTime(openedAt)) },
        trailingContent = {
            Text(
                if (isOpen) "Open" else "Closed",
                color = if (isOpen) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
            )
        },
    )
}
