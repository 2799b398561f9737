package com.example.dinoaichat.service

import kotlinx.serialization.Serializable

/**
 * The login server's answer to a logout: code "100" when it succeeded.
 */
@Serializable
data class LogoutResponse(
    val code: String,
    val msg: String = ""
)
