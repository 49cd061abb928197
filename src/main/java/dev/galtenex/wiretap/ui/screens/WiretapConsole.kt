/*
 * Hosts the Wiretap console: it builds a saveable back stack, seeded from an optional deep link,
 * and wraps it in a navigator that ends by calling the host's back callback. A NavDisplay renders
 * that stack through a chain of scene strategies that depends on whether the measured width
 * reaches the wide-screen breakpoint. The navigator, the wide-screen flag and a shared snackbar
 * host reach every screen through composition locals, inside an isolated Koin context. Later deep
 * links are pushed onto the live stack by a launched effect. Slide animations are used only on
 * compact widths, and never for moves into or out of a bottom sheet scene.
 */
package dev.galtenex.wiretap.ui.screens

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.scene.SinglePaneSceneStrategy
import androidx.navigation3.ui.NavDisplay
import dev.galtenex.wiretap.di.WiretapKoinContext
import dev.galtenex.wiretap.navigation.api.WiretapScreen
import dev.galtenex.wiretap.navigation.api.screenSerializersModule
import dev.galtenex.wiretap.navigation.compose.LocalWiretapNavigator
import dev.galtenex.wiretap.navigation.impl.BackStackNavigatorImpl
import dev.galtenex.wiretap.navigation.impl.buildSyntheticBackStack
import dev.galtenex.wiretap.ui.common.LocalWideScreen
import dev.galtenex.wiretap.ui.common.LocalWiretapSnackbar
import dev.galtenex.wiretap.ui.common.WIDE_SCREEN_BREAKPOINT
import dev.galtenex.wiretap.ui.model.HomeTab
import dev.galtenex.wiretap.ui.scenes.BottomSheetScene
import dev.galtenex.wiretap.ui.scenes.BottomSheetSceneStrategy
import dev.galtenex.wiretap.ui.scenes.WiretapListDetailSceneStrategy
import dev.galtenex.wiretap.ui.scenes.bottomSheet
import dev.galtenex.wiretap.ui.scenes.detailPane
import dev.galtenex.wiretap.ui.scenes.listPane
import dev.galtenex.wiretap.ui.screens.home.WiretapHomeScreen
import org.koin.compose.KoinIsolatedContext

/**
 * Opens the Wiretap console without a deep link.
 *
 * @param onBack Called when the root screen's back is pressed.
 */
@Composable
public fun WiretapConsole(onBack: () -> Unit) {
    // Delegates with no deep link and a no-op consume callback, so the back stack is seeded only
    // from a null screen.
    WiretapConsole(
        deepLinkScreen = null,
        onDeepLinkConsumed = {},
        onBack = onBack,
    )
}

/**
 * Top-level Wiretap console composable.
 *
 * ## Back button behavior
 *
 * Back presses are handled by the [NavDisplay]. When the back stack has more than one entry the
 * navigator pops it; when only the root entry remains, the navigator exits, which calls [onBack]
 * so the host can dismiss the console.
 *
 * ## Deep linking
 *
 * [deepLinkScreen] seeds the initial back stack. Whenever it changes and is not already on top of
 * the back stack, it is pushed as a detail pane and [onDeepLinkConsumed] is called.
 *
 * @param deepLinkScreen Optional screen to open in the console.
 * @param onDeepLinkConsumed Called once [deepLinkScreen] has been pushed so callers can clear it.
 * @param onBack Called when the root screen's back is pressed.
 */
