package dev.galtenex.wiretap.domain.model

/** An HTTP mock: what a request must match, and the response that stands for it. Id 0 is unsaved. */
data class Rule(
    val id: Long = 0,
    val urlPattern: String,
    val headers: Map<String, String> = emptyMap(),
    val body: String? = null,
    val statusCode: Int,
    val responseBody: String = "",
)
