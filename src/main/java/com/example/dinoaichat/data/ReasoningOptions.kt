package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

// 推理選項：effort 為推理的程度 (例如 "minimal")
@Serializable
data class ReasoningOptions(val effort: String)
