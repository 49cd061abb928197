/*
 * Stores each top-bar icon as a composable lambda in a val, so callers pass the same lambda
 * instance each time instead of building a new one. Each lambda draws a Material icon with a fixed
 * content description.
 */
package dev.galtenex.wiretap.ui.common

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Composable lambda singletons used by WiretapTopBar.kt.
internal object WiretapTopBarSingletons {
    internal val backIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    internal val closeWiretapIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Close, "Close Wiretap")
    }

    /**
     * Uses the same Close icon as closeWiretapIcon; only the description differs.
     */
    internal val closeSearchIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Close, "Close search")
    }

    internal val searchIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Search, "Search")
    }

    /**
     * Unlike the others, this lambda takes BoxScope as its receiver, so it only fits slots that
     * expect Box-scoped content. The body does not use that receiver.
     */
    internal val filterBadge: @Composable BoxScope.() -> Unit = @Composable {
        Icon(Icons.Default.FilterList, "Filter")
    }

    internal val clearLogsIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.DeleteSweep, "Clear logs")
    }
}
