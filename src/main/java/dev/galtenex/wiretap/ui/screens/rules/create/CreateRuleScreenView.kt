package dev.galtenex.wiretap.ui.screens.rules.create

import androidx.compose.runtime.Composable

// PLACEHOLDER
data class PrefillConfig(val logId: Long?, val includeUrl: Boolean, val includeHeaders: Boolean, val includeBody: Boolean, val selectedHeaderKeys: Set<String>)

@Composable
fun CreateRuleScreenView(existingRuleId: Long?, prefillConfig: PrefillConfig) {}
