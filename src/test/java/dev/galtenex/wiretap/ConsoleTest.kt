package dev.galtenex.wiretap

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
        rule.onNodeWithContentDescription("Close").performClick()
        assertTrue(closed)
    }
}
