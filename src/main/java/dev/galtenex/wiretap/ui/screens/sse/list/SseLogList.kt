package dev.galtenex.wiretap.ui.screens.sse.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.paging.PagingData
import dev.galtenex.wiretap.data.SseRepository
import dev.galtenex.wiretap.domain.model.SseConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

// PLACEHOLDER
class SseLogListViewModel(private val repository: SseRepository) : ViewModel() {
    val sseLogs: Flow<PagingData<SseConnection>> = flowOf(PagingData.empty())
    fun updateSearchQuery(query: String) {}
    fun clearLogs() {}
}

@Composable
fun SseLogList(modifier: Modifier, viewModel: SseLogListViewModel, searchQuery: String, onClearSearch: () -> Unit, onConnectionClick: (SseConnection) -> Unit) {}
