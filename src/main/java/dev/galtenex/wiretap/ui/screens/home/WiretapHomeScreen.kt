/*
 * Hosts the three traffic tabs and switches between their screens from one saved selection. The
 * chosen tab lives in rememberSaveable state seeded from initialTab, so it survives configuration
 * changes and falls back to HTTP when no tab is given. On a wide screen the switcher is built as a
 * NavigationRail lambda and handed down to the tab screen, which places it itself; otherwise the
 * Scaffold's bottom bar holds a NavigationBar. Both switchers write the same selectedTab, and the
 * body's when picks the screen from it.
 */
package dev.galtenex.wiretap.ui.screens.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Http
import androidx.compose.material.icons.filled.Stream
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import dev.galtenex.wiretap.ui.common.LocalWideScreen
import dev.galtenex.wiretap.ui.model.HomeTab
import dev.galtenex.wiretap.ui.screens.home.tabs.HttpTabScreen
import dev.galtenex.wiretap.ui.screens.home.tabs.SseTabScreen
import dev.galtenex.wiretap.ui.screens.home.tabs.WebSocketTabScreen

/**
 * Text shown for each tab by both the rail and the bottom bar; the when is exhaustive, so a new
 * HomeTab entry will not compile until it gets a label here.
 */
private val HomeTab.label get() = when (this) {
    HomeTab.Http -> "HTTP"
    HomeTab.WebSocket -> "WebSocket"
    HomeTab.SSE -> "SSE"
}

/**
 * Icons go in with a null content description because the label drawn beside them already names
 * the tab.
 */
private val HomeTab.icon get() = when (this) {
    HomeTab.Http -> Icons.Default.Http
    HomeTab.WebSocket -> Icons.Default.SwapHoriz
    HomeTab.SSE -> Icons.Default.Stream
}

/** The three traffic tabs: in a navigation rail on a wide screen, else in a bottom bar. */
@Composable
fun WiretapHomeScreen(initialTab: HomeTab?) {
    // initialTab only seeds the state on first composition; a later change to the argument does
    // not move the selection, because rememberSaveable keeps its stored value.
    var selectedTab by rememberSaveable { mutableStateOf(initialTab ?: HomeTab.Http) }
    val isWideScreen = LocalWideScreen.current
    // The rail is not laid out here but passed down as a nullable lambda, so each tab screen
    // decides where it sits; null tells them there is no rail to draw.
    val rail: (@Composable () -> Unit)? = if (isWideScreen) {
        {
            NavigationRail {
                HomeTab.entries.forEach { tab ->
                    NavigationRailItem(
                        selected = tab == selectedTab,
                        onClick = { selectedTab = tab },
                        icon = { Icon(tab.icon, null) },
                        label = { Text(tab.label) },
                    )
                }
            }
        }
    } else {
        null
    }
    Scaffold(
        bottomBar = {
            if (!isWideScreen) {
                // Drawn only when there is no rail, so exactly one switcher is ever on screen.
                NavigationBar {
                    HomeTab.entries.forEach { tab ->
                        NavigationBarItem(
                            selected = tab == selectedTab,
                            onClick = { selectedTab = tab },
                            icon = { Icon(tab.icon, null) },
                            label = { Text(tab.label) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // The Scaffold padding keeps content clear of the bottom bar, and every tab gets the same
        // rail lambda.
        when (selectedTab) {
            HomeTab.Http -> HttpTabScreen(modifier, navigationRail = rail)
            HomeTab.WebSocket -> WebSocketTabScreen(modifier, navigationRail = rail)
            HomeTab.SSE -> SseTabScreen(modifier, navigationRail = rail)
        }
    }
}
