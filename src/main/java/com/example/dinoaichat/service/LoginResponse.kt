package com.example.dinoaichat.service

import kotlinx.serialization.Serializable

/**
 * The login server's answer: code "100" logs in, and token is what logout needs.
 */
@Serializable
data class LoginResponse(
    val code: String,
    val msg: String = "",
    val token: String? = null
)
