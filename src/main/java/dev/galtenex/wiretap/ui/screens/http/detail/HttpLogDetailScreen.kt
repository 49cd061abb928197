/*
 * Shows one captured HTTP exchange by id: the request line, status, time, duration, headers and
 * bodies, plus a way to start a mock rule from it. The entry is looked up in the repository's log
 * list on every emission. Each part goes through Section, which prints "None" for a missing part
 * and offers a copy button only for the two bodies.
 */
package dev.galtenex.wiretap.ui.screens.http.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.galtenex.wiretap.data.HttpLogRepository
import dev.galtenex.wiretap.helper.util.formatHeaders
import dev.galtenex.wiretap.helper.util.formatTime
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator
import dev.galtenex.wiretap.ui.common.CopyIconButton
import dev.galtenex.wiretap.ui.common.DetailTopBar
import dev.galtenex.wiretap.ui.screens.http.list.durationText
import dev.galtenex.wiretap.ui.screens.http.list.statusText
import org.koin.compose.koinInject

@Composable
fun HttpLogDetailScreen(entryId: Long) {
    // Read live, so a clear turns this into "not found".
    val log = koinInject<HttpLogRepository>().logs.collectAsStateWithLifecycle().value.find { it.id == entryId }
    val navigator = LocalWiretapNavigator.current
    Column(Modifier.fillMaxSize()) {
        // Create rule is offered only while the entry exists, since the criteria sheet it opens
        // looks up this same id.
        DetailTopBar("Request") {
            if (log != null) {
                TextButton(onClick = { navigator.pushDetailPane(WiretapScreen.SelectRuleCriteriaSheet(entryId)) }) {
                    Text("Create rule")
                }
            }
        }
        if (log == null) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { Text("Request not found") }
        } else Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("${log.method} ${log.url}")
            // statusText and durationText come from the list file and show "Pending" and "—" while
            // the response code and duration are null.
            Text("Status: ${log.statusText}")
            Text("Time: ${formatTime(log.timestamp)}")
            Text("Duration: ${log.durationText}")
            // Header sections pass no copy description, so they never get a copy button.
            Section("Request headers", log.requestHeaders.asText())
            Section("Request body", log.requestBody, "Copy request body")
            Section("Response headers", log.responseHeaders.asText())
            Section("Response body", log.responseBody, "Copy response body")
        }
    }
}

/**
 * ifEmpty { null } turns headers that format to empty text into null, which Section prints as
 * "None" instead of a blank line.
 */
private fun Map<String, String>.asText() = formatHeaders(this).ifEmpty { null }

/**
 * The copy button needs both text and a description, so a null body or a header section shows the
 * title alone.
 */
@Composable
private fun Section(title: String, text: String?, copyDescription: String? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
        if (text != null && copyDescription != null) CopyIconButton(text, description = copyDescription)
    }
    // A monospace font keeps raw headers and payloads aligned as they were captured.
    Text(text ?: "None", style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
}
