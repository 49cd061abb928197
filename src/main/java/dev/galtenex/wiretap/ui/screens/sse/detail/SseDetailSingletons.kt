/*
 * Keeps each fixed piece of the SSE detail screen's UI (the cleared-history banner, a bottom
 * spacer, toolbar icons and the share labels) as a composable lambda created once with the object.
 * Every recomposition can then pass the same instance instead of building a new one. @JvmField
 * exposes each lambda as a plain static field with no getter. The content descriptions and labels
 * are the exact strings the UI tests use to find these nodes, so renaming one breaks those
 * lookups.
 */
package dev.galtenex.wiretap.ui.screens.sse.detail

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Lambda-memoization of Compose instances.
 */
internal object SseDetailSingletons {
    /**
     * The LazyItemScope receiver lets these two be passed straight in as lazy-list item content.
     * The icon lambdas below take no receiver.
     */
    @JvmField
    val historyClearedBanner: @Composable LazyItemScope.() -> Unit = @Composable {
        SseHistoryClearedBanner()
    }

    /**
     * Leaves 16 dp of empty space after the last list item.
     */
    @JvmField
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * The second Icon argument is the content description, the text accessibility services
     * announce for an image-only control.
     */
    @JvmField
    val backIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    @JvmField
    val closeSearchIcon: @Composable () -> Unit = @Composable {
        // StreamsTest finds this icon by "Close search" to end a search and drop the match
        // highlights.
        Icon(Icons.Default.Close, "Close search")
    }

    @JvmField
    val searchIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Search, "Search")
    }

    @JvmField
    val shareIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Share, "Share")
    }

    /**
     * These two texts label the share choices and stay fixed, so each label is shared rather than
     * rebuilt.
     */
    @JvmField
    val shareAsTextLabel: @Composable () -> Unit = @Composable {
        // StreamsTest clicks these exact labels: the text choice copies the events to the
        // clipboard, and the file choice saves them under the temp directory.
        Text("Share as text")
    }

    @JvmField
    val shareAsFileLabel: @Composable () -> Unit = @Composable {
        Text("Share as file")
    }

    /**
     * Up and down arrows step to the previous and next search match.
     */
    @JvmField
    val previousMatchIcon: @Composable () -> Unit = @Composable {
        // StreamsTest presses this icon before any match is active and expects it to wrap to the
        // last match.
        Icon(Icons.Default.KeyboardArrowUp, "Previous match")
    }

    @JvmField
    val nextMatchIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.KeyboardArrowDown, "Next match")
    }
}
