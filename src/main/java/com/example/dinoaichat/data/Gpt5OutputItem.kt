package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

/**
 * One item of a Responses API output; a "message" item holds "output_text" parts.
 */
@Serializable
data class Gpt5OutputItem(
    val type: String,
    val content: List<Part>? = null
) {
    @Serializable
    data class Part(val type: String, val text: String? = null)
}
