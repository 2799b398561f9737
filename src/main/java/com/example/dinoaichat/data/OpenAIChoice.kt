/*
 * Serializable choice wrapping one message; index and finish_reason fall back to null when
 * missing.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

@Serializable
data class OpenAIChoice(
    val index: Int? = null,
    val message: OpenAIMessageContent,
    val finish_reason: String? = null
)
