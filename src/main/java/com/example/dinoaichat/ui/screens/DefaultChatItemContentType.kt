package com.example.dinoaichat.ui.screens

import com.example.dinoaichat.data.UiChatMessage

// Default content type: every chat item shares the same (null) type.
object DefaultChatItemContentType : (UiChatMessage) -> Nothing? {
    override fun invoke(item: UiChatMessage): Nothing? = null
}
