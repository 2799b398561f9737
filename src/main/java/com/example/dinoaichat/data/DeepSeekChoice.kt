/*
 * Holds one choice from a deserialized chat completion response, with its message.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

@Serializable
data class DeepSeekChoice(val finish_reason: String?, val index: Int, val message: DeepSeekMessage)
