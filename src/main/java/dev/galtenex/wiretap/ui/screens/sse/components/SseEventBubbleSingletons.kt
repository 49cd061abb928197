/*
 * Holds two ready-made SSE bubble samples, one with an event type and one without.
 */
package dev.galtenex.wiretap.ui.screens.sse.components

import androidx.compose.runtime.Composable
import dev.galtenex.wiretap.domain.model.SseEvent

/**
 * Lambda-memoization of Compose instances.
 */
internal object SseEventBubbleSingletons {
    @JvmField
    val messageEventSample: @Composable () -> Unit = @Composable {
        // A sample with an explicit eventType, a short numeric eventId and a short JSON data
        // payload.
        SseEventBubble(
            event = SseEvent(
                id = 1L,
                connectionId = 1L,
                eventType = "message",
                data = """{"type":"edit","title":"Winnebago"}""",
                eventId = "142817583",
                timestamp = 1710850000000L,
                sequenceNumber = 38L,
            ),
        )
    }

    /**
     * A second sample whose eventId is a long JSON array rather than a short number, so the bubble
     * receives an id far longer than the first sample's.
     */
    @JvmField
    val untypedEventSample: @Composable () -> Unit = @Composable {
        // Raw strings take no backslash escapes, so ${'$'} writes the literal $ of the $schema
        // key. eventType is omitted here, so SseEvent's default applies.
        SseEventBubble(
            event = SseEvent(
                id = 2L,
                connectionId = 1L,
                data = """{"${'$'}schema":"/mediawiki/recentchange/1.0.0"}""",
                eventId = """[{"topic":"eqiad.mediawiki.recentchange","partition":0,"timestamp":1787598711080},{"topic":"codfw.mediawiki.recentchange","partition":0,"offset":-1}]""",
                timestamp = 1710850001000L,
                sequenceNumber = 1024L,
            ),
        )
    }
}
