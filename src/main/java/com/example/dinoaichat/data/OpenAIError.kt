/*
 * Serializable error record whose message, type and code each default to null when missing from
 * the input.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

@Serializable
data class OpenAIError(
    val message: String? = null,
    val type: String? = null,
    val code: String? = null,
)
