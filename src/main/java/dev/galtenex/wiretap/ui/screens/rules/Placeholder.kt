package dev.galtenex.wiretap.ui.screens.rules.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import dev.galtenex.wiretap.data.RuleRepository

// PLACEHOLDER: replaced by the Rules area (rules.list, rules.view, rules.create, rules.criteria).
class RulesListViewModel(private val repository: RuleRepository) : ViewModel() {
    fun updateSearchQuery(query: String) {}
}

@Composable
fun RulesListScreen(modifier: Modifier, rulesListViewModel: RulesListViewModel) {}
