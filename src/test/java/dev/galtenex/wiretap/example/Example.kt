/*
 * A runnable host for the console. It takes the repositories from WiretapKoinContext's Koin
 * application and records sample HTTP exchanges, a finished WebSocket session, an SSE stream and
 * one rule. It then opens a desktop window showing WiretapConsole. The traffic is recorded before
 * the window opens, so the console starts with every tab populated.
 */
package dev.galtenex.wiretap.example

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import dev.galtenex.wiretap.data.HttpLogRepository
import dev.galtenex.wiretap.data.RuleRepository
import dev.galtenex.wiretap.data.SocketRepository
import dev.galtenex.wiretap.data.SseRepository
import dev.galtenex.wiretap.di.WiretapKoinContext
import dev.galtenex.wiretap.domain.model.Rule
import dev.galtenex.wiretap.domain.model.SocketContentType.Binary
import dev.galtenex.wiretap.domain.model.SocketContentType.Close
import dev.galtenex.wiretap.domain.model.SocketContentType.Ping
import dev.galtenex.wiretap.domain.model.SocketContentType.Pong
import dev.galtenex.wiretap.domain.model.SocketContentType.Text
import dev.galtenex.wiretap.domain.model.SocketMessageType.Received
import dev.galtenex.wiretap.domain.model.SocketMessageType.Sent
import dev.galtenex.wiretap.ui.screens.WiretapConsole

/** The host's part: records a little traffic, then shows the console in a window. */
fun main() {
    val koin = WiretapKoinContext.koinApp.koin
    val json = mapOf("Content-Type" to "application/json")
    koin.get<HttpLogRepository>().apply {
        // Positional form: method, URL, request headers, request body and status, then the
        // response's headers, its body and the duration in ms.
        recordExchange("GET", "https://api.example.com/users", json, null, 200, json, """[{"id":1,"name":"Ada"}]""", 84)
        recordExchange(
            "POST", "https://api.example.com/users", json + ("Authorization" to "Bearer abc"), """{"name":"Lin"}""",
            201, json, """{"id":2,"name":"Lin"}""", 132,
        )
        recordExchange("DELETE", "https://api.example.com/users/7", responseCode = 404, responseBody = "Not found", durationMs = 40)
        recordExchange("GET", "https://api.example.com/health", responseCode = 503, durationMs = 1200)
        // No status is given, so this exchange lists as pending.
        recordExchange("PUT", "https://api.example.com/users/2", json, """{"name":"Lin B"}""")
    }
    koin.get<SocketRepository>().apply {
        val socket = openSocket("wss://chat.example.com/live")
        recordMessage(socket, Sent, Text, """{"op":"join","room":"lobby"}""")
        recordMessage(socket, Received, Text, """{"op":"joined","users":3}""")
        // Binary payloads are passed as text too.
        recordMessage(socket, Received, Binary, "00 ff 12 7a")
        recordMessage(socket, Sent, Ping, "")
        recordMessage(socket, Received, Pong, "")
        recordMessage(socket, Sent, Text, "hello lobby")
        recordMessage(socket, Sent, Close, "going away")
        recordMessage(socket, Received, Close, "bye")
        // Closed after its messages, so it lists as Closed, while the SSE connection below stays
        // open.
        closeSocket(socket)
    }
    koin.get<SseRepository>().apply {
        val connection = openConnection("https://stream.example.com/prices")
        recordEvent(connection, "1", "price", """{"symbol":"BTC","price":42500}""")
        recordEvent(connection, "2", "price", """{"symbol":"ETH","price":2300}""")
        // An event with no id.
        recordEvent(connection, null, "heartbeat", "ping")
    }
    koin.get<RuleRepository>().save(
        Rule(urlPattern = "https://api.example.com/users/*", headers = json, statusCode = 503, responseBody = "Maintenance"),
    )
    application {
        // Wide enough for the list-detail layout; narrower, a detail takes the whole window.
        Window(::exitApplication, rememberWindowState(width = 1100.dp, height = 720.dp), title = "Wiretap example") {
            // exitApplication also serves as onBack, so the console's root Close quits the demo.
            WiretapConsole(onBack = ::exitApplication)
        }
    }
}
