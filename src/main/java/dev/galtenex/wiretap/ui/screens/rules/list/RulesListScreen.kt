/*
 * Lists stored mock rules, filtered by URL pattern, with a button to add a new one. The view model
 * exposes the repository's rule flow and a public query flow. The screen filters the rules during
 * composition, ignoring case, so a new query changes the list without touching the repository.
 * Tapping a row opens that rule's detail pane, and the floating button opens the create screen
 * with its default arguments.
 */
package dev.galtenex.wiretap.ui.screens.rules.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.galtenex.wiretap.data.RuleRepository
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator
import kotlinx.coroutines.flow.MutableStateFlow

class RulesListViewModel(repository: RuleRepository) : ViewModel() {
    val rules = repository.rules
    /**
     * Public and mutable; updateSearchQuery is the setter callers use.
     */
    val query = MutableStateFlow("")

    fun updateSearchQuery(query: String) {
        this.query.value = query
    }
}

@Composable
fun RulesListScreen(modifier: Modifier, rulesListViewModel: RulesListViewModel) {
    val query by rulesListViewModel.query.collectAsStateWithLifecycle()
    // Filtering reruns on each recomposition, and an empty query keeps every rule, since any text
    // contains "".
    val rules = rulesListViewModel.rules.collectAsStateWithLifecycle().value.filter { it.urlPattern.contains(query, true) }
    val navigator = LocalWiretapNavigator.current
    Box(modifier) {
        LazyColumn {
            // Each row leads with the rule's status code and shows its URL pattern as the
            // headline.
            items(rules) { rule ->
                ListItem(
                    modifier = Modifier.clickable { navigator.pushDetailPane(WiretapScreen.RuleDetailScreen(rule.id)) },
                    leadingContent = { Text("${rule.statusCode}") },
                    headlineContent = { Text(rule.urlPattern) },
                )
            }
        }
        // Drawn after the list inside the Box, so it sits over the list at the bottom end.
        ExtendedFloatingActionButton(
            onClick = { navigator.pushDetailPane(WiretapScreen.CreateRuleScreen()) },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
        ) { Text("New rule") }
    }
}
