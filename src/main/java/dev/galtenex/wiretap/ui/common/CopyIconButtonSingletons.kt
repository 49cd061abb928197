package dev.galtenex.wiretap.ui.common

import androidx.compose.runtime.Composable

// Composable lambda singletons used by CopyIconButton.kt.
internal object CopyIconButtonSingletons {
    /**
     * A raw string keeps the JSON quotes unescaped.
     */
    internal val copyIconButtonSample: @Composable () -> Unit = @Composable {
        CopyIconButton(text = """{"name":"John"}""")
    }
}
