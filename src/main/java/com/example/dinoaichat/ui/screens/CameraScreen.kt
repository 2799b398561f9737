/*
 * Lets the user pick a ChatMode and take a photo with the system camera app, then hands the
 * photo's Uri and the mode to onPhotoChatSelected. The shutter makes a new file in the app's cache
 * folder and turns it into a content Uri through FileProvider. It stores that Uri in photoUri and
 * only then launches the TakePicture contract, because the result callback reads photoUri to know
 * which file holds the photo. The mode is also read in that callback, so it is whichever mode is
 * selected when the camera returns.
 */
package com.example.dinoaichat.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.example.dinoaichat.config.ChatMode
import com.example.dinoaichat.viewmodel.CameraViewModel
import java.io.File

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CameraScreen(
    cameraViewModel: CameraViewModel,
    onPhotoChatSelected: (Uri, ChatMode) -> Unit,
    onBackToSubjectSelect: () -> Unit
) {
    // The authority is the package name plus ".fileprovider". FileProvider.getUriForFile throws
    // unless a provider with that authority is declared and its paths cover the cache folder.
    val context = LocalContext.current
    // Saved, so the choice and the photo's file survive the activity being recreated while the
    // camera app is in front.
    var selectedMode by rememberSaveable { mutableStateOf(ChatMode.TUTORING) }
    // Null until the shutter is first pressed. Each press replaces it with a new file named from
    // the current time in milliseconds.
    var photoUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // TakePicture reports only whether the camera saved a picture into the Uri it was given. On
    // false, as when the user cancels, or while photoUri is null, nothing is called and the screen
    // stays as it is.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        photoUri?.let { if (taken) onPhotoChatSelected(it, selectedMode) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("拍照提問") },
                navigationIcon = { IconButton(onClick = onBackToSubjectSelect) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White, titleContentColor = Color(0xFF1F2937))
            )
        },
        containerColor = Color(0xFFF3F4F6)
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("選擇模式", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF374151))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One card per ChatMode, in declaration order. Each card has weight 1, so with
                // three modes each gets a third of the row, less the 8 dp gaps.
                for (mode in ChatMode.values()) {
                    Box(modifier = Modifier.weight(1f)) {
                        // Only one mode can be selected: tapping a card makes its mode the one for
                        // which selected is true.
                        SelectionCardSmall(text = mode.displayName, selected = selectedMode == mode, onClick = { selectedMode = mode })
                    }
                }
            }
            // Takes all the height left in the Column, which pushes the shutter button to the
            // bottom of the screen.
            Spacer(modifier = Modifier.weight(1f))
            // 快門：由系統相機拍照，存到 cache 裡的檔案，經 FileProvider 分享給相機
            Button(
                onClick = {
                    val file = File(context.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                    photoUri = uri
                    takePicture.launch(uri)
                },
                modifier = Modifier.size(72.dp),
                shape = CircleShape,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
            ) { Icon(Icons.Default.CameraAlt, "拍照") }
        }
    }
}
