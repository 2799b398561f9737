/*
 * Models one part of a message body as either text or an image reference, serialized
 * polymorphically through the sealed class.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 定义 ContentPart，用于多模态消息
@Serializable
sealed class ContentPart {
    /**
     * The SerialName value is written as the JSON type discriminator, so it names the part's kind
     * on the wire.
     */
    @SerialName("text")
    @Serializable
    data class Text(val text: String) : ContentPart()

    @SerialName("image_url")
    @Serializable
    data class ImageUrl(val image_url: ImageUrlData) : ContentPart()
}
