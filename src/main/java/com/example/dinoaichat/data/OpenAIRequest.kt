/*
 * Serializable request naming a model and its messages; max_completion_tokens is 1000 unless
 * given.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

@Serializable
data class OpenAIRequest(
    val model: String,
    val messages: List<OpenAIChatMessage>,
    val max_completion_tokens: Int = 1000,
)
