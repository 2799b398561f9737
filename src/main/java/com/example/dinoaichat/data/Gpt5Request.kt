package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

// 1. 請求資料定義
@Serializable
data class Gpt5Request(
    val model: String,
    val input: List<Gpt5InputMessage>,
    val reasoning: ReasoningOptions? = null // 推理選項
)
