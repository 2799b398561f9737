package com.example.dinoaichat.config

object OpenAIConfig {
    /**
     * A getter rather than const, so each access re-evaluates it.
     */
    val API_KEY: String get() = "YOUR_OPENAI_API_KEY"

    const val API_URL = "https://api.openai.com/v1/responses"
    const val MODEL_NAME = "gpt-5-mini"
}
