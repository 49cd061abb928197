/*
 * Drives WiretapConsole through its navigation: the home tabs, the close at the root, deep links
 * opened at start and pushed while it runs, and the switch between a side-by-side wide layout and
 * a one-pane narrow one. Widths and deep links are Compose state, so changing them mid-test
 * recomposes the running console.
 */
package dev.galtenex.wiretap

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.ui.screens.WiretapConsole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test

class ConsoleTest {
    @get:Rule
    val rule = createComposeRule()

    @Before
    fun setUp() = Repos.reset()

    @Test
    fun opensOnHomeAndRootCloseCallsOnBack() {
        var closed = false
        rule.showConsole(onBack = { closed = true })
        rule.onNodeWithText("HTTP Console").assertExists()
        rule.onNodeWithText("WebSocket").performClick()
        rule.onNodeWithText("WebSocket Console").assertExists()
        // At a tab's root the top-left icon is Close, and pressing it calls onBack.
        rule.onNodeWithContentDescription("Close").performClick()
        assertTrue(closed)
    }

    @Test
    fun deepLinkOpensDetailOverHomeOnItsTabAndLaterLinksArePushed() {
        val socket = Repos.sockets.openSocket("wss://a.test/live")
        val sse = Repos.sse.openConnection("https://b.test/events")
        var link by mutableStateOf<WiretapScreen?>(WiretapScreen.SocketDetailScreen(socket))
        var consumed = 0
        rule.setContent {
            Box(Modifier.width(1000.dp).height(740.dp)) { WiretapConsole(link, { consumed++ }, {}) }
        }
        rule.onNodeWithText("WebSocket Console").assertExists()
        // Back from the deep-linked detail lands on the WebSocket tab's home, where no Back icon
        // remains, so the detail was opened on top of that tab.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Back").assertDoesNotExist()
        rule.onNodeWithText("WebSocket Console").assertExists()

        // A second link, sent while the console is up, opens the SSE detail, which is found by its
        // Share icon.
        link = WiretapScreen.SseDetailScreen(sse)
        rule.onNodeWithContentDescription("Share").assertExists()
        assertEquals(1, consumed)
    }

    @Test
    fun wideShowsDetailBesideListWithRailNarrowGivesDetailTheScreen() {
        Repos.http.recordExchange("GET", "https://a.test/users", responseCode = 200)
        var width by mutableStateOf(1000.dp)
        rule.setContent {
            Box(Modifier.width(width).height(740.dp)) { WiretapConsole(onBack = {}) }
        }
        rule.onNodeWithText("https://a.test/users").performClick()
        rule.onNodeWithText("HTTP Console").assertExists()
        rule.onNodeWithContentDescription("Back").assertExists()
        // At 1000 dp the list title and the detail's Back show together, and the SSE tab ends
        // within 100 dp of the left edge, so the tabs sit in a side rail.
        assertTrue(rule.onNodeWithText("SSE").getBoundsInRoot().right < 100.dp)

        width = 480.dp
        rule.onNodeWithText("HTTP Console").assertDoesNotExist()
        rule.onNodeWithContentDescription("Back").performClick()
        // At 480 dp the detail hides the list. After Back, the SSE tab's top lies below 600 dp of
        // the 740 dp box, so the tabs have moved to a bottom bar.
        assertTrue(rule.onNodeWithText("SSE").getBoundsInRoot().top > 600.dp)
    }
}
