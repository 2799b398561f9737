/*
 * Serializable chat message pairing a role string with an ordered list of content parts.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

@Serializable
data class OpenAIChatMessage(
    val role: String,
    val content: List<ContentPart>
)
