/*
 * Keeps an in-memory, append-only list of HTTP exchanges in a StateFlow that observers collect.
 * recordExchange builds each HttpLog with the next id from an atomic counter and appends it, get
 * looks one up by id, and clear empties the list. The counter is not reset by clear, so ids stay
 * unique across clears.
 */
package dev.galtenex.wiretap.data

import dev.galtenex.wiretap.domain.model.HttpLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.atomic.AtomicLong

/** Holds the recorded HTTP exchanges in memory, oldest first. */
class HttpLogRepository {
    /**
     * Starts at 1, so the first exchange recorded gets id 1.
     */
    private val nextId = AtomicLong(1)
    private val _logs = MutableStateFlow<List<HttpLog>>(emptyList())
    val logs: StateFlow<List<HttpLog>> = _logs

    /** Records one exchange and returns its id; leave [responseCode] null while it is pending. */
    fun recordExchange(
        method: String,
        url: String,
        requestHeaders: Map<String, String> = emptyMap(),
        requestBody: String? = null,
        responseCode: Int? = null,
        responseHeaders: Map<String, String> = emptyMap(),
        responseBody: String? = null,
        durationMs: Long? = null,
        timestamp: Long = System.currentTimeMillis(),
    ): Long {
        // The method is uppercased before storing, so a call with "get" is kept as "GET".
        val log = HttpLog(
            nextId.getAndIncrement(), method.uppercase(), url, requestHeaders, requestBody,
            responseCode, responseHeaders, responseBody, timestamp, durationMs,
        )
        // update retries its lambda if the list changed meanwhile, so two threads recording at
        // once both get appended.
        _logs.update { it + log }
        return log.id
    }

    fun get(id: Long): HttpLog? = _logs.value.find { it.id == id }

    fun clear() {
        _logs.value = emptyList()
    }
}
