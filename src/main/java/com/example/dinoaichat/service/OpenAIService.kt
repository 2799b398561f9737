/*
 * Sends a tutoring question, optionally with an image, to an OpenAI-style responses endpoint and
 * returns the reply text. sendImageChat turns earlier chat turns into input messages. It then
 * appends one user message that holds the merged system prompt, the question and an optional image
 * data URL, and posts it through a shared Ktor client whose default request adds the bearer key
 * and JSON content type. buildSystemPrompt supplies the teacher, grade and subject lines. The
 * reply is the first output_text part of the first output item whose type is message.
 */
package com.example.dinoaichat.service

import android.util.Log
import com.example.dinoaichat.config.OpenAIConfig
import com.example.dinoaichat.data.Gpt5ContentPart
import com.example.dinoaichat.data.Gpt5InputMessage
import com.example.dinoaichat.data.Gpt5Request
import com.example.dinoaichat.data.Gpt5Response
import com.example.dinoaichat.data.GradeLevel
import com.example.dinoaichat.data.ReasoningOptions
import com.example.dinoaichat.data.Subject
import com.example.dinoaichat.data.UiChatMessage
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json

class OpenAIService {

    // Initialize Ktor HTTP Client
    private val client = HttpClient(CIO) {
        install(ContentNegotiation) {
            json(Json {
                // Lets Gpt5Response decode even when the server returns fields that the data
                // classes do not declare.
                ignoreUnknownKeys = true
                isLenient = true
                // Properties left at their default values are still written into the request JSON
                // instead of being omitted.
                encodeDefaults = true
            })
        }
        install(Logging) {
            level = LogLevel.ALL
            // Keep the API key out of the request logs
            sanitizeHeader { header -> header == HttpHeaders.Authorization }
        }
        // Each limit is 60 seconds; a call that exceeds one throws, and the catch below turns that
        // into the retry message.
        install(HttpTimeout) {
            requestTimeoutMillis = 60_000
            connectTimeoutMillis = 60_000
            socketTimeoutMillis = 60_000
        }
        // Applied to every request made with this client, so the post below only needs the URL and
        // body.
        defaultRequest {
            header("Authorization", "Bearer ${OpenAIConfig.API_KEY}")
            contentType(ContentType.Application.Json)
        }
    }

    /**
     * Throws only when the calling coroutine is cancelled. Otherwise it returns the model's reply,
     * or the same fixed retry message for an API error, an empty reply or any exception, so callers
     * cannot tell these cases apart.
     */
    suspend fun sendImageChat(systemPrompt: String? = null, userText: String, imageBase64: String?, grade: GradeLevel? = null, subject: Subject? = null, history: List<UiChatMessage> = emptyList()): String {
        val inputMessages = mutableListOf<Gpt5InputMessage>()
        // Earlier turns go first, the model's own replies as assistant output_text, so a
        // follow-up can build on them.
        history.forEach { message ->
            inputMessages.add(
                if (message.isUser) Gpt5InputMessage("user", listOf(Gpt5ContentPart.InputText(message.text)))
                else Gpt5InputMessage("assistant", listOf(Gpt5ContentPart.OutputText(message.text)))
            )
        }
        
        // Determine effective user text
        val effectiveText = if (userText.isBlank()) "請詳細解說這張圖片中的問題，並依據我的年級程度給予指導。" else userText
        
        // A caller-supplied systemPrompt comes first, then the grade and subject lines.
        val systemPromptText = listOfNotNull(systemPrompt, buildSystemPrompt(grade, subject)).joinToString("\n")
        // The system text and the question are separated by one blank line, and the whole block
        // becomes the first content part of the final user message.
        val promptText = """
            $systemPromptText
            
            $effectiveText
        """.trimIndent()
        
        val contentList = mutableListOf<Gpt5ContentPart>()
        contentList.add(Gpt5ContentPart.InputText(promptText))
        
        // A null image sends text only; any non-null value is labelled as JPEG, whatever format it
        // was encoded from.
        if (imageBase64 != null) {
            contentList.add(Gpt5ContentPart.InputImage("data:image/jpeg;base64,$imageBase64"))
        }
        
        inputMessages.add(Gpt5InputMessage("user", contentList))
        
        val request = Gpt5Request(
            model = OpenAIConfig.MODEL_NAME,
            input = inputMessages,
            reasoning = ReasoningOptions(effort = "minimal")
        )

        return try {
            Log.d("OpenAIService", "Sending GPT-5 request with PROMPT-START: ${promptText.take(100)}...")
            val responseBody = client.post(OpenAIConfig.API_URL) {
                setBody(request)
            }.body<Gpt5Response>()

            if (responseBody.error != null) {
                 "連線錯誤，請重新嘗試"
            } else {
                 // Output items of other types are skipped, and so are content parts that are not
                 // output_text.
                 val text = responseBody.output?.firstOrNull { it.type == "message" }
                        ?.content?.firstOrNull { it.type == "output_text" }?.text
                 if (text.isNullOrBlank()) "連線錯誤，請重新嘗試" else text
            }

        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller's coroutine still stops it instead of
            // yielding a reply string.
            throw e
        } catch (e: Exception) {
            Log.e("OpenAIService", "Error calling OpenAI", e)
            "連線錯誤，請重新嘗試"
        }
    }

    /**
     * A null grade or subject leaves that sentence empty, and a null subject also puts the fixed
     * all-subjects name into the teacher line, so with both null the middle line holds only a
     * space.
     */
    private fun buildSystemPrompt(grade: GradeLevel?, subject: Subject?): String {
        val gradeString = grade?.let { "學生的程度為：${it.displayName}。" } ?: ""
        val subjectString = subject?.let { "科目：${it.displayName}。" } ?: ""
        
        val subjectDisplayName = subject?.displayName ?: "全科"
        
        return """
            你是一位專業的${subjectDisplayName}老師。
            $gradeString $subjectString
            請直接針對題目進行教學或批改。
        """.trimIndent()
    }
}
