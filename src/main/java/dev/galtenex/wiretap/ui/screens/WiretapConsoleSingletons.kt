/*
 * Holds one composable per route type, each passing its route's fields as arguments to the
 * matching screen.
 */
package dev.galtenex.wiretap.ui.screens

import androidx.compose.runtime.Composable
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.ui.screens.http.detail.HttpLogDetailScreen
import dev.galtenex.wiretap.ui.screens.rules.create.CreateRuleScreenView
import dev.galtenex.wiretap.ui.screens.rules.create.PrefillConfig
import dev.galtenex.wiretap.ui.screens.rules.criteria.SelectRuleCriteriaSheetView
import dev.galtenex.wiretap.ui.screens.rules.view.RuleDetailScreenView
import dev.galtenex.wiretap.ui.screens.socket.detail.SocketDetailScreenView
import dev.galtenex.wiretap.ui.screens.sse.detail.SseDetailScreenView

/**
 * Each destination's screen content is stored in a val, so it is built once and every read returns
 * the same instance.
 */
internal object WiretapConsoleSingletons {
    /**
     * The route's entryId becomes the screen's entryId. The socket, SSE and rule routes below
     * likewise pass just their one id.
     */
    internal val httpDetailScreen: @Composable (WiretapScreen.HttpDetailScreen) -> Unit = @Composable {
        HttpLogDetailScreen(entryId = it.entryId)
    }

    internal val socketDetailScreen: @Composable (WiretapScreen.SocketDetailScreen) -> Unit = @Composable {
        SocketDetailScreenView(socketId = it.socketId)
    }

    internal val sseDetailScreen: @Composable (WiretapScreen.SseDetailScreen) -> Unit = @Composable {
        SseDetailScreenView(connectionId = it.connectionId)
    }

    internal val ruleDetailScreen: @Composable (WiretapScreen.RuleDetailScreen) -> Unit = @Composable {
        RuleDetailScreenView(ruleId = it.ruleId)
    }

    /**
     * A route built with all defaults gives a PrefillConfig whose logId is null and whose include
     * flags are all false.
     */
    internal val createRuleScreen: @Composable (WiretapScreen.CreateRuleScreen) -> Unit = @Composable {
        // Route fields are grouped into one PrefillConfig for CreateRuleScreenView, with
        // prefillFromLogId passed as its logId.
        CreateRuleScreenView(
            existingRuleId = it.existingRuleId,
            prefillConfig = PrefillConfig(
                logId = it.prefillFromLogId,
                includeUrl = it.includeUrl,
                includeHeaders = it.includeHeaders,
                includeBody = it.includeBody,
                selectedHeaderKeys = it.selectedHeaderKeys,
            ),
        )
    }

    internal val selectRuleCriteriaSheet: @Composable (WiretapScreen.SelectRuleCriteriaSheet) -> Unit = @Composable {
        // The sheet receives only the log id from its route.
        SelectRuleCriteriaSheetView(logId = it.logId)
    }
}
