/*
 * Tests the login screen against the login server that standIns runs. The cases are a rejected
 * then accepted password, a server that never answers, the remember settings across restarts, and
 * logout. The server's issued tokens are read through standIns.login.tokens, which is keyed by
 * account.
 */
package com.example.dinoaichat

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTestBase() {
    @Test
    fun wrongPasswordShowsServerMessageAndRightOneLogsIn() {
        launch()
        compose.onNodeWithText("帳號").performTextInput("student")
        // Only the account is filled in, so the button is still disabled.
        compose.onNodeWithText("登入").assertIsNotEnabled()
        compose.onNodeWithText("密碼").performTextInput("wrong")
        compose.onNodeWithText("登入").performClick()
        // This text comes from the server's msg, which the screen shows as it is.
        waitForText("帳號或密碼錯誤")
        // Editing a field clears the error.
        compose.onNodeWithText("密碼").performTextClearance()
        compose.onNodeWithText("帳號或密碼錯誤").assertDoesNotExist()
        compose.onNodeWithText("密碼").performTextInput("dino123")
        compose.onNodeWithText("登入").performClick()
        waitForText("選擇年級與科目")
        assertTrue(standIns.login.tokens.containsKey("student"))
    }

    @Test
    fun noAnswerShowsConnectionError() {
        // The test expects no answer at this address, so login takes its null branch and shows the
        // connection error.
        System.setProperty("dinoaichat.login.url", "http://127.0.0.1:1")
        launch()
        logIn()
        waitForText("無法連線到伺服器", substring = true)
    }

    @Test
    fun rememberedAccountAndPasswordAreFilledInAfterRestart() {
        launch()
        // Tapping the labels toggles the boxes, because the whole row is toggleable.
        compose.onNodeWithText("記住帳號").performClick()
        compose.onNodeWithText("記住密碼").performClick()
        logIn()
        waitForText("選擇年級與科目")
        // Closing and launching again makes a new activity that reads the saved settings anew.
        scenario.close()
        launch()
        compose.onNodeWithText("student").assertExists()
        // The remembered password is filled in too: logging in needs no typing. Then the password
        // is no longer remembered, and the next start clears it.
        compose.onNodeWithText("記住密碼").performClick()
        compose.onNodeWithText("登入").performClick()
        waitForText("選擇年級與科目")
        scenario.close()
        launch()
        compose.onNodeWithText("student").assertExists()
        // The account is filled in again but the password is empty, so the button stays disabled.
        compose.onNodeWithText("登入").assertIsNotEnabled()
    }

    @Test
    fun logoutSendsIssuedTokenAndReturnsToLogin() {
        launch()
        logIn()
        waitForText("選擇年級與科目")
        // One login has issued exactly one token.
        assertEquals(1, standIns.login.tokens.size)
        // The top bar's back arrow, the only control without a label, logs out.
        compose.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        waitForText("登入")
        // Logout has taken the account's token back on the server.
        assertFalse(standIns.login.tokens.containsKey("student"))
    }
}
