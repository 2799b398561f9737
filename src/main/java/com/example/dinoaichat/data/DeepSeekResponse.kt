/*
 * Models a serialized chat reply with its choices and metadata; usage defaults to null, so replies
 * without it still decode.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

@Serializable
data class DeepSeekResponse(
    val id: String,
    val choices: List<DeepSeekChoice>,
    val created: Int,
    val model: String,
    val `object`: String,
    val usage: Usage? = null
)
