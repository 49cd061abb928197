package dev.galtenex.wiretap.ui.screens.rules.view

import androidx.compose.runtime.Composable

// PLACEHOLDER
@Composable
fun RuleDetailScreenView(ruleId: Long) {}
