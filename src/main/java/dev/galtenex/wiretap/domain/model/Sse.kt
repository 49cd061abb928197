/*
 * Models a recorded SSE connection, open until closedAt is set, and one event on it. byteCount
 * defaults to the UTF-8 size of data, and id and sequenceNumber default to 0 until the repository
 * assigns them.
 */
package dev.galtenex.wiretap.domain.model

data class SseConnection(val id: Long, val url: String, val openedAt: Long, val closedAt: Long? = null) {
    val isOpen: Boolean get() = closedAt == null
}

/** One server-sent event; [sequenceNumber] counts the connection's events from 1. */
data class SseEvent(
    val id: Long = 0,
    val connectionId: Long,
    val eventId: String? = null,
    val eventType: String? = null,
    val data: String,
    val timestamp: Long,
    val byteCount: Long = data.encodeToByteArray().size.toLong(),
    val sequenceNumber: Long = 0,
)
