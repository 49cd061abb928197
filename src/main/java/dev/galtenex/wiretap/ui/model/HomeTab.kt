/*
 * The home screen's top-level tabs, and the HTTP tab's two sub-tabs.
 */
package dev.galtenex.wiretap.ui.model

enum class HomeTab { Http, WebSocket, SSE }

enum class HttpSubTab { Logs, Rules }
