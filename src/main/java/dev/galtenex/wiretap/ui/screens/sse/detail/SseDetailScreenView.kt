/*
 * Shows one SSE connection's events, with search over type, data and id, and lets them be copied
 * or saved in the line-based event text form. SseDetailViewModel gives SearchableDetailViewModel
 * the repository's events, a connectionId filter and searchFields, and it exports its current
 * items to a file. The screen adds a share menu and a banner for cleared history. The icon and
 * menu labels come from SseDetailSingletons through with, and both share actions close the menu
 * and report through the snackbar.
 */
package dev.galtenex.wiretap.ui.screens.sse.detail

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import dev.galtenex.wiretap.data.SseRepository
import dev.galtenex.wiretap.domain.model.SseEvent
import dev.galtenex.wiretap.ui.common.LocalWiretapSnackbar
import dev.galtenex.wiretap.ui.common.SearchableDetail
import dev.galtenex.wiretap.ui.common.SearchableDetailViewModel
import dev.galtenex.wiretap.ui.screens.sse.components.SseEventBubble
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import java.io.File

/**
 * Names the field a match was found in, so the bubble can highlight the right one.
 */
enum class SseMatchField { EventType, Data, EventId }

/**
 * Pairs each searchable field with its text, in the order EventType, Data, EventId.
 */
internal fun SseEvent.searchFields() =
    listOf(SseMatchField.EventType to eventType, SseMatchField.Data to data, SseMatchField.EventId to eventId)

/** Events count from 1 per connection: a first held event above 1 means earlier ones were cleared. */
internal val List<SseEvent>.historyCleared get() = (firstOrNull()?.sequenceNumber ?: 0) > 1

/**
 * Each event becomes an "id:" line, an "event:" line and one "data:" line per line of data,
 * followed by a blank line; a null id or type leaves its line out. Example: type "ping" with data
 * "a" and "b" on two lines, and no id, gives "event: ping", "data: a", "data: b" and a blank line.
 */
internal fun sseText(events: List<SseEvent>) = buildString {
    for (event in events) {
        event.eventId?.let { append("id: $it\n") }
        event.eventType?.let { append("event: $it\n") }
        event.data.lines().forEach { append("data: $it\n") }
        append("\n")
    }
}

class SseDetailViewModel(connectionId: Long, repository: SseRepository) :
    SearchableDetailViewModel<SseEvent, SseMatchField>(repository.events, { it.connectionId == connectionId }, SseEvent::searchFields) {
    val url = repository.connections.value.find { it.id == connectionId }?.url.orEmpty()

    // Each call writes a new temp file from the current items and returns it, so repeated exports
    // leave separate files.
    fun exportFile() = File.createTempFile("sse-events-", ".txt").apply { writeText(sseText(items.value)) }
}

@Composable
fun SseHistoryClearedBanner() {
    Text("Earlier events were cleared", Modifier.padding(12.dp))
}

@Suppress("DEPRECATION") // LocalClipboardManager, as in CopyIconButton
@Composable
fun SseDetailScreenView(
    connectionId: Long,
    viewModel: SseDetailViewModel = koinViewModel(parameters = { parametersOf(connectionId) }),
) = with(SseDetailSingletons) {
    // Clipboard, snackbar and a scope tied to this composition are read up front, because the menu
    // callbacks run outside composition.
    val clipboard = LocalClipboardManager.current
    val snackbar = LocalWiretapSnackbar.current
    val scope = rememberCoroutineScope()
    var sharing by remember { mutableStateOf(false) }
    // Closes the menu first, then launches a coroutine because showSnackbar suspends.
    val shared = { message: String ->
        sharing = false
        scope.launch { snackbar.showSnackbar(message) }
    }
    // banner gets the event list and shows the cleared notice when historyCleared holds; a null
    // match leaves field and range null, so nothing is highlighted.
    SearchableDetail(
        viewModel.url,
        viewModel,
        banner = { it.historyCleared },
        actions = {
            IconButton({ sharing = true }, content = shareIcon)
            DropdownMenu(sharing, { sharing = false }) {
                DropdownMenuItem(shareAsTextLabel, {
                    // The text is built at tap time from items.value, so it reflects the events
                    // held at that moment.
                    clipboard.setText(AnnotatedString(sseText(viewModel.items.value)))
                    shared("Events copied as text")
                })
                // The export runs inside the click, and the File's text form puts its path into
                // the message.
                DropdownMenuItem(shareAsFileLabel, { shared("Saved to ${viewModel.exportFile()}") })
            }
        },
    ) { event, query, match ->
        SseEventBubble(Modifier, event, query, match?.field, match?.range)
    }
}
