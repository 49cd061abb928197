/*
 * Tests the WebSocket and SSE tabs and their detail screens: list search and clearing, message
 * layout, search highlighting and match stepping, copying and sharing, the SSE text export format
 * and the cleared-history banner. marks turns a text node's highlight spans into letters so a test
 * can assert which match is active. listSearchesAndAsksBeforeClearing runs the same list checks on
 * either tab.
 */
package dev.galtenex.wiretap

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createComposeRule
import dev.galtenex.wiretap.domain.model.SocketContentType
import dev.galtenex.wiretap.domain.model.SocketContentType.*
import dev.galtenex.wiretap.domain.model.SocketMessageType.*
import dev.galtenex.wiretap.navigation.api.WiretapScreen.*
import dev.galtenex.wiretap.ui.screens.socket.detail.SocketDetailViewModel
import dev.galtenex.wiretap.ui.screens.sse.detail.*
import org.junit.*
import org.junit.Assert.*
import java.io.File

class StreamsTest {
    @get:Rule
    val rule = createComposeRule()
    private val socket by lazy { Repos.sockets.openSocket("wss://chat") }
    private val connection by lazy { Repos.sse.openConnection("https://live") }

    @Before
    fun setUp() = Repos.reset()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun icon(description: String) = rule.onNodeWithContentDescription(description).performClick()
    private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)
    /**
     * True only if every text has at least one node containing it as a substring.
     */
    private fun has(vararg texts: String) = texts.all { rule.onAllNodesWithText(it, true).fetchSemanticsNodes().isNotEmpty() }
    private fun shows(text: String) = rule.onNodeWithText(text).assertIsDisplayed()
    private fun textOf(text: String, part: Boolean = false) =
        rule.onNodeWithText(text, part).fetchSemanticsNode().config[SemanticsProperties.Text][0]

    /**
     * Gives one letter per span style: A for a span with that background colour and m for any
     * other. The result is an empty string when nothing is highlighted.
     */
    private fun marks(text: String) = textOf(text).spanStyles.joinToString("") { if (it.item.background == Color(0xFFFF9800)) "A" else "m" }

    private fun message(text: String, type: SocketContentType = Text) = Repos.sockets.recordMessage(socket, Received, type, text)

    private fun event(data: String, type: String? = null, id: String? = null) = Repos.sse.recordEvent(connection, id, type, data)

    private fun listSearchesAndAsksBeforeClearing(tab: String, kept: String, gone: String) {
        click(tab)
        assertTrue(has("Open", "Closed"))
        icon("Search")
        type(gone.uppercase())
        assertFalse(has(kept))
        type("none")
        click("Clear search")
        icon("Clear")
        // The Clear icon only opens a confirmation, so gone is still listed until the dialog's
        // Clear is pressed.
        assertTrue(has(gone))
        click("Clear")
        assertFalse(has(gone))
    }

    @Test
    fun socketTabListsSearchesClearsAndOpens() {
        message("hello")
        Repos.sockets.closeSocket(Repos.sockets.openSocket("wss://feed"))
        rule.showConsole()
        click("WebSocket")
        click("wss://chat")
        shows("hello")
        icon("Back")
        listSearchesAndAsksBeforeClearing("WebSocket", "wss://chat", "wss://feed")
        // Clearing the WebSocket tab also removes the open chat socket, unlike the SSE tab below.
        assertFalse(has("wss://chat"))
    }

    @Test
    fun socketDetailShowsMessagesAndFollowsNewOnes() {
        Repos.sockets.recordMessage(socket, Sent, Text, "sent")
        message("got")
        for (type in listOf(Ping, Pong, Close)) message("bye", type)
        rule.showConsole(deepLink = SocketDetailScreen(socket))
        val (sent, got) = listOf("sent", "got").map { rule.onNodeWithText(it).getBoundsInRoot() }
        // The sent message sits further right than the later received one and above it, and
        // control frames show as labelled lines.
        assertTrue(sent.left > got.left && sent.top < got.top && has("Ping ·", "Pong ·", "Close — bye ·"))
        repeat(30) { message("filler $it") }
        message("latest")
        shows("latest")
    }

    @Test
    fun socketSearchMarksTextMatchesAndSteps() {
        message("beta one")
        message("beta bin", Binary)
        message("beta two")
        rule.showConsole(deepLink = SocketDetailScreen(socket))
        icon("Search")
        type("beta")
        icon("Previous match")
        shows("2 of 2")
        // Previous, pressed with no active match, wraps to the last text match, 2 of 2. The binary
        // message gets no marks, beta one gets a plain mark and beta two the active one.
        assertEquals(listOf("m", "", "A"), listOf("beta one", "beta bin", "beta two").map(::marks))
        icon("Close search")
        assertEquals("", marks("beta two"))
    }

    @Test
    fun socketCopyButtonCopiesTheMessage() {
        message("hi")
        rule.showConsole(deepLink = SocketDetailScreen(socket))
        icon("Copy message")
        assertEquals("hi", clipboardText())
    }

    @Test
    fun searchTakesTextMessagesOnlyAndSteppingWraps() {
        for (type in SocketContentType.entries) message("ab AB", type)
        message("xab")
        val viewModel = SocketDetailViewModel(socket, Repos.sockets)
        fun step(by: Int) = viewModel.step(by).let { viewModel.search.value.run { "$position ${active?.item} ${active?.range}" } }
        assertEquals("0 of 0 null null", step(1))
        viewModel.updateQuery("ab")
        // Each content type gets one ab AB message, but only text messages are searched, giving
        // three matches in all. Stepping -1 wraps to the last match, in xab at 1..2. Stepping 1
        // wraps to the first, at 0..1, and the next is AB at 3..4, matched ignoring case. Ranges
        // include both ends.
        assertEquals(listOf("3 of 3 5 1..2", "1 of 3 0 0..1", "2 of 3 0 3..4"), listOf(-1, 1, 1).map(::step))
        viewModel.updateQuery("xab")
        assertEquals("1 of 1 5 0..2", step(0))
    }

    @Test
    fun sseTabListsSearchesAndClearKeepsOpenConnections() {
        event("a")
        Repos.sse.closeConnection(Repos.sse.openConnection("https://old"))
        rule.showConsole()
        listSearchesAndAsksBeforeClearing("SSE", "https://live", "https://old")
        // Clearing drops the closed connection and all events, but keeps the open one.
        assertTrue(has("https://live") && Repos.sse.events.value.isEmpty())
    }

    @Test
    fun sseDetailShowsEventsUnderTheClearedBanner() {
        event("cleared")
        Repos.sse.clear()
        event("first", "price", "7")
        event("second")
        rule.showConsole(deepLink = SseDetailScreen(connection))
        val tops = listOf("Earlier events were cleared", "first", "second").map { rule.onNodeWithText(it).getBoundsInRoot().top }
        // The banner sits above the events recorded after the clear. The first event shows its
        // type, its id and its data size, five bytes for first.
        assertTrue(tops.sorted() == tops && has("price", "id: 7", "5 B"))
    }

    @Test
    fun sseSearchMatchesAcrossEventsAndFieldsAndSteps() {
        event("tick tock tick", "tick", "tick-1")
        repeat(20) { event("filler $it") }
        event("last tick")
        rule.showConsole(deepLink = SseDetailScreen(connection))
        icon("Search")
        type("TICK")
        for (expected in listOf("A mm m", "m Am m", "m mA m", "m mm A")) {
            // Matches run in this order: the type label, the data's two ticks, then the id. Each
            // Next moves the active A one step along that order.
            assertEquals(expected, listOf("tick", "tick tock tick", "id: tick-1").joinToString(" ") { marks(it) })
            icon("Next match")
        }
        // The fifth Next reaches the last event, past the fillers, and brings it into view.
        shows("last tick")
    }

    @Test
    fun sseSharesAsTextAndAsFile() {
        event("42", "price", "1")
        rule.showConsole(deepLink = SseDetailScreen(connection))
        icon("Share")
        click("Share as text")
        assertTrue(clipboardText() == "id: 1\nevent: price\ndata: 42\n\n" && has("Events copied as text"))
        // Moves the test clock on 5000 ms so the first confirmation's display time passes before
        // the second share.
        rule.mainClock.advanceTimeBy(5000)
        icon("Share")
        click("Share as file")
        val file = File(textOf("Saved to ", true).text.removePrefix("Saved to "))
        // The file lands in the temp directory, compared without a trailing slash, and holds the
        // same text the text share put on the clipboard.
        assertEquals(System.getProperty("java.io.tmpdir").trimEnd('/') to clipboardText(), file.parent to file.readText())
    }

    @Test
    fun sseCopyButtonCopiesTheEventData() {
        event("hi", "t", "1")
        rule.showConsole(deepLink = SseDetailScreen(connection))
        icon("Copy event data")
        assertEquals("hi", clipboardText())
    }

    @Test
    fun exportTextForm() {
        event("x", "t")
        event("\ny", null, "9")
        // Each event lists id, event and data in that order, leaves out null fields and ends with
        // a blank line. Multi-line data becomes one data line per line, so a leading newline gives
        // an empty data line.
        assertEquals("event: t\ndata: x\n\nid: 9\ndata: \ndata: y\n\n", sseText(Repos.sse.events.value))
    }

    @Test
    fun bannerOnlyWhenEarlierEventsWereCleared() {
        val cleared = { Repos.sse.events.value.historyCleared }
        event("a")
        assertFalse(cleared())
        Repos.sse.clear()
        assertFalse(cleared())
        event("b")
        // The banner flag turns on only once an event arrives after a clear.
        assertTrue(cleared())
    }
}
