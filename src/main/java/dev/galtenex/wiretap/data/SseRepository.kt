/*
 * Records server-sent event streams in memory as two StateFlow lists, connections and their
 * events, with ids drawn from one atomic counter shared by both. recordEvent also numbers events
 * per connection through a concurrent map. closeConnection only stamps closedAt, and clear later
 * uses that stamp to decide which connections to keep.
 */
package dev.galtenex.wiretap.data

import dev.galtenex.wiretap.domain.model.SseConnection
import dev.galtenex.wiretap.domain.model.SseEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** Holds the recorded SSE connections and their events in memory, oldest first. */
class SseRepository {
    private val nextId = AtomicLong(1)
    // Kept across clear(), so an open connection goes on numbering where it was.
    private val sequenceNumbers = ConcurrentHashMap<Long, Long>()
    private val _connections = MutableStateFlow<List<SseConnection>>(emptyList())
    private val _events = MutableStateFlow<List<SseEvent>>(emptyList())
    val connections: StateFlow<List<SseConnection>> = _connections
    val events: StateFlow<List<SseEvent>> = _events

    fun openConnection(url: String, timestamp: Long = System.currentTimeMillis()): Long {
        val id = nextId.getAndIncrement()
        _connections.update { it + SseConnection(id, url, timestamp) }
        return id
    }

    fun recordEvent(
        connectionId: Long,
        eventId: String?,
        eventType: String?,
        data: String,
        timestamp: Long = System.currentTimeMillis(),
    ) {
        // merge stores 1 for a connection's first event and adds 1 after that, atomically per key,
        // so the third event on connection 5 gets 3. The result is never null because Long::plus
        // never returns null.
        val sequenceNumber = sequenceNumbers.merge(connectionId, 1L, Long::plus)!!
        val event = SseEvent(
            nextId.getAndIncrement(), connectionId, eventId, eventType, data, timestamp,
            sequenceNumber = sequenceNumber,
        )
        _events.update { it + event }
    }

    fun closeConnection(connectionId: Long, timestamp: Long = System.currentTimeMillis()) {
        // An unknown id changes nothing; once closed, a connection is dropped by the next clear.
        _connections.update { list -> list.map { if (it.id == connectionId) it.copy(closedAt = timestamp) else it } }
    }

    /** Drops every event and every closed connection; open connections stay. */
    fun clear() {
        _events.value = emptyList()
        _connections.update { list -> list.filter { it.isOpen } }
    }
}
