/*
 * Plain text labels for the HTTP tab's logs and rules views.
 */
package dev.galtenex.wiretap.ui.screens.home.tabs

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun HttpTabLogsLabel() = Text("Logs")

@Composable
internal fun HttpTabRulesLabel() = Text("Rules")
