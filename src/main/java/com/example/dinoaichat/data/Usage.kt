package com.example.dinoaichat.data

import kotlinx.serialization.Serializable

/**
 * The token usage of a DeepSeekResponse; no field of it is read.
 */
@Serializable
class Usage
