/*
 * Lets the user pick which parts of a captured request a new rule should copy before the rule form
 * opens. The choices are local remember state. Continue removes this sheet and pushes the
 * create-rule screen with the log id and those choices, and nothing is drawn when the log id is
 * not found.
 */
package dev.galtenex.wiretap.ui.screens.rules.criteria

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.galtenex.wiretap.data.HttpLogRepository
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator
import org.koin.compose.koinInject

@Composable
fun SelectRuleCriteriaSheetView(logId: Long) {
    // A one-time lookup, not a collected flow; when it returns null the composable returns before
    // drawing anything.
    val log = koinInject<HttpLogRepository>().get(logId) ?: return
    val navigator = LocalWiretapNavigator.current
    var includeUrl by remember { mutableStateOf(false) }
    var includeBody by remember { mutableStateOf(false) }
    var headerKeys by remember { mutableStateOf(emptySet<String>()) }

    // The whole row is toggleable and the Checkbox gets a null callback, so a tap anywhere toggles
    // the choice exactly once.
    @Composable
    fun Tick(label: String, checked: Boolean, onChange: (Boolean) -> Unit) =
        Row(Modifier.toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked, null)
            Text(label)
        }
    Column(Modifier.padding(16.dp)) {
        Tick("URL", includeUrl) { includeUrl = it }
        Text("Headers")
        // One tick per request header name, all off at first.
        log.requestHeaders.keys.forEach { key ->
            Tick(key, key in headerKeys) { headerKeys = if (it) headerKeys + key else headerKeys - key }
        }
        Tick("Body", includeBody) { includeBody = it }
        // pop runs before the push so the sheet is removed before the form opens; includeHeaders
        // is true exactly when some header key is ticked. The button stays disabled until at least
        // one part is chosen.
        Button(
            onClick = {
                navigator.pop()
                navigator.pushDetailPane(
                    WiretapScreen.CreateRuleScreen(null, logId, includeUrl, headerKeys.isNotEmpty(), includeBody, headerKeys),
                )
            },
            enabled = includeUrl || includeBody || headerKeys.isNotEmpty(),
        ) { Text("Continue") }
    }
}
