/*
 * Searches a detail screen's list. The view model narrows a shared flow to one detail's items,
 * finds every case-insensitive match of the query in each item's fields, and tracks the active
 * match. The composable shows the list under a search bar, scrolls to the active match and hands
 * each item its match for highlighting. The query is held in composable state and copied into the
 * view model by an effect. Match positions are indexes into the filtered items.
 */
package dev.galtenex.wiretap.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import dev.galtenex.wiretap.helper.util.findMatches
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator
import dev.galtenex.wiretap.ui.screens.sse.detail.SseDetailSingletons
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.plus

/**
 * item is the position in the filtered items list, field is the caller's tag for where the text
 * came from, and range covers the matched characters.
 */
data class SearchMatch<F>(val item: Int, val field: F, val range: IntRange)

data class SearchState<F>(val matches: List<SearchMatch<F>>, val index: Int) {
    val active get() = matches.getOrNull(index)
    /**
     * Reads "0 of 0" with no matches; otherwise the count is 1-based, e.g. "2 of 5".
     */
    val position get() = "${if (matches.isEmpty()) 0 else index + 1} of ${matches.size}"
}

/** A detail's items (those of [all] that [belong]) and a search in their [fields]; stepping wraps. */
open class SearchableDetailViewModel<T, F>(
    all: Flow<List<T>>,
    belong: (T) -> Boolean,
    fields: (T) -> List<Pair<F, String?>>,
) : ViewModel() {
    // State derives at once in the emitter's thread, with no hop to the main thread.
    private val stateScope = viewModelScope + Dispatchers.Unconfined
    /**
     * Eager sharing keeps items and search state current even while no screen collects them.
     */
    val items = all.map { it.filter(belong) }.stateIn(stateScope, SharingStarted.Eagerly, emptyList())
    private val query = MutableStateFlow("")
    private val index = MutableStateFlow(0)
    /**
     * Matches are ordered by item, then by the order the fields lambda returns, then by offset. A
     * null field text counts as empty and so never matches.
     */
    val search = combine(items, query, index) { list, q, i ->
        val matches = list.flatMapIndexed { n, item ->
            fields(item).flatMap { (field, text) -> findMatches(text.orEmpty(), q).map { SearchMatch(n, field, it) } }
        }
        // If the index falls past the end, as when items are removed or the match count drops, it
        // falls back to the first match.
        SearchState(matches, if (i < matches.size) i else 0)
    }.stateIn(stateScope, SharingStarted.Eagerly, SearchState(emptyList(), 0))

    fun updateQuery(value: String) {
        query.value = value
        // A new query always starts at its first match.
        index.value = 0
    }

    fun step(delta: Int) {
        val (matches, i) = search.value
        // Stepping wraps both ways: with 3 matches, step(-1) from index 0 gives (-1).mod(3) = 2,
        // and step(1) from 2 gives 0.
        if (matches.isNotEmpty()) index.value = (i + delta).mod(matches.size)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun <T, F> SearchableDetail(
    title: String,
    viewModel: SearchableDetailViewModel<T, F>,
    banner: (List<T>) -> Boolean = { false },
    actions: @Composable RowScope.() -> Unit = {},
    bubble: @Composable (T, String, SearchMatch<F>?) -> Unit,
) = with(SseDetailSingletons) {
    // The icons, banner and spacer used below come from SseDetailSingletons through the with
    // block.
    val navigator = LocalWiretapNavigator.current
    val items by viewModel.items.collectAsStateWithLifecycle()
    val state by viewModel.search.collectAsStateWithLifecycle()
    var searching by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val showBanner = banner(items)
    // Copies each change of the local query into the view model, which resets the active match to
    // the first.
    LaunchedEffect(query) { viewModel.updateQuery(query) }
    // On the laid-out item count, so the scroll sees a new item.
    LaunchedEffect(listState) { snapshotFlow { listState.layoutInfo.totalItemsCount }.collect { scrollToLastItem(listState) } }
    // When the banner is shown it is the list's first item, so the match's item index is shifted
    // by one.
    LaunchedEffect(state.active) { state.active?.let { listState.animateScrollToItem(it.item + if (showBanner) 1 else 0) } }
    Column {
        TopAppBar(
            title = {
                if (searching) {
                    SearchField(query, { query = it })
                } else {
                    Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            },
            navigationIcon = { IconButton(navigator::pop, content = backIcon) },
            actions = {
                if (searching) {
                    Text(state.position)
                    IconButton({ viewModel.step(-1) }, content = previousMatchIcon)
                    IconButton({ viewModel.step(1) }, content = nextMatchIcon)
                    // Clearing the query also clears the view model's query through the effect
                    // above, which empties the matches.
                    IconButton({ searching = false; query = "" }, content = closeSearchIcon)
                } else {
                    IconButton({ searching = true }, content = searchIcon)
                    actions()
                }
            },
        )
        LazyColumn(Modifier.weight(1f), listState) {
            if (showBanner) item(content = historyClearedBanner)
            // Each bubble gets the query for its highlights, and the active match only when that
            // match lies in its own item.
            itemsIndexed(items) { i, it -> bubble(it, query, state.active?.takeIf { match -> match.item == i }) }
            item(content = bottomSpacer)
        }
    }
}
