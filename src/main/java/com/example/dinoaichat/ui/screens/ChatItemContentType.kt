/*
 * Adapts a per-message content-type function into an index lookup over the held message list.
 */
package com.example.dinoaichat.ui.screens

import com.example.dinoaichat.data.UiChatMessage

class ChatItemContentType(
    private val contentType: (UiChatMessage) -> Any?,
    private val items: List<UiChatMessage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
