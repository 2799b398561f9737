package com.example.dinoaichat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds composable lambdas that capture no outer scope, so they are created once.
 */
object ComposableSingletons {
    /**
     * Lambdas used from MainActivity; each captures nothing, so one instance serves every
     * recomposition.
     */
    object MainActivityKt {
        // Content of the button asking for camera permission.
        internal val lambda_1: @Composable RowScope.() -> Unit = {
            Text("Camera Permission Required")
        }
    }
}
