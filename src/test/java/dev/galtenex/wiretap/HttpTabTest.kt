/*
 * Tests the HTTP tab through the UI and checks visibleLogs directly. setUp records three
 * exchanges, oldest first: GET users with status 200 at timestamp 1000 taking 84 ms, POST orders
 * with status 404 plus an Accept header and body {}, and DELETE items with no response. The list
 * therefore reads items, orders, users from the top. The shown helper compares rows top down
 * against the pieces of text each one must contain.
 */
package dev.galtenex.wiretap

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.unit.dp
import dev.galtenex.wiretap.domain.model.HttpFilter
import dev.galtenex.wiretap.domain.model.HttpLog
import dev.galtenex.wiretap.helper.util.formatTime
import dev.galtenex.wiretap.ui.screens.http.list.visibleLogs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test

class HttpTabTest {
    @get:Rule
    val rule = createComposeRule()

    @Before
    fun setUp() {
        Repos.reset()
        Repos.http.recordExchange("GET", "http://a/users", responseCode = 200, durationMs = 84, timestamp = 1_000)
        Repos.http.recordExchange("POST", "http://a/orders", mapOf("Accept" to "json"), "{}", 404, durationMs = 12)
        Repos.http.recordExchange("DELETE", "http://a/items")
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun clickIcon(description: String) = rule.onNodeWithContentDescription(description).performClick()
    private fun search(query: String) = rule.onNode(hasSetTextAction()).performTextReplacement(query)
    private fun rows() = rule.onAllNodesWithText("http://a/", substring = true)

    // Exactly these rows, top down; "a|b" is a row showing a and b.
    private fun shown(vararg rows: String) {
        rows().assertCountEquals(rows.size)
        // For example, shown("POST|404") requires exactly one row, and that row must contain both
        // POST and 404.
        rows.forEachIndexed { i, row -> row.split("|").forEach { rows()[i].assert(hasText(it, substring = true)) } }
    }

    @Test
    fun homeSwitchesTabsAndHttpHasSubTabs() {
        rule.showConsole()
        click("Rules")
        click("SSE")
        rule.onNodeWithText("SSE Console").assertExists()
        click("WebSocket")
        rule.onNodeWithText("SSE Console").assertDoesNotExist()
        click("HTTP")
        click("Logs")
        shown("items", "orders", "users")
    }

    @Test
    fun listShowsExchangesNewestFirstAndFollowsNewOnes() {
        rule.showConsole()
        // The DELETE row reads Pending because it has no status, and the GET row ends with its
        // formatted time and its duration joined by a middle dot.
        shown("DELETE|http://a/items|Pending", "POST|404", "GET|http://a/users|200|${formatTime(1_000)} · 84 ms")
        Repos.http.recordExchange("PUT", "http://a/new", responseCode = 500)
        rows()[0].assert(hasText("http://a/new")).assertIsDisplayed()
    }

    @Test
    fun searchNarrowsByUrlOrMethodAndClears() {
        rule.showConsole()
        clickIcon("Search")
        // Upper-case USERS still finds users, and delete matches the DELETE method rather than a
        // URL.
        search("USERS")
        shown("users")
        search("delete")
        shown("items")
        search("zzz")
        click("No matches")
        click("Clear search")
        shown("items", "orders", "users")
        clickIcon("Search")
        search("orders")
        shown("orders")
        rule.onAllNodesWithContentDescription("Close search")[0].performClick()
        shown("items", "orders", "users")
    }

    @Test
    fun filterSheetNarrowsCountsAndResets() {
        rule.showConsole()
        clickIcon("Filter")
        // The selectable condition picks the filter chip rather than a row's method text.
        rule.onNode(hasText("POST") and isSelectable()).performClick()
        rule.onNode(hasText("DELETE") and isSelectable()).performClick()
        shown("items", "orders")
        // The 4xx class drops the DELETE exchange, which has no status to match, so only orders is
        // left.
        click("4xx")
        shown("orders")
        // The badge counts two methods plus one status class, the same sum activeCount gives in
        // filterAndSearchRules.
        rule.onNodeWithContentDescription("Filter").assert(hasText("3"))
        click("Reset")
        shown("items", "orders", "users")
        click("Done")
        rule.onNodeWithContentDescription("Filter").assert(hasText("3").not())
    }

    @Test
    fun clearAsksFirst() {
        rule.showConsole()
        clickIcon("Clear")
        click("Cancel")
        shown("items", "orders", "users")
        clickIcon("Clear")
        // The dialog's own Clear button confirms; the icon alone only asks.
        click("Clear")
        shown()
        rule.onNodeWithContentDescription("Clear").assertDoesNotExist()
    }

    @Test
    fun detailShowsTheExchangeCopiesBodiesAndGoesBack() {
        rule.showConsole()
        click("http://a/orders")
        for (text in listOf("POST http://a/orders", "Status: 404", "Time: ", "Duration: 12 ms", "Accept: json")) {
            rule.onNodeWithText(text, substring = true).assertExists()
        }
        clickIcon("Copy request body")
        assertEquals("{}", clipboardText())
        rule.onNodeWithText("Copied to clipboard").assertExists()
        clickIcon("Back")
        click("http://a/users")
        rule.onNodeWithText("Status: 404").assertDoesNotExist()
    }

    @Test
    fun detailOfAClearedExchangeSaysNotFound() {
        // At 1000 dp the list's Clear icon stays reachable while the detail is open beside it.
        rule.showConsole(width = 1000.dp)
        click("http://a/users")
        clickIcon("Clear")
        click("Clear")
        rule.onNodeWithText("Request not found").assertExists()
    }

    @Test
    fun filterAndSearchRules() {
        // Builds logs holding only id, method, URL and status; visibleLogs returns them highest id
        // first.
        fun log(id: Long, method: String, url: String, code: Int?) = HttpLog(id, method, url, responseCode = code, timestamp = 0)
        val logs = listOf(log(1, "GET", "x/a", 200), log(2, "POST", "x/Get", 302), log(3, "GET", "x/b", null), log(4, "PUT", "x/c", 503))
        fun ids(filter: HttpFilter = HttpFilter(), query: String = "") = visibleLogs(logs, filter, query).map { it.id }
        assertEquals(listOf(4L, 3, 2, 1), ids())
        assertEquals(listOf(3L, 1), ids(HttpFilter(methods = setOf("GET"))))
        // A status filter leaves out pending exchanges; methods and status classes must both match.
        assertEquals(listOf(4L, 1), ids(HttpFilter(statusClasses = setOf(2, 5))))
        // Log 4 matches PUT, but its 503 fails the 2xx class, so only log 1 passes.
        assertEquals(listOf(1L), ids(HttpFilter(setOf("GET", "PUT"), setOf(2))))
        assertEquals(3, HttpFilter(setOf("GET", "PUT"), setOf(2)).activeCount)
        // The search matches URL or method, ignoring case.
        assertEquals(listOf(3L, 2, 1), ids(query = "get"))
        assertEquals(listOf(4L), ids(query = "X/C"))
        // The PUT log's URL x/c has no get in it, and the other logs fail the method filter.
        assertEquals(emptyList<Long>(), ids(HttpFilter(methods = setOf("PUT")), "get"))
    }
}
