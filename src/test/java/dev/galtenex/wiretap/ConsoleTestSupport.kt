/*
 * Shared test setup. Repos reaches the console's repositories through the Koin application in
 * WiretapKoinContext and empties them before each test. showConsole hosts the console at a chosen
 * width, and clipboardText reads back what the copy actions wrote to the system clipboard.
 */
package dev.galtenex.wiretap

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.galtenex.wiretap.data.HttpLogRepository
import dev.galtenex.wiretap.data.RuleRepository
import dev.galtenex.wiretap.data.SocketRepository
import dev.galtenex.wiretap.data.SseRepository
import dev.galtenex.wiretap.di.WiretapKoinContext
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.ui.screens.WiretapConsole
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.setMain
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor

/** The console's own repositories, as a host reaches them; emptied for each test. */
object Repos {
    private val koin get() = WiretapKoinContext.koinApp.koin
    /**
     * These are custom getters, so each access looks the repository up in Koin again.
     */
    val http get() = koin.get<HttpLogRepository>()
    val rules get() = koin.get<RuleRepository>()
    val sockets get() = koin.get<SocketRepository>()
    val sse get() = koin.get<SseRepository>()

    @OptIn(ExperimentalCoroutinesApi::class)
    fun reset() {
        // The view models' flows run on Dispatchers.Main (the Swing thread), which the test's idling ignores.
        Dispatchers.setMain(Dispatchers.Unconfined)
        http.clear()
        sockets.clear()
        // Open connections are closed first because clear leaves open ones in place, as
        // StreamsTest's SSE clear test expects.
        sse.connections.value.forEach { sse.closeConnection(it.id) }
        sse.clear()
        // Rules are removed one at a time by id.
        rules.rules.value.forEach { rules.delete(it.id) }
    }
}

/** Shows the console in a box of [width] (480 dp is narrow, 1000 wide) inside the 1024x768 test window. */
fun ComposeContentTestRule.showConsole(
    width: Dp = 480.dp,
    deepLink: WiretapScreen? = null,
    onBack: () -> Unit = {},
) {
    setContent {
        Box(Modifier.width(width).height(740.dp)) { WiretapConsole(deepLinkScreen = deepLink, onBack = onBack) }
    }
}

/**
 * Throws instead of returning empty when the clipboard holds no string data.
 */
fun clipboardText(): String = Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) as String
