/*
 * Runs the whole app as one Compose tree that switches among AppScreen values kept in local state.
 * MainActivity creates three activity-scoped view models and passes them to DinoPhotoApp, which
 * follows AuthViewModel's login state to move between LOGIN and SUBJECT_SELECT. Picking a grade
 * and subject with camera permission granted opens CAMERA. A captured photo and mode then start a
 * PhotoChatViewModel session and open PHOTO_CHAT. Speech recognition runs as a separate activity,
 * and its top result is sent as a chat message.
 */
package com.example.dinoaichat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.dinoaichat.data.GradeLevel
import com.example.dinoaichat.data.Subject
import com.example.dinoaichat.ui.screens.CameraScreen
import com.example.dinoaichat.ui.screens.LoginScreen
import com.example.dinoaichat.ui.screens.PhotoChatScreen
import com.example.dinoaichat.ui.screens.SubjectSelectionScreen
import com.example.dinoaichat.ui.theme.DinoAIVoiceTheme
import com.example.dinoaichat.viewmodel.AuthViewModel
import com.example.dinoaichat.viewmodel.CameraViewModel
import com.example.dinoaichat.viewmodel.PhotoChatViewModel
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

class MainActivity : ComponentActivity() {

    /**
     * viewModels() creates each view model lazily on first access and scopes it to this activity,
     * so it outlives configuration changes that rebuild the composition.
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

@Composable
fun DinoPhotoApp(
    authViewModel: AuthViewModel,
    cameraViewModel: CameraViewModel,
    photoChatViewModel: PhotoChatViewModel ) {

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Collected only while the lifecycle is at least STARTED; each change reruns the
    // LaunchedEffect below.
    val isLoggedIn by authViewModel.isLoggedIn.collectAsStateWithLifecycle()
    // Plain remember resets screen, grade and subject when the activity is recreated, while the
    // view models keep their state; the effect below then moves a logged-in user from LOGIN back
    // to SUBJECT_SELECT.
    var currentScreen by remember { mutableStateOf(AppScreen.LOGIN) }
    var selectedGrade by remember { mutableStateOf<GradeLevel?>(null) }
    var selectedSubject by remember { mutableStateOf<Subject?>(null) }

    // Runs on first composition and on each change of isLoggedIn. Logging in advances only from
    // LOGIN, so other screens are kept, while logging out returns to LOGIN from any screen.
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn && currentScreen == AppScreen.LOGIN) {
            currentScreen = AppScreen.SUBJECT_SELECT
        } else if (!isLoggedIn) {
            currentScreen = AppScreen.LOGIN
        }
    }
    
    val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)
    // Registered outside the when branches, so the same launcher exists whichever screen is shown
    // and can be launched from PhotoChatScreen's callback.
    val speechLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK ) {
                // EXTRA_RESULTS holds candidate transcriptions in decreasing confidence; only the
                // first is used, and a null or empty list sends nothing.
                val matches = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // The screen is checked when the result arrives; if it is no longer PHOTO_CHAT,
                // the transcription is dropped.
                matches?.firstOrNull()?.let { if (currentScreen== AppScreen.PHOTO_CHAT) photoChatViewModel.sendMessage(it) }
            }
        }
    when (currentScreen) {
        AppScreen.LOGIN -> {
            // These flows are collected only while this branch is composed, that is, while the
            // login screen shows.
            val savedUsername by authViewModel.savedUsername.collectAsStateWithLifecycle()
            val savedPassword by authViewModel.savedPassword.collectAsStateWithLifecycle()
            val savedRememberUsername by authViewModel.savedRememberUsername.collectAsStateWithLifecycle()
            val savedRememberPassword by authViewModel.savedRememberPassword.collectAsStateWithLifecycle()
            val loginError by authViewModel.loginError.collectAsStateWithLifecycle()
            val isLoginLoading by authViewModel.isLoginLoading.collectAsStateWithLifecycle()

            LoginScreen(
                onLogin = { user, pass, remUser, remPass ->
                    authViewModel.login(user, pass, remUser, remPass)
                },
                onClearError = { authViewModel.resetLoginState() },
                savedUsername = savedUsername,
                savedPassword = savedPassword,
                savedRememberUsername = savedRememberUsername,
                savedRememberPassword = savedRememberPassword,
                loginError = loginError,
                isLoading = isLoginLoading
            )
        }
        AppScreen.SUBJECT_SELECT -> {
            // Grade and subject are stored before the permission check. If permission has to be
            // requested, the screen stays here until the user selects again with permission
            // granted.
            SubjectSelectionScreen(
                onLogout = { authViewModel.logout() },
                onSubjectSelected = { grade, subject ->
                    selectedGrade = grade; 
                    selectedSubject = subject
                    if (cameraPermissionState.status.isGranted) currentScreen = AppScreen.CAMERA
                    else cameraPermissionState.launchPermissionRequest()
                }
            )
        }
        AppScreen.CAMERA -> {
            // Checked again because permission can be revoked after CAMERA was entered; the status
            // is observable, so granting access recomposes into CameraScreen.
            if (cameraPermissionState.status.isGranted) {
                CameraScreen(
                    cameraViewModel = cameraViewModel,
                    onPhotoChatSelected = { uri, mode -> 
                        cameraViewModel.setCapturedImage(uri)
                        if (selectedGrade != null && selectedSubject != null) {
                            // Reached only when both selections are set; otherwise the image is
                            // still stored but the screen stays on CAMERA. The !! restates the
                            // null check because delegated state properties cannot be smart-cast.
                            photoChatViewModel.setMode(mode)
                            photoChatViewModel.startSession(context, uri, selectedGrade!!, selectedSubject!!, cameraViewModel)
                            currentScreen = AppScreen.PHOTO_CHAT 
                        }
                    },
                    onBackToSubjectSelect = { currentScreen = AppScreen.SUBJECT_SELECT }
                )
            } else {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Button(onClick = { cameraPermissionState.launchPermissionRequest() }) { 
                        Icon(Icons.Default.CameraAlt, null)
                        Spacer(Modifier.width(8.dp))
                        Text("需要相機權限") 
                    }
                }
            }
        }
        AppScreen.PHOTO_CHAT -> {
            // PHOTO_CHAT shows the URI held in CameraViewModel, so clearing it there affects this
            // screen.
            val imageUri by cameraViewModel.capturedImageUri.collectAsStateWithLifecycle()
            // With no image held, the switch back to SUBJECT_SELECT happens inside a
            // LaunchedEffect so that state is not written during composition.
            imageUri?.let { uri ->
                PhotoChatScreen(
                    viewModel = photoChatViewModel,
                    imageUri = uri,
                    onBackToCamera = { cameraViewModel.clearImage(); currentScreen = AppScreen.CAMERA },
                    onVoiceInput = { startVoiceInput(speechLauncher) }
                )
            } ?: LaunchedEffect(Unit) { currentScreen = AppScreen.SUBJECT_SELECT }
        }
    }
}

/**
 * Starts the system speech recognizer for free-form dictation with the zh-TW language tag; the
 * result reaches the launcher's callback in DinoPhotoApp.
 */
private fun startVoiceInput(
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM )
        putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-TW")
        putExtra(RecognizerIntent.EXTRA_PROMPT, "請說出您的問題")
    }
    // Launch failures are silently ignored.
    try {
        // launch throws ActivityNotFoundException when no installed app handles
        // ACTION_RECOGNIZE_SPEECH, and then no message is sent.
        launcher.launch(intent)
    } catch (e: Exception) {
    }
}
