/*
 * A serializable message pairing a role string with optional content that defaults to null.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessage(
    val role: String,
    val content: String? = null
)
