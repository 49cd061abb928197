/*
 * Shows the message thread of one WebSocket connection, with search over message text.
 * SocketDetailViewModel hands SearchableDetailViewModel the repository's message flow, a filter on
 * socketId and the fields to search. The screen then passes each message, the query and any match
 * range to MessageBubble.
 */
package dev.galtenex.wiretap.ui.screens.socket.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import dev.galtenex.wiretap.data.SocketRepository
import dev.galtenex.wiretap.domain.model.SocketMessage
import dev.galtenex.wiretap.domain.model.isTextSearchable
import dev.galtenex.wiretap.ui.common.MessageBubble
import dev.galtenex.wiretap.ui.common.SearchableDetail
import dev.galtenex.wiretap.ui.common.SearchableDetailViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * A single field keyed by Unit: the content, or null when the content type is not text-searchable,
 * which leaves that message out of search.
 */
internal fun SocketMessage.searchFields() = listOf(Unit to content.takeIf { contentType.isTextSearchable })

class SocketDetailViewModel(socketId: Long, repository: SocketRepository) :
    SearchableDetailViewModel<SocketMessage, Unit>(repository.messages, { it.socketId == socketId }, SocketMessage::searchFields) {
    // Read once at creation from the current connection list; an unknown id gives an empty title.
    val url = repository.connections.value.find { it.id == socketId }?.url.orEmpty()
}

@Composable
fun SocketDetailScreenView(
    socketId: Long,
    viewModel: SocketDetailViewModel = koinViewModel(parameters = { parametersOf(socketId) }),
) = SearchableDetail(viewModel.url, viewModel) { message, query, match ->
    MessageBubble(Modifier.fillMaxWidth(), message, query, match?.range)
}
