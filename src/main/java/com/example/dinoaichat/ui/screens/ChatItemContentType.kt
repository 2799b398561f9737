package com.example.dinoaichat.ui.screens

import com.example.dinoaichat.data.UiChatMessage

class ChatItemContentType(
    private val contentType: Function1<UiChatMessage, Void?>,
    private val items: List<UiChatMessage>
) : Function1<Int, Any?> {
    /**
     * Index must lie within items; the value is whatever contentType returns.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
