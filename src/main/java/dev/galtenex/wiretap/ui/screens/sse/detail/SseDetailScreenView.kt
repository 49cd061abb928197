package dev.galtenex.wiretap.ui.screens.sse.detail

import androidx.compose.runtime.Composable

// PLACEHOLDER
enum class SseMatchField { EventType, Data, EventId }

@Composable
fun SseHistoryClearedBanner() {}

@Composable
fun SseDetailScreenView(connectionId: Long) {}
