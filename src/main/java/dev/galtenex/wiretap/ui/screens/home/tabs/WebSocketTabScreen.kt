/*
 * Shows captured WebSocket connections under a searchable top bar, with a confirmed clear-all.
 * Connections come from the view model's flow, collected with lifecycle awareness. The search
 * flag, the query and the dialog flag are plain remember state, so they reset when the screen
 * leaves composition. Tapping a connection pushes its detail pane by id through the navigator
 * taken from the composition local.
 */
package dev.galtenex.wiretap.ui.screens.home.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator
import dev.galtenex.wiretap.ui.common.ClearLogsConfirmationDialog
import dev.galtenex.wiretap.ui.common.WiretapTopBar
import dev.galtenex.wiretap.ui.screens.socket.list.SocketList
import dev.galtenex.wiretap.ui.screens.socket.list.SocketListViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun WebSocketTabScreen(
    modifier: Modifier = Modifier,
    viewModel: SocketListViewModel = koinViewModel(),
    navigationRail: @Composable (() -> Unit)? = null,
) {
    val connections by viewModel.connections.collectAsStateWithLifecycle()
    var searching by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    var confirmClear by remember { mutableStateOf(false) }
    val navigator = LocalWiretapNavigator.current
    // Keyed on searching, so focus is requested each time search opens; the effect runs after
    // composition, once the field that holds focusRequester is attached.
    LaunchedEffect(searching) { if (searching) focusRequester.requestFocus() }
    Column(modifier) {
        // The clear action appears only when there is something to clear, and closing search also
        // empties the query, so the filtered-out rows come back.
        WiretapTopBar(
            title = "WebSocket Console",
            isSearchActive = searching,
            searchQuery = query,
            searchFocusRequester = focusRequester,
            showClearAction = connections.isNotEmpty(),
            onSearchQueryChange = { query = it },
            onSearchActiveChange = { searching = it; if (!it) query = "" },
            onClose = navigator::exit,
            onClear = { confirmClear = true },
        )
        // weight(1f) gives this row the height left under the top bar; the rail, when there is
        // one, sits to the left of the list.
        Row(Modifier.weight(1f)) {
            navigationRail?.invoke()
            // The third argument is the callback for the no-results view; it resets search the
            // same way closing the search bar does.
            SocketList(Modifier.weight(1f).fillMaxHeight(), connections, query, { searching = false; query = "" }) {
                navigator.pushDetailPane(WiretapScreen.SocketDetailScreen(it.id))
            }
        }
    }
    // Confirming clears the logs through the view model and then hides the dialog; dismissing only
    // hides it.
    if (confirmClear) {
        ClearLogsConfirmationDialog({ viewModel.clearLogs(); confirmClear = false }, { confirmClear = false })
    }
}
