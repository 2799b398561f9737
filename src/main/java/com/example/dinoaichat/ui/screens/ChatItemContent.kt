/*
 * Draws one chat row by index: it fetches the message from the held list, shows its bubble wired
 * to the click callback, then adds an 8 dp gap.
 */
package com.example.dinoaichat.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.dinoaichat.data.UiChatMessage

class ChatItemContent(
    private val items: List<UiChatMessage>,
    private val onMessageClick: (UiChatMessage) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val message = items[index]

        MessageBubble(message) { onMessageClick(message) }
        Spacer(Modifier.height(8.dp))
    }
}
