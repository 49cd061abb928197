package dev.galtenex.wiretap.ui.screens.home.tabs

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// PLACEHOLDER: replaced by the WebSocket area.
@Composable
fun WebSocketTabScreen(modifier: Modifier = Modifier, navigationRail: @Composable (() -> Unit)? = null) {
}
