/*
 * Text helpers for the console: byte sizes, header blocks and clock times. findMatches computes a
 * case-insensitive search, and highlightText turns its results into styled spans.
 */
package dev.galtenex.wiretap.helper.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun formatBytes(bytes: Long): String = when {
    // Uses binary units: 1536 gives "1.5 KB" and 3145728 gives "3.0 MB". Locale.US keeps the
    // decimal separator a dot.
    bytes < 1024 -> "$bytes B"
    bytes < 1024 * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
    else -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
}

/** One "Name: value" line a header. */
fun formatHeaders(headers: Map<String, String>): String = headers.entries.joinToString("\n") { "${it.key}: ${it.value}" }

/** Local clock time with milliseconds, e.g. 14:03:27.512. */
fun formatTime(timestamp: Long): String = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date(timestamp))

/** Every case-insensitive occurrence of [query] in [text], in order; none for a blank query. */
fun findMatches(text: String, query: String): List<IntRange> {
    if (query.isBlank()) return emptyList()
    val matches = mutableListOf<IntRange>()
    var start = text.indexOf(query, ignoreCase = true)
    while (start >= 0) {
        matches += start until start + query.length
        // The search resumes after the end of each match, so matches never overlap: "aaaa"
        // searched for "aa" gives 0..1 and 2..3.
        start = text.indexOf(query, start + query.length, ignoreCase = true)
    }
    return matches
}

private val matchStyle = SpanStyle(background = Color(0xFFFFF176), color = Color.Black)
private val activeMatchStyle = SpanStyle(background = Color(0xFFFF9800), color = Color.Black)

/** [text] with every match of [query] marked, and [activeRange] marked more strongly. */
fun highlightText(text: String, query: String, activeRange: IntRange? = null): AnnotatedString =
    buildAnnotatedString {
        append(text)
        for (range in findMatches(text, query)) {
            // addStyle takes an exclusive end, hence last + 1. activeRange is found by equality,
            // so it must be one of the ranges findMatches returns for the same text and query.
            addStyle(if (range == activeRange) activeMatchStyle else matchStyle, range.first, range.last + 1)
        }
    }
