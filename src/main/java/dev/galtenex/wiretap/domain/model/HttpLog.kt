/*
 * Defines the record of one HTTP exchange and the filter the HTTP list applies to it. A log passes
 * only when it meets both sets. methods must hold uppercase names, because the log's method is
 * uppercased before comparison. A pending exchange fails any nonempty status-class set, since its
 * null class is in no set.
 */
package dev.galtenex.wiretap.domain.model

/** One recorded HTTP exchange. A null [responseCode] means no response has arrived yet. */
data class HttpLog(
    val id: Long,
    val method: String,
    val url: String,
    val requestHeaders: Map<String, String> = emptyMap(),
    val requestBody: String? = null,
    val responseCode: Int? = null,
    val responseHeaders: Map<String, String> = emptyMap(),
    val responseBody: String? = null,
    val timestamp: Long,
    val durationMs: Long? = null,
)

/** The HTTP list's filter: an empty set lets every value through. */
data class HttpFilter(
    val methods: Set<String> = emptySet(),
    val statusClasses: Set<Int> = emptySet(),
) {
    /**
     * Counts the chosen values, so selecting GET, POST and 4xx gives 3.
     */
    val activeCount: Int get() = methods.size + statusClasses.size

    // A status class is the code's hundreds digit (2 for 2xx); a pending exchange has none.
    fun matches(log: HttpLog): Boolean =
        (methods.isEmpty() || log.method.uppercase() in methods) &&
            (statusClasses.isEmpty() || log.responseCode?.div(100) in statusClasses)
}
