package dev.galtenex.wiretap.ui.screens.socket.detail

import androidx.compose.runtime.Composable

// PLACEHOLDER
@Composable
fun SocketDetailScreenView(socketId: Long) {}
