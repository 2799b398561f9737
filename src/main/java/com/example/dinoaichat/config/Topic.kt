package com.example.dinoaichat.config

/**
 * One chat topic: its name (with its emoji) and the group it is listed under.
 */
data class Topic(val name: String, val category: String)
