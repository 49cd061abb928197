/*
 * Provides the WiretapNavigator to composables; reading it with no provider above throws.
 */
package dev.galtenex.wiretap.navigation.compose

import androidx.compose.runtime.staticCompositionLocalOf
import dev.galtenex.wiretap.navigation.api.WiretapNavigator

val LocalWiretapNavigator = staticCompositionLocalOf<WiretapNavigator> { error("No WiretapNavigator provided") }
