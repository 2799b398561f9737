/*
 * Serializable pairing of a role with its text content; both fields are required because neither
 * has a default.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

@Serializable
data class OpenAIMessageContent(
    val role: String,
    val content: String,
)
