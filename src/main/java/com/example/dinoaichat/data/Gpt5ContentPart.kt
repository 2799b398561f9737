/*
 * Models typed content parts; each subclass's SerialName becomes its serialized type tag, so mixed
 * lists decode to the right subclass.
 */
package com.example.dinoaichat.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class Gpt5ContentPart {
    @Serializable
    @SerialName("input_text")
    data class InputText(val text: String) : Gpt5ContentPart()

    @Serializable
    @SerialName("input_image")
    data class InputImage(val image_url: String) : Gpt5ContentPart()

    @Serializable
    @SerialName("output_text")
    data class OutputText(val text: String) : Gpt5ContentPart()
}
