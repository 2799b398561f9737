package com.example.dinoaichat.data

import java.util.UUID

// 聊天訊息 Model
data class UiChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val text: String, // 顯示給使用者的主要文字
    val isUser: Boolean,
    val imageUrl: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val confidence: Float? = null,
    val translation: String? = null, // 翻譯結果
    val grammarCorrect: Boolean? = null,
    val correctedText: String? = null,
    val grammarExplanation: String? = null
)
