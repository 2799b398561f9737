/*
 * Serializable holder for one required url string, so decoding JSON without it fails.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

@Serializable
data class ImageUrlData(
    val url: String,
)
