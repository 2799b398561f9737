/*
 * Shows a chat about one photo: the decoded image heads a scrolling list of messages, a spinner
 * follows while loading, and an input row sits below. The view model's messages, isLoading and
 * currentMode flows are collected with lifecycle awareness and drive the list and the title, while
 * typed text goes back through sendMessage. Tapping a bubble reads its text aloud through a
 * TextToSpeech instance made when the screen enters composition and released through
 * TtsDisposable. List rows come from ChatItemContent, ChatItemKey and ChatItemContentType, all
 * built over the same snapshot of messages.
 */
package com.example.dinoaichat.ui.screens

import android.graphics.BitmapFactory
import android.net.Uri
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.dinoaichat.data.UiChatMessage
import com.example.dinoaichat.viewmodel.PhotoChatViewModel
import java.util.Locale

/**
 * The opt-in is required because Material3 marks TopAppBar as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoChatScreen(
    viewModel: PhotoChatViewModel,
    imageUri: Uri,
    onBackToCamera: () -> Unit,
    onVoiceInput: () -> Unit
) {
    val context = LocalContext.current
    val messages by viewModel.messages.collectAsStateWithLifecycle()
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
    val currentMode by viewModel.currentMode.collectAsStateWithLifecycle()
    // Kept across recompositions by remember, but not saved across configuration changes.
    var inputText by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // A photo that can't be read is not shown; the view model reports it in the chat.
    val photo = remember(imageUri) {
        // A null stream, a stream BitmapFactory cannot decode, or any exception all end as null;
        // use closes the stream, and a new imageUri decodes again.
        runCatching { context.contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }

    // 朗讀：離開畫面時 TtsDisposable 停止並釋放 TextToSpeech
    val tts = remember { mutableStateOf<TextToSpeech?>(null) }
    // Keyed on Unit, so one engine is made per entry into composition, not per recomposition.
    DisposableEffect(Unit) {
        // The listener reads tts.value, which holds the instance once the constructor returns and
        // the assignment is done; the language is set only on SUCCESS.
        tts.value = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) tts.value?.language = Locale.TAIWAN
        }
        TtsDisposable(tts)
    }

    // The newest message scrolls into view; index 0 is the photo.
    LaunchedEffect(messages.size) {
        // The photo row is index 0, so the last message is at messages.size; with 3 messages it
        // scrolls to index 3. The effect is keyed on the count, so edits that keep the count do
        // not scroll.
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(currentMode.displayName) },
                navigationIcon = { IconButton(onClick = onBackToCamera) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White, titleContentColor = Color(0xFF1F2937))
            )
        },
        containerColor = Color(0xFFF3F4F6)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(16.dp)
            ) {
                // One read of the list for the count, the keys and the content: the list can
                // change before this screen recomposes.
                val items = messages
                // QUEUE_FLUSH drops any speech in progress and starts this message, tagged with
                // its id. While tts.value is null, a tap speaks nothing.
                val itemContent = ChatItemContent(items) { message -> tts.value?.speak(message.text, TextToSpeech.QUEUE_FLUSH, null, message.id) }
                // This row is present even when the photo is null, so the Spacer keeps the message
                // indexes offset by one, as the scroll target expects.
                item {
                    photo?.let {
                        Image(it.asImageBitmap(), "照片", Modifier.fillMaxWidth().height(200.dp), contentScale = ContentScale.Fit)
                    }
                    Spacer(Modifier.height(8.dp))
                }
                // Keys are message ids, and Compose rejects duplicate keys, so ids must be unique.
                // Every content type is null, so all bubbles share one reuse pool.
                items(
                    count = items.size,
                    key = ChatItemKey({ it.id }, items),
                    contentType = ChatItemContentType(DefaultChatItemContentType, items)
                ) { index -> itemContent(this, index) }
                // While loading, the spinner is the last row, at messages.size + 1, past the
                // scroll target.
                if (isLoading) {
                    item { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
                }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onVoiceInput) { Icon(Icons.Default.Mic, "語音輸入") }
                OutlinedTextField(
                    value = inputText,
                    onValueChange = { inputText = it },
                    placeholder = { Text("輸入問題") },
                    modifier = Modifier.weight(1f)
                )
                // The field is read before it is cleared, so the view model gets the typed text.
                IconButton(onClick = { viewModel.sendMessage(inputText); inputText = "" }) { Icon(Icons.AutoMirrored.Filled.Send, "傳送") }
            }
        }
    }
}

/**
 * One chat message: the user's on the right in green, the tutor's on the left in white.
 */
@Composable
fun MessageBubble(message: UiChatMessage, onClick: () -> Unit) {
    // The Row spans the full width so the arrangement can push the bubble to either edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.isUser) Arrangement.End else Arrangement.Start
    ) {
        // A width cap of 300.dp makes long text wrap, and the Surface's onClick makes the whole
        // bubble tappable.
        Surface(
            onClick = onClick,
            modifier = Modifier.widthIn(max = 300.dp),
            shape = RoundedCornerShape(16.dp),
            color = if (message.isUser) Color(0xFF4CAF50) else Color.White,
            shadowElevation = 1.dp
        ) {
            Text(message.text, Modifier.padding(12.dp), color = if (message.isUser) Color.White else Color(0xFF1F2937))
        }
    }
}
