/*
 * Lists the recorded SSE connections, narrowed by a URL search. The view model combines the
 * repository's connection flow with its own query, keeps the connections whose URL contains the
 * query ignoring case, and wraps them in PagingData cached in viewModelScope. The composable
 * collects that flow as lazy paging items. The searchQuery parameter only decides whether to show
 * the no-results view, so callers must give updateSearchQuery the same text to keep the list and
 * that check in step.
 */
package dev.galtenex.wiretap.ui.screens.sse.list

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.collectAsLazyPagingItems
import dev.galtenex.wiretap.data.SseRepository
import dev.galtenex.wiretap.domain.model.SseConnection
import dev.galtenex.wiretap.ui.common.ConnectionRow
import dev.galtenex.wiretap.ui.common.NoSearchResults
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

class SseLogListViewModel(private val repository: SseRepository) : ViewModel() {
    /**
     * Empty at first, and every URL contains the empty string, so nothing is filtered out.
     */
    private val query = MutableStateFlow("")
    // Cached, so the tab's count and the list share one collection.
    val sseLogs: Flow<PagingData<SseConnection>> = combine(repository.connections, query) { list, q ->
        PagingData.from(list.filter { it.url.contains(q, true) })
    }.cachedIn(viewModelScope)

    fun updateSearchQuery(value: String) {
        query.value = value
    }

    fun clearLogs() = repository.clear()
}

@Composable
fun SseLogList(
    modifier: Modifier,
    viewModel: SseLogListViewModel,
    searchQuery: String,
    onClearSearch: () -> Unit,
    onConnectionClick: (SseConnection) -> Unit,
) {
    val connections = viewModel.sseLogs.collectAsLazyPagingItems()
    // The no-results view appears only for an empty result under a non-empty query; with no query,
    // an empty list still draws.
    if (connections.itemCount == 0 && searchQuery.isNotEmpty()) return NoSearchResults(onClearSearch, modifier)
    LazyColumn(modifier) {
        items(connections.itemCount) { i ->
            connections[i]?.let { ConnectionRow(it.url, it.openedAt, it.isOpen) { onConnectionClick(it) } }
        }
    }
}
