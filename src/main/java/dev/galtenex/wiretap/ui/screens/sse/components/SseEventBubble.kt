/*
 * Renders one server-sent event as a rounded card, with an optional bold event type, selectable
 * monospace data, an optional right-aligned id and a footer showing time, size and a copy button.
 * The event type, data and id each go through highlightText with the same search query.
 * activeRangeFor passes the active match range to only the one field named by activeMatchField, so
 * at most one of the three gets it. Two previews render sample events, one with a long id.
 */
package dev.galtenex.wiretap.ui.screens.sse.components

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
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import dev.galtenex.wiretap.domain.model.SseEvent
import dev.galtenex.wiretap.helper.util.formatBytes
import dev.galtenex.wiretap.helper.util.highlightText
import dev.galtenex.wiretap.helper.util.formatTime
import dev.galtenex.wiretap.ui.common.CopyIconButton
import dev.galtenex.wiretap.ui.screens.sse.detail.SseMatchField

/**
 * Both activeMatchField and activeMatchRange must be non-null for any field to receive an active
 * range. If either is null, the three fields get only the query with a null active range.
 */
@Composable
fun SseEventBubble(
    modifier: Modifier = Modifier,
    event: SseEvent,
    searchQuery: String = "",
    activeMatchField: SseMatchField? = null,
    activeMatchRange: IntRange? = null,
) {
    val bgColor = MaterialTheme.colorScheme.surfaceVariant
    val textColor = MaterialTheme.colorScheme.onSurfaceVariant

    // The Box pads 12dp horizontally and 3dp vertically, and aligns the card to the start. If the
    // caller's modifier makes the Box wider than the card, the card sits at the left.
    Box(
        modifier = modifier.padding(12.dp, 3.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The width is capped at 360dp. The background is applied before the padding, so the 10dp
        // inset falls inside the coloured rounded shape. Reversing the two would leave the text
        // flush against the card's edge.
        Column(
            modifier = Modifier
                .widthIn(max = 360.dp)
                .background(color = bgColor, shape = RoundedCornerShape(12.dp))
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The Spacer sits inside let, so an event without a type gets neither the label nor
            // the 2dp gap above the data.
            event.eventType?.let { type ->
                Text(
                    text = highlightText(type, searchQuery, activeRangeFor(activeMatchRange, activeMatchField, SseMatchField.EventType)),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.height(2.dp))
            }

            // Only the data text is wrapped for selection. The type, id and footer text cannot be
            // selected.
            SelectionContainer {
                Text(
                    text = highlightText(event.data, searchQuery, activeRangeFor(activeMatchRange, activeMatchField, SseMatchField.Data)),
                    style = MaterialTheme.typography.bodySmall,
                    color = textColor,
                    fontFamily = FontFamily.Monospace,
                )
            }

            Spacer(Modifier.height(2.dp))

            // The id is right-aligned and limited to one line with an ellipsis, so a long id, as
            // in the second preview, is cut short instead of wrapping.
            event.eventId?.let { id ->
                Text(
                    text = buildAnnotatedString {
                        // The prefix is appended outside highlightText, so it is never
                        // highlighted. Match ranges are applied to the id string alone, not to the
                        // prefix.
                        append("id: ")
                        append(highlightText(id, searchQuery, activeRangeFor(activeMatchRange, activeMatchField, SseMatchField.EventId)))
                    },
                    modifier = Modifier.align(Alignment.End),
                    color = textColor.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                Spacer(Modifier.height(2.dp))
            }

            // The footer metadata is drawn at 0.6 alpha of the text colour, the same dimming used
            // for the id line.
            Row(
                modifier = Modifier.align(Alignment.End),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = formatTime(event.timestamp),
                    color = textColor.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
                Text(
                    text = formatBytes(event.byteCount),
                    color = textColor.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
                // The button copies only event.data; the type and id are not included.
                CopyIconButton(text = event.data, description = "Copy event data", tint = textColor.copy(alpha = 0.6f), copiedMessage = "Event copied")
            }
        }
    }
}

// The active match range only applies to the field that holds the active match.
private fun activeRangeFor(
    activeMatchRange: IntRange?,
    activeMatchField: SseMatchField?,
    field: SseMatchField,
): IntRange? = if (activeMatchRange != null && activeMatchField == field) activeMatchRange else null

/**
 * The preview passes byteCount as the fixed value 45 and does not measure it from the data string.
 */
@Preview
@Composable
private fun Preview_SseEventBubble() {
    MaterialTheme {
        SseEventBubble(
            modifier = Modifier,
            event = SseEvent(
                connectionId = 1,
                eventId = "1",
                eventType = "update",
                data = """{"price": 42500, "change": "+1.2%"}""",
                timestamp = System.currentTimeMillis(),
                byteCount = 45,
            ),
        )
    }
}

/**
 * This id is long enough to exercise the one-line ellipsis on the id row.
 */
@Preview
@Composable
private fun Preview_SseEventBubbleLongEventId() {
    MaterialTheme {
        SseEventBubble(
            modifier = Modifier,
            event = SseEvent(
                connectionId = 1,
                eventId = "1caba477-40e4-46b7-a010-41ce0907c1c7:1",
                eventType = "update",
                data = """{"price": 42500, "change": "+1.2%"}""",
                timestamp = System.currentTimeMillis(),
                byteCount = 45,
            ),
        )
    }
}
