/*
 * Pairs a role string with an ordered list of polymorphic content parts.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

@Serializable
data class Gpt5InputMessage(
    val role: String,
    val content: List<Gpt5ContentPart>
)
