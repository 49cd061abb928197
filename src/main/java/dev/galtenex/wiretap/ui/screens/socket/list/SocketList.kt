package dev.galtenex.wiretap.ui.screens.socket.list

import androidx.lifecycle.ViewModel
import dev.galtenex.wiretap.data.SocketRepository

// PLACEHOLDER
class SocketListViewModel(private val repository: SocketRepository) : ViewModel()
