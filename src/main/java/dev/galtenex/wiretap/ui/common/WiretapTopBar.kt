/*
 * Renders a top app bar that switches between a plain title and a search field, driven entirely by
 * caller-held state. The caller owns the search flag, query text, focus requester and filter
 * count, and the bar reports user intent back through callbacks. Opening and closing search both
 * go through onSearchActiveChange, with true or false. The filter and clear actions appear only
 * when their flags are set.
 */
package dev.galtenex.wiretap.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/**
 * Top app bar with optional search, filter, and destructive-clear actions. When [showFilterAction]
 * is true, a Filter icon is shown with an optional badge displaying [activeFilterCount].
 *
 * Annotated [ExperimentalMaterial3Api] for [TopAppBar] opt-in.
 */
@Suppress("FunctionNaming")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun WiretapTopBar(
    modifier: Modifier = Modifier,
    title: String,
    isSearchActive: Boolean,
    searchQuery: String,
    searchFocusRequester: FocusRequester,
    showClearAction: Boolean,
    showFilterAction: Boolean = false,
    activeFilterCount: Int = 0,
    onSearchQueryChange: (String) -> Unit,
    onSearchActiveChange: (Boolean) -> Unit,
    onClose: (() -> Unit)? = null,
    onFilter: (() -> Unit)? = {},
    onClear: () -> Unit,
) {
    TopAppBar(
        modifier = modifier,
        title = {
            if (isSearchActive) {
                // The focus requester is attached only while this field is composed, so the caller
                // should request focus after isSearchActive has turned true and the field exists;
                // Compose throws when requestFocus is called on an unattached requester.
                SearchField(
                    modifier = Modifier.focusRequester(searchFocusRequester),
                    query = searchQuery,
                    onQueryChange = onSearchQueryChange,
                )
            } else {
                Text(title)
            }
        },
        navigationIcon = {
            if (isSearchActive) {
                // Keying remember on the callback keeps the same onClick lambda across
                // recompositions and rebuilds it only when a new onSearchActiveChange instance is
                // passed in.
                val onCloseSearch = remember(onSearchActiveChange) { { onSearchActiveChange(false) } }
                IconButton(
                    onClick = onCloseSearch,
                    content = {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Close search")
                    },
                )
            } else if (onClose != null) {
                IconButton(
                    onClick = onClose,
                    content = {
                        Icon(Icons.Default.Close, contentDescription = "Close")
                    },
                )
            }
        },
        actions = {
            if (isSearchActive) {
                // This Close button and the back arrow both call onSearchActiveChange(false), so
                // either one leaves search mode; the query itself is not reset here.
                val onCloseSearch = remember(onSearchActiveChange) { { onSearchActiveChange(false) } }
                IconButton(
                    onClick = onCloseSearch,
                    content = {
                        Icon(Icons.Default.Close, contentDescription = "Close search")
                    },
                )
            } else {
                // The bar keeps no search state of its own, so tapping Search only asks the caller
                // to flip isSearchActive to true.
                val onOpenSearch = remember(onSearchActiveChange) { { onSearchActiveChange(true) } }
                IconButton(
                    onClick = onOpenSearch,
                    content = {
                        Icon(Icons.Default.Search, contentDescription = "Search")
                    },
                )
            }

            if (showFilterAction) {
                // A null onFilter falls back to an empty lambda, so the button still shows when
                // showFilterAction is true but does nothing when tapped.
                IconButton(onClick = onFilter ?: {}) {
                    // The badge appears only for positive counts: 3 shows a "3" badge, while 0 or
                    // a negative value shows the plain icon.
                    if (activeFilterCount > 0) {
                        BadgedBox(
                            badge = { Badge { Text(activeFilterCount.toString()) } },
                            content = {
                                Icon(Icons.Default.FilterList, contentDescription = "Filter")
                            },
                        )
                    } else {
                        Icon(Icons.Default.FilterList, contentDescription = "Filter")
                    }
                }
            }

            if (showClearAction) {
                // onClear is called directly, with no confirmation step in this bar.
                IconButton(
                    onClick = onClear,
                    content = {
                        Icon(Icons.Default.Delete, contentDescription = "Clear")
                    },
                )
            }
        },
    )
}
