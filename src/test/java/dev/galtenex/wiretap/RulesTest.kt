/*
 * Tests the rules feature: listing, searching and opening rules, creating and editing through the
 * form, deleting from the detail, building a rule from a recorded exchange, and the prefillForm
 * and checkStatusCode helpers on their own. The save helper stores a rule directly through the
 * repository and returns its id, which the deep links to the edit and detail screens use.
 */
package dev.galtenex.wiretap

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import dev.galtenex.wiretap.domain.model.Rule
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.ui.screens.rules.create.PrefillConfig
import dev.galtenex.wiretap.ui.screens.rules.create.RuleForm
import dev.galtenex.wiretap.ui.screens.rules.create.checkStatusCode
import dev.galtenex.wiretap.ui.screens.rules.create.prefillForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class RulesTest {
    /**
     * Fully qualified because Rule here names the domain model imported above.
     */
    @get:org.junit.Rule
    val rule = createComposeRule()

    @Before
    fun setUp() = Repos.reset()

    private fun save(url: String = "https://a.test/users", code: Int = 404) =
        Repos.rules.save(Rule(urlPattern = url, headers = mapOf("A" to "1"), body = "{}", statusCode = code, responseBody = "ok"))

    private fun text(text: String) = rule.onNodeWithText(text)

    private fun click(text: String) = text(text).performClick()

    private fun clickIcon(description: String) = rule.onNodeWithContentDescription(description).performClick()

    @Test
    fun rulesTabListsSearchesAndOpens() {
        save()
        save("https://a.test/orders", 201)
        rule.showConsole()
        click("Rules")
        text("201").assertExists()
        clickIcon("Search")
        // The search ignores case, so USERS keeps users and hides orders.
        rule.onNode(hasSetTextAction()).performTextInput("USERS")
        text("https://a.test/orders").assertDoesNotExist()
        click("New rule")
        text("URL pattern").assertExists()
        clickIcon("Back")
        click("https://a.test/users")
        rule.onNodeWithContentDescription("Delete").assertExists()
    }

    @Test
    fun createRefusesABadStatusCodeThenInserts() {
        rule.showConsole(deepLink = WiretapScreen.CreateRuleScreen())
        text("URL pattern").performTextInput("https://a.test/x")
        // The line B : x:y becomes B to x:y, as the assertion below checks: the name is trimmed,
        // the value keeps its later colon, and the trailing blank line adds nothing.
        text("Headers (Name: value, one a line)").performTextInput("A: 1\nB : x:y\n")
        text("Status code").performTextReplacement("99")
        click("Save")
        // 99 is refused with a message, and nothing is stored.
        text("Enter a number from 100 to 599").assertExists()
        assertTrue(Repos.rules.rules.value.isEmpty())
        text("Status code").performTextReplacement("418")
        click("Save")
        click("Rules")
        text("https://a.test/x").assertExists()
        assertEquals(mapOf("A" to "1", "B" to "x:y"), Repos.rules.rules.value.single().headers)
    }

    @Test
    fun editShowsTheRuleAndSaveReplacesIt() {
        val id = save()
        rule.showConsole(deepLink = WiretapScreen.CreateRuleScreen(existingRuleId = id))
        text("A: 1").assertExists()
        text("Status code").performTextReplacement("500")
        click("Save")
        click("Rules")
        // Saving an existing rule replaces it, so the old 404 is gone rather than listed twice.
        text("500").assertExists()
        text("404").assertDoesNotExist()
    }

    @Test
    fun detailShowsEveryFieldEditsAndDeletes() {
        val id = save()
        rule.showConsole(deepLink = WiretapScreen.RuleDetailScreen(id))
        listOf("https://a.test/users", "A: 1", "{}", "404", "ok").forEach { text(it).assertExists() }
        clickIcon("Edit")
        text("Edit rule").assertExists()
        clickIcon("Back")
        clickIcon("Delete")
        // Deleting returns to the console home and empties the repository.
        text("HTTP Console").assertExists()
        assertTrue(Repos.rules.rules.value.isEmpty())
    }

    @Test
    fun ruleFromAnExchangeTakesWhatIsTicked() {
        val logId = Repos.http.recordExchange("POST", "https://a.test/in", mapOf("A" to "1", "B" to "2"), "{}", 200)
        rule.showConsole(deepLink = WiretapScreen.HttpDetailScreen(logId))
        click("Create rule")
        // Continue stays disabled until a field is ticked; here only URL and header B get ticked.
        text("Continue").assertIsNotEnabled()
        click("URL")
        click("B")
        click("Continue")
        text("https://a.test/in").assertExists()
        text("B: 2").assertExists()
        click("Save")
        // After saving, the console is back on the exchange's detail.
        text("Request headers").assertExists()
        assertEquals(mapOf("B" to "2"), Repos.rules.rules.value.single().headers)
    }

    @Test
    fun prefillTakesOnlyTheTickedFields() {
        val log = Repos.http.run { get(recordExchange("PUT", "https://a.test/u", mapOf("A" to "1", "B" to "2"), "x"))!! }
        // The three flags select URL, headers and body. The header-name set only counts when the
        // headers flag is on, so A is left out here.
        assertEquals(RuleForm(urlPattern = log.url), prefillForm(log, PrefillConfig(log.id, true, false, false, setOf("A"))))
        assertEquals(RuleForm(headers = "B: 2", body = "x"), prefillForm(log, PrefillConfig(log.id, false, true, true, setOf("B"))))
    }

    @Test
    fun statusCodeMustBeFrom100To599() {
        // null means valid: both ends of 100 to 599 pass, while 99, 600 and the non-numeric 2xx
        // fail.
        assertEquals(listOf(true, true, false, false, false), listOf("100", "599", "99", "600", "2xx").map { checkStatusCode(it) == null })
    }
}
