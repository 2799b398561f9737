/*
 * Checks the first screen after launch: both login fields show, and the login button is disabled
 * while they are empty.
 */
package com.example.dinoaichat

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class MainActivityTest : AppTestBase() {
    @Test
    fun startOpensLoginScreen() {
        launch()
        compose.onNodeWithText("帳號").assertIsDisplayed()
        compose.onNodeWithText("密碼").assertIsDisplayed()
        compose.onNodeWithText("登入").assertIsNotEnabled()
    }
}