@Composable
public fun WiretapConsole(
    deepLinkScreen: WiretapScreen? = null,
    onDeepLinkConsumed: () -> Unit = {},
    onBack: () -> Unit,
) {
    // Keyed on nothing, so the seed is computed once from the first deepLinkScreen; later values
    // reach the stack only through the LaunchedEffect below.
    val backStackKeys = remember {
        buildSyntheticBackStack(deepLinkScreen)
    }

    // The serializers module lets the keys be saved and restored with the stack; the spread passes
    // the seeded keys as the initial entries.
    val backStack = rememberNavBackStack(
        screenSerializersModule,
        *backStackKeys,
    )

    // The navigator is remembered once per stack, so it reads onBack through this state holder and
    // still calls the latest lambda after recomposition.
    val currentOnBack = rememberUpdatedState(onBack)

    // Keyed on backStack, so a new navigator is built only if a different stack instance is
    // returned.
    val navigator = remember(backStack) {
        BackStackNavigatorImpl(backStack) { currentOnBack.value() }
    }

    val density = LocalDensity.current
    // Starts false, so the first frame lays out as compact until onSizeChanged reports a width;
    // the saved value survives configuration changes.
    var isWideScreen by rememberSaveable { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Rebuilt whenever isWideScreen flips; each strategy is tried in order, and the next is used
    // only if the one before returns no scene, so SinglePaneSceneStrategy is the final fallback.
    val sceneStrategy = remember(isWideScreen) {
        WiretapListDetailSceneStrategy(isWideScreen = isWideScreen)
            .then(BottomSheetSceneStrategy())
            .then(SinglePaneSceneStrategy())
    }

    // Restarts whenever deepLinkScreen changes; if the stack already has that screen on top, for
    // example because the seed put it there, nothing is pushed and onDeepLinkConsumed is not
    // called.
    LaunchedEffect(deepLinkScreen) {
        if (deepLinkScreen != null && backStack.lastOrNull() != deepLinkScreen) {
            navigator.pushDetailPane(deepLinkScreen)
            onDeepLinkConsumed()
        }
    }

    // Koin lookups made by screens inside resolve against the Wiretap Koin application rather than
    // any global one.
    KoinIsolatedContext(WiretapKoinContext.koinApp) {
        // Every screen reads the wide-screen flag, the navigator and the shared snackbar host from
        // these locals instead of taking them as parameters.
        CompositionLocalProvider(
            LocalWideScreen provides isWideScreen,
            LocalWiretapNavigator provides navigator,
            LocalWiretapSnackbar provides snackbarHostState,
        ) {
            // The width in pixels is converted to dp before comparing, so the result does not
            // depend on screen density; for example, 1600 px at density 2.0 is 800 dp and counts
            // as wide only if the breakpoint is at most 800 dp.
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .onSizeChanged { size ->
                        isWideScreen = with(density) { size.width.toDp() } >= WIDE_SCREEN_BREAKPOINT
                    },
            ) {
                // The same backStack object drives both rendering and the navigator, so pushes and
                // pops made through the navigator show up here.
                NavDisplay(
                    backStack = backStack,
                    entryDecorators = listOf(
                        rememberSaveableStateHolderNavEntryDecorator(),
                        rememberViewModelStoreNavEntryDecorator(),
                    ),
                    onBack = {
                        if (backStack.size <= 1) {
                            // Only the root entry remains, so the console is left instead of
                            // emptying the stack.
                            navigator.exit()
                        } else {
                            navigator.pop()
                        }
                    },
                    entryProvider = entryProvider(
                        fallback = { key ->
                            error("Unknown screen $key")
                        },
                    ) {
                        // HomeScreen — list pane
                        entry<WiretapScreen.HomeScreen>(
                            metadata = listPane(),
                        ) { _ ->
                            // Pick the home tab that matches the screen on top of the back stack.
                            val initialTab = when (backStack.lastOrNull()) {
                                is WiretapScreen.HttpDetailScreen -> HomeTab.Http
                                is WiretapScreen.SocketDetailScreen -> HomeTab.WebSocket
                                is WiretapScreen.SseDetailScreen -> HomeTab.SSE
                                is WiretapScreen.RuleDetailScreen,
                                is WiretapScreen.CreateRuleScreen,
                                    -> HomeTab.Http

                                else -> null
                            }

                            // initialTab is read from the top of the stack when this entry
                            // composes; an SSE detail on top gives HomeTab.SSE, rule screens map
                            // to HomeTab.Http, and with only the home entry on the stack it is
                            // null.
                            WiretapHomeScreen(
                                initialTab = initialTab,
                            )
                        }

                        // HttpDetailScreen — detail pane
                        entry<WiretapScreen.HttpDetailScreen>(
                            metadata = detailPane(),
                        ) { key ->
                            WiretapConsoleSingletons.httpDetailScreen(key)
                        }

                        // SocketDetailScreen
                        entry<WiretapScreen.SocketDetailScreen>(
                            metadata = detailPane(),
                        ) { key ->
                            WiretapConsoleSingletons.socketDetailScreen(key)
                        }

                        // SseDetailScreen
                        entry<WiretapScreen.SseDetailScreen>(
                            metadata = detailPane(),
                        ) { key ->
                            WiretapConsoleSingletons.sseDetailScreen(key)
                        }

                        // RuleDetailScreen
                        entry<WiretapScreen.RuleDetailScreen>(
                            metadata = detailPane(),
                        ) { key ->
                            WiretapConsoleSingletons.ruleDetailScreen(key)
                        }

                        // CreateRuleScreen
                        entry<WiretapScreen.CreateRuleScreen>(
                            metadata = detailPane(),
                        ) { key ->
                            WiretapConsoleSingletons.createRuleScreen(key)
                        }

                        // SelectRuleCriteriaSheet — shown as a bottom sheet
                        entry<WiretapScreen.SelectRuleCriteriaSheet>(
                            metadata = bottomSheet(),
                        ) { key ->
                            WiretapConsoleSingletons.selectRuleCriteriaSheet(key)
                        }
                    },
                    transitionSpec = {
                        if (initialState is BottomSheetScene || targetState is BottomSheetScene) {
                            // Any move into or out of a bottom sheet scene uses no content
                            // transition, so the scene underneath does not slide while the sheet
                            // appears.
                            ContentTransform(
                                EnterTransition.None,
                                ExitTransition.None,
                            )
                        } else {
                            // Ordinary forward navigation; the helper returns no animation on wide
                            // screens and a slide on compact ones.
                            wiretapSlideTransition(
                                isWideScreen = isWideScreen,
                                isPop = false,
                            )
                        }
                    },
                    popTransitionSpec = {
                        if (initialState is BottomSheetScene || targetState is BottomSheetScene) {
                            // Popping a bottom sheet follows the same no-transition rule as
                            // opening one.
                            ContentTransform(
                                EnterTransition.None,
                                ExitTransition.None,
                            )
                        } else {
                            // isPop = true reverses the slide direction relative to forward
                            // navigation.
                            wiretapSlideTransition(
                                isWideScreen = isWideScreen,
                                isPop = true,
                            )
                        }
                    },
                    predictivePopTransitionSpec = { _ ->
                        if (initialState is BottomSheetScene || targetState is BottomSheetScene) {
                            // Predictive back gestures use the same rules as a normal pop, so the
                            // gesture preview matches the animation that finishes it.
                            ContentTransform(
                                EnterTransition.None,
                                ExitTransition.None,
                            )
                        } else {
                            // The gesture's progress parameter is ignored, and the same pop slide
                            // is returned.
                            wiretapSlideTransition(
                                isWideScreen = isWideScreen,
                                isPop = true,
                            )
                        }
                    },
                    sceneStrategy = sceneStrategy,
                )
                // Copy and share actions report here, over every screen.
                SnackbarHost(snackbarHostState, Modifier.wrapContentSize(Alignment.BottomCenter))
            }
        }
    }
}

/**
 * Horizontal slide transition for compact (full-screen) pane navigation.
 *
 * No transition for wide screens (panes are swapped in-place).
 */
private fun wiretapSlideTransition(
    isWideScreen: Boolean,
    isPop: Boolean,
): ContentTransform = when {
    // On wide screens panes are swapped with no animation.
    isWideScreen -> {
        ContentTransform(
            EnterTransition.None,
            ExitTransition.None,
        )
    }

    // it is the full content width: for a 1080 px wide display the returning screen starts at
    // -1080 and enters from the left, while the current one leaves to the right.
    isPop -> {
        slideInHorizontally { -it } togetherWith
            slideOutHorizontally { it }
    }

    else -> {
        // Forward navigation mirrors the pop: the new screen starts one width to the right and the
        // old one slides out to the left.
        slideInHorizontally { it } togetherWith
            slideOutHorizontally { -it }
    }
}
