/*
 * Builds a standalone Koin application holding one instance of each repository and factories for
 * the console's view models. koinApplication creates it without registering it as the global Koin,
 * so these definitions never clash with a host's. Anything that must share these repositories has
 * to resolve them through koinApp. The object builds the application on first access.
 */
package dev.galtenex.wiretap.di

import dev.galtenex.wiretap.data.HttpLogRepository
import dev.galtenex.wiretap.data.RuleRepository
import dev.galtenex.wiretap.data.SocketRepository
import dev.galtenex.wiretap.data.SseRepository
import dev.galtenex.wiretap.ui.screens.http.list.HttpLogListViewModel
import dev.galtenex.wiretap.ui.screens.rules.create.CreateRuleViewModel
import dev.galtenex.wiretap.ui.screens.rules.create.PrefillConfig
import dev.galtenex.wiretap.ui.screens.rules.list.RulesListViewModel
import dev.galtenex.wiretap.ui.screens.socket.detail.SocketDetailViewModel
import dev.galtenex.wiretap.ui.screens.socket.list.SocketListViewModel
import dev.galtenex.wiretap.ui.screens.sse.detail.SseDetailViewModel
import dev.galtenex.wiretap.ui.screens.sse.list.SseLogListViewModel
import org.koin.core.KoinApplication
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * The console's own Koin application, kept apart from any Koin the host runs. A host records
 * traffic through its repositories, e.g. `WiretapKoinContext.koinApp.koin.get<HttpLogRepository>()`.
 */
object WiretapKoinContext {
    private val wiretapModule = module {
        single { HttpLogRepository() }
        single { RuleRepository() }
        single { SocketRepository() }
        single { SseRepository() }

        // HTTP
        viewModel { HttpLogListViewModel(get()) }

        // Rules
        viewModel { RulesListViewModel(get()) }
        // Parameters are destructured by position, so the caller must pass the id first and the
        // PrefillConfig second. Both get() calls resolve from this module by the constructor's
        // parameter types.
        viewModel { (id: Long, prefill: PrefillConfig) -> CreateRuleViewModel(id, prefill, get(), get()) }

        // WebSocket
        viewModel { SocketListViewModel(get()) }
        viewModel { (id: Long) -> SocketDetailViewModel(id, get()) }

        // SSE
        viewModel { SseLogListViewModel(get()) }
        viewModel { (id: Long) -> SseDetailViewModel(id, get()) }
    }

    val koinApp: KoinApplication = koinApplication { modules(wiretapModule) }
}
