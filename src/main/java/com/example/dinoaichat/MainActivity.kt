package com.example.dinoaichat

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.example.dinoaichat.ui.theme.DinoAIVoiceTheme
import com.example.dinoaichat.viewmodel.AuthViewModel
import com.example.dinoaichat.viewmodel.CameraViewModel
import com.example.dinoaichat.viewmodel.PhotoChatViewModel

class MainActivity : ComponentActivity() {

    /**
     * viewModels() scopes each view model to this activity, so its state survives configuration
     * changes such as rotation.
     */
    private val authViewModel: AuthViewModel by viewModels()
    private val cameraViewModel: CameraViewModel by viewModels()
    private val photoChatViewModel: PhotoChatViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DinoAIVoiceTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    // Passing the activity's instances down means every screen shares the same
                    // view models rather than creating separate ones.
                    DinoPhotoApp(
                        authViewModel = authViewModel,
                        cameraViewModel = cameraViewModel,
                        photoChatViewModel = photoChatViewModel,
                    )
                }
            }
        }
    }
}
