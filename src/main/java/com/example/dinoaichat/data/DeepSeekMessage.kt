/*
 * Holds one chat message's text and role for kotlinx serialization.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

@Serializable
data class DeepSeekMessage(
    val content: String,
    val role: String
)
