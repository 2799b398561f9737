/*
 * Tests the photo chat from the camera screen onward; every test starts there after logging in and
 * choosing 國中 數學. Each reply is expected to start with [gpt-5-mini] followed by the user's last
 * text. standIns.openAI.requests lets the tests check the prompt, the image and the earlier turns
 * sent to the model. The other tests cover an unreadable photo with a failing endpoint, a typed
 * follow-up, voice input, and a reply read aloud.
 */
package com.example.dinoaichat

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.speech.RecognizerIntent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Base64

class PhotoChatTest : AppTestBase() {
    @Before
    fun openTheCamera() = openCamera()

    /**
     * Picks the mode card, takes a valid JPEG and waits for the reply to that mode's opening
     * prompt. The default mode 單題詳解 opens with 這題我不懂.
     */
    private fun firstReply(mode: String = "單題詳解", prompt: String = "這題我不懂") {
        compose.onNodeWithText(mode).performClick()
        takePhoto(jpeg())
        waitForText("[gpt-5-mini] $prompt", substring = true)
    }

    @Test
    fun photoModeGradeAndSubjectGoToTheModelAndTheReplyShows() {
        firstReply("考卷識答", "這是我的考卷")
        // The only request holds a single input message whose content has the text prompt first
        // and the photo second.
        val parts = standIns.openAI.requests.single()["input"]!!.jsonArray.single().jsonObject["content"]!!.jsonArray.map { it.jsonObject }
        val text = parts[0]["text"]!!.jsonPrimitive.content
        assertTrue(text.contains("你是一位專業的老師，負責提供整張考卷的答案。"))
        assertTrue(text.contains("你是一位專業的數學老師。\n學生的程度為：國中 (七~九年級)。 科目：數學。"))
        assertTrue(text.endsWith("這是我的考卷，請幫我整張批改，檢查每一題寫對還是寫錯，並給我正確答案與詳解。如果是國語請注意注音。"))
        // The photo is sent as a JPEG data URL. With the prefix removed, the base64 decodes to an
        // image 64 pixels wide, the width jpeg made.
        val jpeg = Base64.getDecoder().decode(parts[1]["image_url"]!!.jsonPrimitive.content.removePrefix("data:image/jpeg;base64,"))
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).width)
    }

    @Test
    fun unreadablePhotoAndApiErrorShowTheirMessages() {
        // Bytes that are not an image produce an error message and no request to the model.
        takePhoto("not an image".toByteArray())
        waitForText("錯誤：無法處理圖片，請重新拍攝。")
        assertTrue(standIns.openAI.requests.isEmpty())
        compose.onNodeWithContentDescription("返回").performClick()
        // With an unknown path the model call fails, and the test expects the chat to show a
        // connection error.
        System.setProperty("dinoaichat.openai.url", standIns.openAI.url.replace("/v1/responses", "/v1/unknown"))
        takePhoto(jpeg())
        waitForText("連線錯誤，請重新嘗試")
    }

    @Test
    fun typedFollowUpIsAnsweredBlankSendsNothingAndBackReturnsToCamera() {
        firstReply()
        // Sending with an empty field must not reach the model, which the count of two below
        // confirms.
        compose.onNodeWithContentDescription("傳送").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("為什麼要先通分？")
        compose.onNodeWithContentDescription("傳送").performClick()
        waitForText("[gpt-5-mini] 為什麼要先通分？", substring = true)
        compose.onNodeWithText("為什麼要先通分？").assertExists()
        // One request for the photo question and one for the typed follow-up.
        assertEquals(2, standIns.openAI.requests.size)
        // The follow-up carries the first reply as the model's earlier turn, before the question.
        val turns = standIns.openAI.requests[1]["input"]!!.jsonArray.map { it.jsonObject }
        assertEquals(listOf("assistant", "user"), turns.map { it["role"]!!.jsonPrimitive.content })
        val earlier = turns[0]["content"]!!.jsonArray.single().jsonObject
        assertEquals("output_text", earlier["type"]!!.jsonPrimitive.content)
        assertTrue(earlier["text"]!!.jsonPrimitive.content.startsWith("[gpt-5-mini] 這題我不懂"))
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("拍照提問")
    }

    @Test
    fun spokenQuestionIsSent() {
        firstReply()
        compose.onNodeWithContentDescription("語音輸入").performClick()
        // The microphone starts a speech-recognition intent, which the test answers as a
        // recogniser would.
        val request = shadowOf(activity()).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
        assertEquals("zh-TW", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("三角形的面積怎麼算"))
        // The recognised sentence is sent as the question, and the test waits for the reply to it.
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, result)
        waitForText("[gpt-5-mini] 三角形的面積怎麼算", substring = true)
        compose.onNodeWithText("三角形的面積怎麼算").assertExists()
    }

    @Test
    fun tappedMessageIsReadAloud() {
        firstReply()
        val reply = "[gpt-5-mini] 這題我不懂"
        compose.onNodeWithText(reply, substring = true).performClick()
        // Robolectric records what the last TextToSpeech instance spoke.
        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText
        assertTrue(spoken.startsWith(reply))
    }
}
