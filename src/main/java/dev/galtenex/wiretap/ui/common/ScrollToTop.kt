package dev.galtenex.wiretap.ui.common

import androidx.compose.foundation.lazy.LazyListState

/** Animates the [LazyListState] to the first item. */
internal suspend fun scrollToTop(listState: LazyListState) {
    // Suspends until the scroll animation finishes or the calling coroutine is cancelled.
    listState.animateScrollToItem(0)
}
