/*
 * Lists captured HTTP requests with search, a method and status filter sheet, and an empty state
 * that explains why nothing is shown. HttpLogListViewModel combines the repository's log flow with
 * its own filter and query flows through visibleLogs, so a change to any of the three recomputes
 * the list; both derived flows start eagerly in viewModelScope. HttpLogList picks rows, a
 * no-results view or an empty message from logs, hasLogs and the filter and query it is passed,
 * while the filter sheet edits the view model's filter by writing copies.
 */
package dev.galtenex.wiretap.ui.screens.http.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import dev.galtenex.wiretap.data.HttpLogRepository
import dev.galtenex.wiretap.domain.model.HttpFilter
import dev.galtenex.wiretap.domain.model.HttpLog
import dev.galtenex.wiretap.helper.util.formatTime
import dev.galtenex.wiretap.helper.util.highlightText
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator
import dev.galtenex.wiretap.ui.common.NoSearchResults
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Holds search and filter state for the HTTP list and derives what the list shows from them and
 * the repository.
 */
class HttpLogListViewModel(private val repository: HttpLogRepository) : ViewModel() {
    /**
     * Private, so the query only changes through updateSearchQuery.
     */
    private val searchQuery = MutableStateFlow("")
    private val _filter = MutableStateFlow(HttpFilter())
    val filter: StateFlow<HttpFilter> = _filter

    /**
     * Started eagerly with an initial value read from the repository right now, so the first frame
     * already knows whether any log exists before the mapped flow emits.
     */
    val hasLogs: StateFlow<Boolean> = repository.logs.map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, repository.logs.value.isNotEmpty())

    /** The logs the list shows: filtered and searched, newest first. */
    val logs: StateFlow<List<HttpLog>> = combine(repository.logs, _filter, searchQuery, ::visibleLogs)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Setting the same string again triggers no recompute, since a StateFlow drops a value equal
     * to the current one.
     */
    fun updateSearchQuery(query: String) {
        searchQuery.value = query
    }

    /**
     * The filter is replaced whole; the sheet builds each new value with copy, and an equal filter
     * again causes no recompute.
     */
    fun setFilter(filter: HttpFilter) {
        _filter.value = filter
    }

    /**
     * Clears the repository; logs and hasLogs follow through their flows.
     */
    fun clearLogs() = repository.clear()
}

/**
 * Keeps logs the filter accepts whose URL or method contains the query, ignoring case; an empty
 * query matches every log, because any string contains "". Example: query "po" keeps both a GET to
 * /report (through the URL) and a POST to /a (through the method). asReversed then gives a
 * reversed view of the kept list.
 */
internal fun visibleLogs(logs: List<HttpLog>, filter: HttpFilter, query: String): List<HttpLog> =
    logs.filter { log ->
        filter.matches(log) && (log.url.contains(query, ignoreCase = true) || log.method.contains(query, ignoreCase = true))
    }.asReversed()

/**
 * A null responseCode reads "Pending" and a null duration "—"; the detail screen uses the same two
 * texts.
 */
internal val HttpLog.statusText get() = responseCode?.toString() ?: "Pending"
internal val HttpLog.durationText get() = durationMs?.let { "$it ms" } ?: "—"

/**
 * The rows come from the view model, while filter and searchQuery only choose the empty message
 * and the highlight, so callers must pass the same values they set on the view model.
 */
@Composable
fun HttpLogList(
    httpListViewModel: HttpLogListViewModel,
    filter: HttpFilter,
    searchQuery: String,
    onClearSearchState: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val logs by httpListViewModel.logs.collectAsStateWithLifecycle()
    val hasLogs by httpListViewModel.hasLogs.collectAsStateWithLifecycle()
    val navigator = LocalWiretapNavigator.current

    when {
        // Rows are keyed by log id, so each row's state stays with its log when the order shifts.
        logs.isNotEmpty() -> LazyColumn(modifier) {
            items(logs, key = { it.id }) { log ->
                ListItem(
                    modifier = Modifier.clickable { navigator.pushDetailPane(WiretapScreen.HttpDetailScreen(log.id)) },
                    leadingContent = { Text(log.method, Modifier.widthIn(min = 72.dp), fontWeight = FontWeight.Bold) },
                    headlineContent = { Text(highlightText(log.url, searchQuery), maxLines = 2) },
                    supportingContent = { Text("${formatTime(log.timestamp)} · ${log.durationText}") },
                    trailingContent = { Text(log.statusText) },
                )
            }
        }
        // Order matters: rows win when any are left; the no-results view needs both stored logs
        // and an active search; everything else falls to the plain message.
        hasLogs && searchQuery.isNotEmpty() -> NoSearchResults(onClearSearchState, modifier)
        else -> Box(modifier, Alignment.Center) {
            // Example: five stored logs, an empty query, and a GET chip on while all five are POST
            // gives "No requests match the filter"; with no logs stored it reads "No HTTP requests
            // yet".
            Text(if (hasLogs && filter.activeCount > 0) "No requests match the filter" else "No HTTP requests yet")
        }
    }
}

/**
 * Each chip tap writes a copy of the latest filter with one field changed, so edits apply at once;
 * Reset writes a default HttpFilter and Done only dismisses.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HttpLogFilterBottomSheet(modifier: Modifier, httpListViewModel: HttpLogListViewModel, onDismiss: () -> Unit) {
    val filter by httpListViewModel.filter.collectAsStateWithLifecycle()
    ModalBottomSheet(onDismissRequest = onDismiss, modifier = modifier) {
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Method")
            ChipRow(listOf("GET", "POST", "PUT", "PATCH", "DELETE", "HEAD", "OPTIONS"), filter.methods, { it }) {
                httpListViewModel.setFilter(filter.copy(methods = it))
            }
            Text("Status")
            // Status chips are the leading digits 2 to 5, labelled like "4xx"; what a class
            // matches is left to HttpFilter.matches.
            ChipRow((2..5).toList(), filter.statusClasses, { "${it}xx" }) {
                httpListViewModel.setFilter(filter.copy(statusClasses = it))
            }
            Row(Modifier.align(Alignment.End)) {
                TextButton(onClick = { httpListViewModel.setFilter(HttpFilter()) }) { Text("Reset") }
                TextButton(onClick = onDismiss) { Text("Done") }
            }
        }
    }
}

/**
 * Toggles membership: tapping a selected value passes up the set without it, otherwise the set
 * with it added; selected itself is never changed.
 */
@Composable
private fun <T> ChipRow(values: List<T>, selected: Set<T>, label: (T) -> String, onChange: (Set<T>) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        values.forEach { value ->
            FilterChip(
                selected = value in selected,
                onClick = { onChange(if (value in selected) selected - value else selected + value) },
                label = { Text(label(value)) },
            )
        }
    }
}
