/*
 * Turns a per-message string key function into an index lookup over the held list.
 */
package com.example.dinoaichat.ui.screens

import com.example.dinoaichat.data.UiChatMessage

class ChatItemKey(
    private val key: (UiChatMessage) -> String,
    private val items: List<UiChatMessage>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
