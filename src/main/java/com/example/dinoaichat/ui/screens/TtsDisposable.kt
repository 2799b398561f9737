/*
 * When the effect is disposed, stops and shuts down the TextToSpeech engine held in the shared
 * ref; a null ref is skipped.
 */
package com.example.dinoaichat.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult
import kotlin.jvm.internal.Ref

class TtsDisposable(
    private val ttsInstance: Ref.ObjectRef<TextToSpeech?>
) : DisposableEffectResult {
    override fun dispose() {
        // Speech is halted before shutdown releases the engine.
        ttsInstance.element?.stop()
        ttsInstance.element?.shutdown()
    }
}
