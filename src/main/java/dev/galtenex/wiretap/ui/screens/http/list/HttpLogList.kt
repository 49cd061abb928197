package dev.galtenex.wiretap.ui.screens.http.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import dev.galtenex.wiretap.data.HttpLogRepository
import dev.galtenex.wiretap.domain.model.HttpFilter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// PLACEHOLDER: replaced by the HTTP area.
class HttpLogListViewModel(private val repository: HttpLogRepository) : ViewModel() {
    val hasLogs: StateFlow<Boolean> = MutableStateFlow(false)
    val filter: StateFlow<HttpFilter> = MutableStateFlow(HttpFilter())
    fun updateSearchQuery(query: String) {}
    fun clearLogs() {}
}

@Composable
fun HttpLogList(httpListViewModel: HttpLogListViewModel, filter: HttpFilter, searchQuery: String, onClearSearchState: () -> Unit, modifier: Modifier = Modifier) {}

@Composable
fun HttpLogFilterBottomSheet(modifier: Modifier, httpListViewModel: HttpLogListViewModel, onDismiss: () -> Unit) {}
