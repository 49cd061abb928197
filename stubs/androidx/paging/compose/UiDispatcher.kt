// Stand-in for paging-compose's Android-only UI dispatcher (the Android main looper). On the
// desktop the paging items are collected in the composition's own context.
@file:JvmName("UiDispatcher_androidKt")

package androidx.paging.compose

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Merging it changes no context.
 */
val uiDispatcher: CoroutineContext = EmptyCoroutineContext
