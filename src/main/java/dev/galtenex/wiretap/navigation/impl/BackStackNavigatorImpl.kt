/*
 * Implements navigation by pushing and popping keys on a Navigation 3 back stack, handing the exit
 * out of the console to a host callback. It also builds the starting stack, with HomeScreen at the
 * bottom and an optional deep link on top.
 */
package dev.galtenex.wiretap.navigation.impl

import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import dev.galtenex.wiretap.navigation.api.WiretapNavigator
import dev.galtenex.wiretap.navigation.api.WiretapScreen

class BackStackNavigatorImpl(
    private val backStack: NavBackStack<NavKey>,
    private val onExit: () -> Unit,
) : WiretapNavigator {
    override fun pushDetailPane(screen: WiretapScreen) {
        backStack.add(screen)
    }

    override fun pop() {
        // Popping an empty stack does nothing.
        backStack.removeLastOrNull()
    }

    override fun exit() = onExit()
}

/** The home screen, with the deep link, if any, on top of it. */
fun buildSyntheticBackStack(deepLinkScreen: WiretapScreen?): Array<NavKey> =
    listOfNotNull(WiretapScreen.HomeScreen, deepLinkScreen).toTypedArray()
