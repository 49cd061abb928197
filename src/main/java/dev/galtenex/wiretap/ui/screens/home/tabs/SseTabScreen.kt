/*
 * Shows a paged list of SSE connection logs under a top bar that offers search, close and clear
 * actions. The search flag and query are remembered locally. Each query change is sent to the view
 * model and also passed to the list. Turning search off, or clearing the search from the list,
 * resets the query to an empty string. Clicking a connection opens a detail pane for its id, and
 * clearing the logs goes through a confirmation dialog.
 */
package dev.galtenex.wiretap.ui.screens.home.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.paging.compose.collectAsLazyPagingItems
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator
import dev.galtenex.wiretap.ui.common.ClearLogsConfirmationDialog
import dev.galtenex.wiretap.ui.common.WiretapTopBar
import dev.galtenex.wiretap.ui.screens.sse.list.SseLogList
import dev.galtenex.wiretap.ui.screens.sse.list.SseLogListViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SseTabScreen(
    modifier: Modifier = Modifier,
    viewModel: SseLogListViewModel = koinViewModel(),
    navigationRail: @Composable (() -> Unit)? = null,
) {
    // The item count of this paged collection decides whether the top bar shows the clear action.
    val lazyItems = viewModel.sseLogs.collectAsLazyPagingItems()

    var isSearchActive by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }
    val searchFocusRequester = remember { FocusRequester() }
    var showClearConfirmation by remember { mutableStateOf(false) }

    // Keyed on the flag, so this runs each time search turns on or off, and focus is requested
    // only when it turns on.
    LaunchedEffect(isSearchActive) {
        if (isSearchActive) searchFocusRequester.requestFocus()
    }

    // Restarts on every query change, so the view model also receives the empty query after search
    // closes.
    LaunchedEffect(searchQuery) {
        viewModel.updateSearchQuery(searchQuery)
    }

    val navigator = LocalWiretapNavigator.current

    Column(modifier = modifier) {
        // The clear action appears only while more than zero items are counted.
        WiretapTopBar(
            title = "SSE Console",
            isSearchActive = isSearchActive,
            searchQuery = searchQuery,
            searchFocusRequester = searchFocusRequester,
            showClearAction = lazyItems.itemCount > 0,
            onSearchQueryChange = { searchQuery = it },
            onSearchActiveChange = {
                isSearchActive = it
                if (!it) searchQuery = ""
            },
            onClose = remember(navigator) { navigator::exit },
            onClear = { showClearConfirmation = true },
        )

        // Weight gives this row the column height left below the top bar, with the optional rail
        // to the left of the list.
        Row(modifier = Modifier.weight(1f)) {
            navigationRail?.invoke()

            SseLogList(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                viewModel = viewModel,
                searchQuery = searchQuery,
                onClearSearch = remember {
                    {
                        // This does the same reset as turning search off from the top bar.
                        isSearchActive = false
                        searchQuery = ""
                    }
                },
                onConnectionClick = remember(navigator) { { connection ->
                    navigator.pushDetailPane(WiretapScreen.SseDetailScreen(connection.id))
                } },
            )
        }
    }

    if (showClearConfirmation) {
        ClearLogsConfirmationDialog(
            onConfirm = remember(viewModel) {
                {
                    // Clearing hides the dialog afterwards, while dismissing hides it without
                    // clearing.
                    viewModel.clearLogs()
                    showClearConfirmation = false
                }
            },
            onDismiss = remember { { showClearConfirmation = false } },
        )
    }
}
