/*
 * Renders one captured socket message in a list. MessageBubble sends Ping, Pong and Close frames
 * to a small centered label, and every other content type to a bubble aligned by direction. Search
 * highlighting is passed on only for content types marked text-searchable. For other types the
 * query becomes empty and the active range null, so their text is shown without highlights. The
 * bubble shows selectable monospace content, then a footer row with time, size and a copy button.
 */
package dev.galtenex.wiretap.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import dev.galtenex.wiretap.domain.model.SocketContentType
import dev.galtenex.wiretap.domain.model.SocketMessage
import dev.galtenex.wiretap.domain.model.SocketMessageType
import dev.galtenex.wiretap.domain.model.isTextSearchable
import dev.galtenex.wiretap.helper.util.formatBytes
import dev.galtenex.wiretap.helper.util.highlightText
import dev.galtenex.wiretap.helper.util.formatTime

/** Displays a single socket message as a chat-style bubble (data) or a compact label (control). */
@Composable
fun MessageBubble(
    modifier: Modifier = Modifier,
    message: SocketMessage,
    searchQuery: String? = "",
    activeMatchRange: IntRange? = null,
) {
    when (message.contentType) {
        SocketContentType.Ping, SocketContentType.Pong, SocketContentType.Close ->
            ControlFrameLabel(modifier, message)
        else -> {
            val isSearchable = message.contentType.isTextSearchable
            // A null searchQuery also falls back to an empty string through the elvis, because
            // DataFrameBubble requires a non-null String.
            DataFrameBubble(
                modifier = modifier,
                message = message,
                searchQuery = searchQuery.takeIf { isSearchable } ?: "",
                activeMatchRange = activeMatchRange.takeIf { isSearchable },
            )
        }
    }
}

@Composable
private fun ControlFrameLabel(modifier: Modifier = Modifier, message: SocketMessage) {
    // The else branch returns from the composable without emitting anything. MessageBubble calls
    // this only for the three control types.
    val label = when (message.contentType) {
        SocketContentType.Ping -> "Ping"
        SocketContentType.Pong -> "Pong"
        // The close payload is appended only when it is not blank. For example, content "1000 bye"
        // gives "Close — 1000 bye", while blank content gives just "Close".
        SocketContentType.Close -> "Close" + message.content.takeIf { it.isNotBlank() }
            ?.let { " — $it" }.orEmpty()
        else -> return
    }
    Box(modifier.padding(horizontal = 12.dp, vertical = 4.dp), contentAlignment = Alignment.Center) {
        Text(
            text = "$label · ${formatTime(message.timestamp)}",
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
private fun DataFrameBubble(
    modifier: Modifier = Modifier,
    message: SocketMessage,
    searchQuery: String = "",
    activeMatchRange: IntRange? = null,
) {
    // Sent messages align to the end with primaryContainer colors. Any other direction aligns to
    // the start with surfaceVariant colors.
    val isSent = message.direction == SocketMessageType.Sent
    val align = if (isSent) Alignment.CenterEnd else Alignment.CenterStart
    val bg = if (isSent) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
    val fg = if (isSent) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant

    Box(modifier.padding(horizontal = 12.dp, vertical = 3.dp), contentAlignment = align) {
        // widthIn caps the bubble at 300dp so long payloads wrap. Background is applied before
        // padding, so the colored shape includes the 10dp inner padding.
        Column(
            Modifier
                .widthIn(max = 300.dp)
                .background(bg, RoundedCornerShape(12.dp))
                .padding(10.dp),
        ) {
            // SelectionContainer lets the user select part of the highlighted text, while the copy
            // button below copies the whole message.
            SelectionContainer {
                Text(
                    text = highlightText(message.content, searchQuery, activeMatchRange),
                    color = fg,
                    style = MaterialTheme.typography.bodySmall,
                    fontFamily = FontFamily.Monospace,
                )
            }
            Spacer(Modifier.height(2.dp))
            // align(End) pins the footer to the bubble's right edge. Its texts share the
            // foreground color at 60% alpha.
            Row(
                Modifier.align(Alignment.End),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = formatTime(message.timestamp),
                    color = fg.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = formatBytes(message.byteCount),
                    color = fg.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelSmall,
                )
                // Copies message.content, the raw text, not the highlighted annotated string shown
                // above.
                CopyIconButton(
                    text = message.content,
                    tint = fg.copy(alpha = 0.6f),
                    description = "Copy message",
                    copiedMessage = "Message copied",
                )
            }
        }
    }
}
