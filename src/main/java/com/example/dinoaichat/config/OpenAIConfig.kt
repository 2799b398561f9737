package com.example.dinoaichat.config

import com.example.dinoaichat.BuildConfig

object OpenAIConfig {
    /**
     * A getter rather than const, so each access re-evaluates it.
     */
    val API_KEY: String get() = BuildConfig.OPENAI_API_KEY

    /**
     * The system property dinoaichat.openai.url points the app at another server (a stand-in on
     * this machine); the real address stays the default.
     */
    val API_URL: String get() = System.getProperty("dinoaichat.openai.url", "https://api.openai.com/v1/responses")
    const val MODEL_NAME = "gpt-5-mini"
}
