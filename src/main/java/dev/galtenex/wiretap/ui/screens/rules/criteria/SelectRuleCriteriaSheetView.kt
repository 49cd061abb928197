package dev.galtenex.wiretap.ui.screens.rules.criteria

import androidx.compose.runtime.Composable

// PLACEHOLDER
@Composable
fun SelectRuleCriteriaSheetView(logId: Long) {}
