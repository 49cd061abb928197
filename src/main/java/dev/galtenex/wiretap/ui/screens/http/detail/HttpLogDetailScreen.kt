package dev.galtenex.wiretap.ui.screens.http.detail

import androidx.compose.runtime.Composable

// PLACEHOLDER: replaced by the HTTP area.
@Composable
fun HttpLogDetailScreen(entryId: Long) {}
