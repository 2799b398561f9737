package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

// 2. 回應資料定義
@Serializable
data class Gpt5Response(
    val output: List<Gpt5OutputItem>? = null,
    val error: OpenAIError? = null
)
