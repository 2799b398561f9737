/*
 * Runs a chat about one photographed image for the UI. startSession stores the grade and subject
 * and turns the image into Base64 off the main thread, then sends a first turn built from the
 * current mode. sendMessage adds the user's bubble and sends a follow-up with the same stored
 * image. Every request goes through sendMessageInternal, which appends the AI reply to messages
 * and updates isLoading. Follow-ups carry the image only if startSession has already set it;
 * otherwise the image is sent as null.
 */
package com.example.dinoaichat.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.dinoaichat.config.ChatMode
import com.example.dinoaichat.data.GradeLevel
import com.example.dinoaichat.data.Subject
import com.example.dinoaichat.data.UiChatMessage
import com.example.dinoaichat.service.OpenAIService
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoChatViewModel : ViewModel() {

    /**
     * One service instance serves every request made by this view model.
     */
    private val openAIService = OpenAIService()
    /**
     * Updates always assign a new list, built with + or listOf, rather than changing the list in
     * place.
     */
    private val _messages = MutableStateFlow<List<UiChatMessage>>(emptyList())
    val messages: StateFlow<List<UiChatMessage>> = _messages.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    // 目前使用的模式
    private val _currentMode = MutableStateFlow(ChatMode.TUTORING)
    val currentMode: StateFlow<ChatMode> = _currentMode.asStateFlow()
    
    // 暫存拍照時的參數
    private var currentImageBase64: String? = null
    private var currentGrade: GradeLevel? = null
    private var currentSubject: Subject? = null

    /**
     * 切換 Chat 模式
     */
    fun setMode(mode: ChatMode) {
        _currentMode.value = mode
    }

    /**
     * Starts a new session with an image.
     * This automatically triggers the first AI analysis based on the current mode.
     */
    fun startSession(
        context: android.content.Context,
        imageUri: Uri,
        grade: GradeLevel,
        subject: Subject,
        cameraViewModel: CameraViewModel
    ) {
        currentGrade = grade
        currentSubject = subject
        
        // 重置對話狀態 (an earlier photo's pending requests are cancelled, so no reply lands here)
        viewModelScope.coroutineContext.cancelChildren()
        // This is cleared before the coroutine starts, so the old conversation disappears right
        // away instead of after the image conversion.
        _messages.value = emptyList() 
        
        viewModelScope.launch {
            // Loading turns on before the image conversion, so the UI shows progress during the
            // I/O step too.
            _isLoading.value = true
            
            // 1. 轉換圖片 Base64 (只做一次)
            val base64 = withContext(kotlinx.coroutines.Dispatchers.IO) {
                cameraViewModel.getBase64FromUri(context, imageUri)
            }
            
            currentImageBase64 = base64
            
            // A null result counts as a failure. The list is replaced by a single error bubble,
            // loading is turned off, and no AI request is sent.
            if (currentImageBase64 == null) {
                _messages.value = listOf(UiChatMessage(text = "錯誤：無法處理圖片，請重新拍攝。", isUser = false))
                _isLoading.value = false
                return@launch
            }
            
            // 2. 觸發第一次分析 (根據目前模式)
            // 這裡不顯示使用者訊息氣泡，因為圖片本身就是訊息，AI 直接回應即可
            sendMessageInternal(
                text = "",
                isFirstMessage = true
            )
        }
    }

    /**
     * Sends a text message to AI (Follow-up questions)
     */
    fun sendMessage(text: String) {
        // Blank input adds no bubble and sends no request.
        if (text.isBlank()) return
        
        val userMessage = UiChatMessage(text = text, isUser = true)
        // The bubble is added before the request is launched, so the history built in
        // sendMessageInternal removes it with dropLast(1).
        _messages.value = _messages.value + userMessage
        
        sendMessageInternal(text, isFirstMessage = false)
    }

    private fun sendMessageInternal(text: String, isFirstMessage: Boolean) {
        viewModelScope.launch {
            _isLoading.value = true
            
            // The mode is read when each request launches, so a setMode call takes effect on the
            // next request, including follow-ups.
            val systemPrompt = getSystemPromptForMode(_currentMode.value)
            // On the first turn, any text goes on a new line after the mode prompt. startSession
            // passes "", so in TUTORING mode the AI receives only the TUTORING prompt.
            val userTextForAI = if (isFirstMessage) {
                getInitialModePrompt() + if (text.isNotBlank()) "\n$text" else ""
            } else {
                text
            }

            // Each call sends the stored image with this turn's text, and a follow-up also sends the
            // earlier messages, all but its own bubble, which is last. A null grade or subject is
            // passed as is.
            val history = if (isFirstMessage) emptyList() else _messages.value.dropLast(1)
            val aiResponse = openAIService.sendImageChat(
                systemPrompt = systemPrompt,
                userText = userTextForAI,
                imageBase64 = currentImageBase64, // Always send the image
                grade = currentGrade,
                subject = currentSubject,
                history = history
            )

            val aiMessage = UiChatMessage(text = aiResponse, isUser = false)
            _messages.value = _messages.value + aiMessage
            // Loading stays on while another request of this view model is still running.
            _isLoading.value = viewModelScope.coroutineContext.job.children.count { it.isActive } > 1
        }
    }

    /**
     * This is a when expression over the ChatMode enum. Adding a mode requires a new branch here
     * and in getInitialModePrompt before the code compiles.
     */
    private fun getSystemPromptForMode(mode: ChatMode): String {
        return when (mode) {
            ChatMode.CORRECTION -> """
                你是一位專業的老師，負責提供整張考卷的答案。不要額外問任何問題，直接照輸出格式輸出即可。

                **重要原則：**
                1. **答題範圍**：這是一張考卷，請自動辨識出所有題目，針對每一題進行填答。
                2. **不用轉寫**：請直接看圖批改，無需將題目文字重新打出來。
                3. **清楚編號**：請依照圖片中的題號依序排列。包含大題、小題等等
                4. **辨識不清**：一樣努力輸出，不管如何都照輸出格式輸出，除非對方提供的明顯不是一張考卷。

                **輸出格式要求：**

                [大題標題] (例如：一、計算題）

                [小題題號] (例如：1.,2.,3.,...、(1),(2),(3)...)
                👉 **正確答案**：[直接給出正確答案]
                📝 **詳解**：[用簡單易懂的白話文解釋這題的解題關鍵]
                ... (針對每一小題重複上述格式)

                最後請提供一個 **「✅ 快速對答區」**，僅列出大小題題號與答案，方便學生快速核對。
            """.trimIndent()

            ChatMode.TUTORING -> """
                你是一位專業的家教老師，負責詳細講解「單一題目」。

                **重要原則：**
                1. **直接解答**：針對這道題目，直接給出正確的解題步驟與答案。
                2. **詳細教學**：請假設學生完全不懂，用最清楚、邏輯最連貫的方式進行教學。
                3. **注音檢查**：如果是國語文相關題目，請特別注意「注音符號」的正確性。

                **輸出格式要求：**

                🎯 **正確答案**：[答案]

                💡 **解題思路與步驟**：
                1. [步驟一]
                2. [步驟二]
                ...

                📝 **重點筆記**：[這題需要記住的關鍵觀念]
            """.trimIndent()

            ChatMode.EXTENDED -> """
                你是一位博學多聞的知識嚮導。
                請針對圖片中的內容，延伸介紹相關的有趣知識、歷史背景、科學原理或現實應用。
                目標是激發學生的好奇心與學習興趣。
                如果是語言類內容，可以補充相關的詞彙或故事。
            """.trimIndent()
        }
    }

    /**
     * The mode is read from _currentMode here, not passed in. It is read in the same launch as the
     * system prompt, so both match.
     */
    private fun getInitialModePrompt(): String {
        return when (_currentMode.value) {
            ChatMode.CORRECTION -> "這是我的考卷，請幫我整張批改，檢查每一題寫對還是寫錯，並給我正確答案與詳解。如果是國語請注意注音。"
            ChatMode.TUTORING -> "這題我不懂，請你詳細教我怎麼解，並告訴我正確答案。如果是國語請注意注音。"
            ChatMode.EXTENDED -> "請針對這張圖片的內容，告訴我更多相關的有趣知識和延伸學習。"
        }
    }
}
