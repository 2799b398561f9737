package com.example.dinoaichat.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class TtsDisposable(
    private val ttsInstance: MutableState<TextToSpeech?>
) : DisposableEffectResult {
    /**
     * Speech is stopped before shutdown frees the engine; a null value skips both calls.
     */
    override fun dispose() {
        ttsInstance.value?.stop()
        ttsInstance.value?.shutdown()
    }
}
