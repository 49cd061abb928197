/*
 * Shows one stored rule read-only, with edit and delete actions in the top bar. The rule is found
 * in the repository's live list, so a saved edit shows here on return. Edit opens the form for
 * this id, and delete removes the rule before popping the pane.
 */
package dev.galtenex.wiretap.ui.screens.rules.view

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.galtenex.wiretap.data.RuleRepository
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator
import dev.galtenex.wiretap.ui.common.DetailTopBar
import dev.galtenex.wiretap.ui.screens.rules.create.RuleFields
import dev.galtenex.wiretap.ui.screens.rules.create.toForm
import org.koin.compose.koinInject

@Composable
fun RuleDetailScreenView(ruleId: Long) {
    val repository = koinInject<RuleRepository>()
    val rule = repository.rules.collectAsStateWithLifecycle().value.find { it.id == ruleId }
    val navigator = LocalWiretapNavigator.current
    Column {
        DetailTopBar("Rule") {
            IconButton(onClick = { navigator.pushDetailPane(WiretapScreen.CreateRuleScreen(existingRuleId = ruleId)) }) {
                Icon(Icons.Default.Edit, "Edit")
            }
            // The rule is deleted before pop, so the live list drops it while this pane is still
            // open.
            IconButton(onClick = { repository.delete(ruleId); navigator.pop() }) { Icon(Icons.Default.Delete, "Delete") }
        }
        // RuleFields without onChange draws read-only fields; once the rule is gone only the top
        // bar remains.
        if (rule != null) RuleFields(rule.toForm())
    }
}
