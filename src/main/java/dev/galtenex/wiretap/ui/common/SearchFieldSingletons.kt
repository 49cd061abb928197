/*
 * Holds two composable lambdas that call SearchField with a literal query and a callback
 * discarding changes.
 */
package dev.galtenex.wiretap.ui.common

import androidx.compose.runtime.Composable

// Composable lambda singletons used by SearchField.kt.
internal object SearchFieldSingletons {
    internal val searchFieldEmpty: @Composable () -> Unit = @Composable {
        SearchField(query = "", onQueryChange = {})
    }

    /**
     * The query stays this literal, since updates are ignored.
     */
    internal val searchFieldApiUsers: @Composable () -> Unit = @Composable {
        SearchField(query = "api/users", onQueryChange = {})
    }
}
