package dev.galtenex.wiretap.ui.common

import androidx.compose.foundation.lazy.LazyListState

/** Animates the [LazyListState] to the last item, if the list is non-empty. */
internal suspend fun scrollToLastItem(listState: LazyListState) {
    // totalItemsCount is 0 for an empty list, so lastIndex becomes -1 and the check below skips
    // scrolling.
    val lastIndex = listState.layoutInfo.totalItemsCount - 1
    if (lastIndex >= 0) {
        listState.animateScrollToItem(lastIndex)
    }
}
