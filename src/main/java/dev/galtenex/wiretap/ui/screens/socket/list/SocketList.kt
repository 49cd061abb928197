/*
 * Lists WebSocket connections for the tab screen. The view model only exposes the repository's
 * connection flow and its clear call, and SocketList filters the rows by URL, ignoring case.
 */
package dev.galtenex.wiretap.ui.screens.socket.list

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import dev.galtenex.wiretap.data.SocketRepository
import dev.galtenex.wiretap.domain.model.SocketConnection
import dev.galtenex.wiretap.ui.common.ConnectionRow
import dev.galtenex.wiretap.ui.common.NoSearchResults

class SocketListViewModel(private val repository: SocketRepository) : ViewModel() {
    val connections = repository.connections

    fun clearLogs() = repository.clear()
}

@Composable
fun SocketList(
    modifier: Modifier,
    connections: List<SocketConnection>,
    searchQuery: String,
    onClearSearch: () -> Unit,
    onConnectionClick: (SocketConnection) -> Unit,
) {
    // An empty query keeps every connection, since any URL contains "".
    val shown = connections.filter { it.url.contains(searchQuery, true) }
    // The no-results view needs an active search; with no search, an empty list draws an empty
    // LazyColumn.
    if (shown.isEmpty() && searchQuery.isNotEmpty()) return NoSearchResults(onClearSearch, modifier)
    LazyColumn(modifier) {
        items(shown) { ConnectionRow(it.url, it.openedAt, it.isOpen) { onConnectionClick(it) } }
    }
}
