/*
 * Declares the console's destinations as one sealed, serializable NavKey hierarchy, each route
 * carrying only ids and flags. It also holds the saved-state configuration that restores a back
 * stack of these routes, and the navigator contract that screens call to move through it.
 */
package dev.galtenex.wiretap.navigation.api

import androidx.navigation3.runtime.NavKey
import androidx.savedstate.serialization.SavedStateConfiguration
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclassesOfSealed

/** Every destination of the console. */
@Serializable
sealed interface WiretapScreen : NavKey {
    @Serializable
    data object HomeScreen : WiretapScreen

    @Serializable
    data class HttpDetailScreen(val entryId: Long) : WiretapScreen

    @Serializable
    data class SocketDetailScreen(val socketId: Long) : WiretapScreen

    @Serializable
    data class SseDetailScreen(val connectionId: Long) : WiretapScreen

    @Serializable
    data class RuleDetailScreen(val ruleId: Long) : WiretapScreen

    /** Edits [existingRuleId], or creates a rule, optionally filled from the log [prefillFromLogId]. */
    @Serializable
    data class CreateRuleScreen(
        val existingRuleId: Long? = null,
        val prefillFromLogId: Long? = null,
        val includeUrl: Boolean = false,
        val includeHeaders: Boolean = false,
        val includeBody: Boolean = false,
        val selectedHeaderKeys: Set<String> = emptySet(),
    ) : WiretapScreen

    @Serializable
    data class SelectRuleCriteriaSheet(val logId: Long) : WiretapScreen
}

/** Saves the back stack: the default configuration can't serialize NavKey polymorphically. */
@OptIn(ExperimentalSerializationApi::class)
val screenSerializersModule = SavedStateConfiguration {
    serializersModule = SerializersModule {
        // subclassesOfSealed registers every WiretapScreen subtype under NavKey, so a new
        // destination is saved as long as it is @Serializable.
        polymorphic(NavKey::class) { subclassesOfSealed<WiretapScreen>() }
    }
}

/**
 * Screens reach this through LocalWiretapNavigator rather than touching the back stack directly.
 */
interface WiretapNavigator {
    fun pushDetailPane(screen: WiretapScreen)

    fun pop()

    /** Leaves the console: the host's onBack. */
    fun exit()
}
