/*
 * Defines three chat modes, each carrying a fixed label for display.
 */
package com.example.dinoaichat.config

enum class ChatMode(val displayName: String) {
    CORRECTION("考卷識答"),
    TUTORING("單題詳解"),
    EXTENDED("延伸知識")
}
