/*
 * Screens place their content inside this single wrapper, which passes nothing to MaterialTheme
 * but that content.
 */
package com.example.dinoaichat.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The app's theme: Material3's defaults.
 */
@Composable
fun DinoAIVoiceTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
