/*
 * Models a recorded WebSocket connection, the direction and frame kind of each message, and the
 * message itself. A message's byteCount defaults to the UTF-8 size of its content.
 */
package dev.galtenex.wiretap.domain.model

data class SocketConnection(val id: Long, val url: String, val openedAt: Long, val closedAt: Long? = null) {
    val isOpen: Boolean get() = closedAt == null
}

enum class SocketMessageType { Sent, Received }

enum class SocketContentType { Text, Binary, Ping, Pong, Close }

/** Only text frames take part in search; binary payloads and control frames don't. */
val SocketContentType.isTextSearchable: Boolean get() = this == SocketContentType.Text

/**
 * socketId links a message to the id of its SocketConnection.
 */
data class SocketMessage(
    val id: Long,
    val socketId: Long,
    val direction: SocketMessageType,
    val contentType: SocketContentType,
    val content: String,
    val byteCount: Long = content.encodeToByteArray().size.toLong(),
    val timestamp: Long,
)
