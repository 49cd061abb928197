/*
 * Builds the HTTP tab of the home screen: a top bar with search, filter and clear actions, an
 * optional navigation rail, and a sub-tab row that switches between the log list and the rules
 * list. One search query is held here and pushed into whichever view model matches the selected
 * sub-tab, so both lists share a single search field. A nested scroll connection on the content
 * column hides the sub-tab row while the user scrolls one way and shows it again when they scroll
 * the other way. The clear dialog and the filter sheet are drawn after the main column and are
 * driven by local flags that the top bar actions set.
 */
package dev.galtenex.wiretap.ui.screens.home.tabs

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator
import dev.galtenex.wiretap.ui.common.ClearLogsConfirmationDialog
import dev.galtenex.wiretap.ui.common.WiretapTopBar
import dev.galtenex.wiretap.ui.model.HttpSubTab
import dev.galtenex.wiretap.ui.screens.http.list.HttpLogFilterBottomSheet
import dev.galtenex.wiretap.ui.screens.http.list.HttpLogList
import dev.galtenex.wiretap.ui.screens.http.list.HttpLogListViewModel
import dev.galtenex.wiretap.ui.screens.rules.list.RulesListScreen
import dev.galtenex.wiretap.ui.screens.rules.list.RulesListViewModel
import org.koin.compose.viewmodel.koinViewModel

/**
 * Both view models come from Koin unless the caller passes them in, and navigationRail, when
 * non-null, is placed to the left of the content column.
 */
@Composable
internal fun HttpTabScreen(
    modifier: Modifier = Modifier,
    httpListViewModel: HttpLogListViewModel = koinViewModel(),
    rulesListViewModel: RulesListViewModel = koinViewModel(),
    navigationRail: @Composable (() -> Unit)? = null,
) {
    val hasLogs by httpListViewModel.hasLogs.collectAsStateWithLifecycle()
    val navigator = LocalWiretapNavigator.current

    // Sub-tab state
    var selectedSubTab by rememberSaveable { mutableStateOf(HttpSubTab.Logs) }

    // Search state
    var isSearchActive by remember { mutableStateOf(false) }
    // The search state uses plain remember, unlike the saveable selectedSubTab above, so the
    // selected sub-tab survives a configuration change but the query and the open search field do
    // not.
    var searchQuery by remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }

    // Dialogs / sheets
    var showClearDialog by remember { mutableStateOf(false) }
    var showFilterSheet by remember { mutableStateOf(false) }
    // The filter drives both the badge count on the top bar and the filtering of the log list.
    val httpFilter by httpListViewModel.filter.collectAsStateWithLifecycle()

    // Sub-tab tab bar visibility (hides on scroll down, shows on scroll up)
    var isSubTabVisible by remember { mutableStateOf(true) }
    val subTabScrollConnection = remember {
        object : NestedScrollConnection {
            /**
             * A negative y value hides the row and a positive one shows it. The 1f threshold
             * ignores tiny movements, so a y of -0.5 leaves the row as it is while a y of -3 hides
             * it.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                when {
                    available.y < -1f -> isSubTabVisible = false
                    available.y > 1f -> isSubTabVisible = true
                }
                // Returning Offset.Zero consumes nothing, so the list below still receives the
                // whole scroll.
                return Offset.Zero
            }
        }
    }

    // Showing the row again on every sub-tab change stops a row hidden while scrolling one list
    // from staying hidden on the other list.
    LaunchedEffect(selectedSubTab) {
        isSubTabVisible = true
    }

    LaunchedEffect(isSearchActive) {
        // Focus is requested inside the effect, after composition, so the search field tied to
        // focusRequester is already in place.
        if (isSearchActive) focusRequester.requestFocus()
    }

    // This is keyed on both values, so switching tabs sends the current query to the newly
    // selected view model. Tab clicks also reset the query to an empty string. The view model of
    // the tab being left is not updated and keeps the last query it received.
    LaunchedEffect(searchQuery, selectedSubTab) {
        when (selectedSubTab) {
            HttpSubTab.Logs -> httpListViewModel.updateSearchQuery(searchQuery)
            HttpSubTab.Rules -> rulesListViewModel.updateSearchQuery(searchQuery)
        }
    }

    Column(modifier = modifier) {
        // The clear action needs existing logs and the Logs sub-tab. The filter action needs only
        // the Logs sub-tab.
        WiretapTopBar(
            title = "HTTP Console",
            isSearchActive = isSearchActive,
            searchQuery = searchQuery,
            onSearchQueryChange = { searchQuery = it },
            onSearchActiveChange = { active ->
                isSearchActive = active
                if (!active) searchQuery = ""
            },
            onClose = navigator::exit,
            searchFocusRequester = focusRequester,
            showClearAction = hasLogs && selectedSubTab == HttpSubTab.Logs,
            showFilterAction = selectedSubTab == HttpSubTab.Logs,
            activeFilterCount = httpFilter.activeCount,
            onFilter = { showFilterSheet = true },
            onClear = { showClearDialog = true },
        )
        // weight(1f) gives the row all the height left below the top bar.
        Row(modifier = Modifier.weight(1f)) {
            navigationRail?.invoke()
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .nestedScroll(subTabScrollConnection),
            ) {
                AnimatedVisibility(
                    visible = isSubTabVisible,
                    enter = expandVertically(),
                    exit = shrinkVertically(),
                ) {
                    // The indicator position comes from the enum ordinal, so the Tab children
                    // below must stay in the same order as the HttpSubTab constants.
                    SecondaryTabRow(
                        selectedTabIndex = selectedSubTab.ordinal,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Tab(
                            selected = selectedSubTab == HttpSubTab.Logs,
                            onClick = { selectedSubTab = HttpSubTab.Logs; searchQuery = "" },
                            text = { HttpTabLogsLabel() },
                        )
                        Tab(
                            selected = selectedSubTab == HttpSubTab.Rules,
                            onClick = { selectedSubTab = HttpSubTab.Rules; searchQuery = "" },
                            text = { HttpTabRulesLabel() },
                        )
                    }
                }

                when (selectedSubTab) {
                    // onClearSearchState lets the list close the search field and reset the query
                    // held here.
                    HttpSubTab.Logs -> HttpLogList(
                        httpListViewModel = httpListViewModel,
                        filter = httpFilter,
                        searchQuery = searchQuery,
                        onClearSearchState = {
                            isSearchActive = false
                            searchQuery = ""
                        },
                        modifier = Modifier.fillMaxSize(),
                    )

                    HttpSubTab.Rules -> RulesListScreen(
                        modifier = Modifier.fillMaxSize(),
                        rulesListViewModel = rulesListViewModel,
                    )
                }
            }
        }
    }

    // Clear confirmation dialog (for Logs)
    if (showClearDialog) {
        // Confirming clears the logs through the view model and then hides the dialog, while
        // dismissing only hides it.
        ClearLogsConfirmationDialog(
            onConfirm = {
                httpListViewModel.clearLogs()
                showClearDialog = false
            },
            onDismiss = { showClearDialog = false },
        )
    }

    // Filter bottom sheet (for Logs)
    if (showFilterSheet) {
        HttpLogFilterBottomSheet(
            modifier = Modifier.statusBarsPadding(),
            httpListViewModel = httpListViewModel,
            onDismiss = { showFilterSheet = false },
        )
    }
}
