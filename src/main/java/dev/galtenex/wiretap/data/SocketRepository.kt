/*
 * Records WebSocket traffic in memory as two StateFlow lists: connections, opened and closed by
 * id, and messages, each tied to its connection by socketId. One atomic counter numbers both
 * connections and messages, so an id is unique across the two lists and ids grow in recording
 * order. clear empties both lists but keeps the counter running.
 */
package dev.galtenex.wiretap.data

import dev.galtenex.wiretap.domain.model.SocketConnection
import dev.galtenex.wiretap.domain.model.SocketContentType
import dev.galtenex.wiretap.domain.model.SocketMessage
import dev.galtenex.wiretap.domain.model.SocketMessageType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.atomic.AtomicLong

/** Holds the recorded WebSocket connections and their messages in memory, oldest first. */
class SocketRepository {
    private val nextId = AtomicLong(1)
    private val _connections = MutableStateFlow<List<SocketConnection>>(emptyList())
    private val _messages = MutableStateFlow<List<SocketMessage>>(emptyList())
    val connections: StateFlow<List<SocketConnection>> = _connections
    val messages: StateFlow<List<SocketMessage>> = _messages

    fun openSocket(url: String, timestamp: Long = System.currentTimeMillis()): Long {
        val id = nextId.getAndIncrement()
        _connections.update { it + SocketConnection(id, url, timestamp) }
        return id
    }

    fun recordMessage(
        socketId: Long,
        direction: SocketMessageType,
        contentType: SocketContentType,
        content: String,
        timestamp: Long = System.currentTimeMillis(),
    ) {
        // byteCount is left to SocketMessage's default, the UTF-8 size of content.
        val message = SocketMessage(nextId.getAndIncrement(), socketId, direction, contentType, content, timestamp = timestamp)
        _messages.update { it + message }
    }

    fun closeSocket(socketId: Long, timestamp: Long = System.currentTimeMillis()) {
        // Setting closedAt turns isOpen false. An unknown id changes nothing, and closing again
        // overwrites the earlier time.
        _connections.update { list -> list.map { if (it.id == socketId) it.copy(closedAt = timestamp) else it } }
    }

    fun clear() {
        _connections.value = emptyList()
        _messages.value = emptyList()
    }
}
