package com.example.dinoaichat.ui.screens

import com.example.dinoaichat.data.UiChatMessage

// Default content type: every chat item shares the same (null) type.
object DefaultChatItemContentType : Function1<UiChatMessage, Void?> {
    override fun invoke(item: UiChatMessage): Void? = null
}
