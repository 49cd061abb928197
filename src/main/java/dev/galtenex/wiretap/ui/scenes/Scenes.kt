/*
 * Navigation 3 scene strategies for the console. Entries are tagged through the metadata maps that
 * listPane, detailPane and bottomSheet build, and each strategy looks at the top of the back stack
 * to choose a layout. A strategy that returns null leaves the entries to the next strategy.
 */
package dev.galtenex.wiretap.ui.scenes

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.scene.OverlayScene
import androidx.navigation3.scene.Scene
import androidx.navigation3.scene.SceneStrategy
import androidx.navigation3.scene.SceneStrategyScope

private const val LIST_PANE = "wiretap.listPane"
private const val DETAIL_PANE = "wiretap.detailPane"
private const val BOTTOM_SHEET = "wiretap.bottomSheet"

fun listPane(): Map<String, Any> = mapOf(LIST_PANE to true)

fun detailPane(): Map<String, Any> = mapOf(DETAIL_PANE to true)

fun bottomSheet(): Map<String, Any> = mapOf(BOTTOM_SHEET to true)

/**
 * On a wide screen, the top detail entry shows beside the nearest list entry below it. A list on
 * top gets the same scene alone, so going back from a detail keeps the list where it is.
 */
class WiretapListDetailSceneStrategy(private val isWideScreen: Boolean) : SceneStrategy<NavKey> {
    override fun SceneStrategyScope<NavKey>.calculateScene(entries: List<NavEntry<NavKey>>): Scene<NavKey>? {
        val top = entries.lastOrNull()
        if (!isWideScreen || top == null) return null
        // previousEntries drops only the top, so going back from a lone list shows whatever lies
        // under it.
        if (LIST_PANE in top.metadata) return ListDetailScene(top, null, entries.dropLast(1))
        if (DETAIL_PANE !in top.metadata) return null
        // The list is searched for below the top, skipping other details. With [Home (list),
        // DetailA, DetailB], the scene shows Home beside DetailB, and back shows Home beside
        // DetailA. A detail with no list under it gets no scene here.
        val list = entries.dropLast(1).lastOrNull { LIST_PANE in it.metadata } ?: return null
        return ListDetailScene(list, top, entries.dropLast(1))
    }
}

// Keyed on the list entry alone, so moving between details swaps the detail pane in place.
private class ListDetailScene(
    private val list: NavEntry<NavKey>,
    private val detail: NavEntry<NavKey>?,
    override val previousEntries: List<NavEntry<NavKey>>,
) : Scene<NavKey> {
    /**
     * The list-only scene and the list-with-detail scene share this key, so the list pane stays
     * composed when a detail opens or closes.
     */
    override val key: Any = list.contentKey
    override val entries = listOfNotNull(list, detail)
    override val content: @Composable () -> Unit = {
        Row {
            // The list takes 45% of the width and the detail 55%. With no detail, the list is the
            // only weighted child and fills the row.
            Box(Modifier.weight(0.45f)) { list.Content() }
            if (detail != null) {
                VerticalDivider()
                Box(Modifier.weight(0.55f).fillMaxHeight()) { detail.Content() }
            }
        }
    }
}

/** Shows an entry marked [bottomSheet] as a modal bottom sheet over the entries below it. */
class BottomSheetSceneStrategy : SceneStrategy<NavKey> {
    override fun SceneStrategyScope<NavKey>.calculateScene(entries: List<NavEntry<NavKey>>): Scene<NavKey>? {
        val sheet = entries.lastOrNull()?.takeIf { BOTTOM_SHEET in it.metadata } ?: return null
        // onBack comes from the strategy scope, so dismissing the sheet pops like a back press.
        return BottomSheetScene(sheet, entries.dropLast(1), onBack)
    }
}

class BottomSheetScene(
    private val sheet: NavEntry<NavKey>,
    override val overlaidEntries: List<NavEntry<NavKey>>,
    private val onBack: () -> Unit,
) : OverlayScene<NavKey> {
    override val key: Any = sheet.contentKey
    override val entries = listOf(sheet)
    /**
     * The overlaid entries are also the previous ones, so going back from the sheet shows them on
     * their own.
     */
    override val previousEntries = overlaidEntries

    // Dismissing the sheet (a swipe or a tap outside) goes back.
    @OptIn(ExperimentalMaterial3Api::class)
    override val content: @Composable () -> Unit = {
        ModalBottomSheet(onDismissRequest = onBack) { sheet.Content() }
    }
}
