/*
 * Draws the login form: account and password fields, two remember checkboxes, the last error and a
 * login button. All four inputs are local state seeded from the saved values the caller passes in.
 * Pressing the button hands them to onLogin, and the caller drives the rest through loginError and
 * isLoading. Every edit calls onClearError, so an error disappears as soon as the user starts
 * correcting it.
 */
package com.example.dinoaichat.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LoginScreen(
    onLogin: (String, String, Boolean, Boolean) -> Unit,
    onClearError: () -> Unit,
    savedUsername: String,
    savedPassword: String,
    savedRememberUsername: Boolean,
    savedRememberPassword: Boolean,
    loginError: String?,
    isLoading: Boolean
) {
    // The fields start from the remembered values and follow them when they change.
    var username by remember(savedUsername) { mutableStateOf(savedUsername) }
    // Keyed on the saved value. When the caller's savedPassword changes, for example after a login
    // with 記住密碼 unticked empties it, the field resets to the new value and anything typed is
    // dropped.
    var password by remember(savedPassword) { mutableStateOf(savedPassword) }
    var rememberUsername by remember(savedRememberUsername) { mutableStateOf(savedRememberUsername) }
    // The checkbox states reach the saved settings only through onLogin. Ticking one without
    // logging in changes nothing outside this screen.
    var rememberPassword by remember(savedRememberPassword) { mutableStateOf(savedRememberPassword) }
    val primaryColor = Color(0xFF4CAF50)

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("DinoAI 小老師", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = primaryColor)

        // Editing a field clears the last error.
        OutlinedTextField(
            value = username,
            onValueChange = { username = it; onClearError() },
            label = { Text("帳號") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The password is masked on screen and the keyboard is set to password type, but the typed
        // value goes to onLogin unchanged. A password of only spaces counts as blank and keeps the
        // button disabled.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it; onClearError() },
            label = { Text("密碼") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth()
        )
        // Each checkbox reports its new checked value, which replaces the matching local flag.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            RememberCheckbox("記住帳號", rememberUsername) { rememberUsername = it }
            RememberCheckbox("記住密碼", rememberPassword) { rememberPassword = it }
        }

        // Shown only while loginError is non-null. It stays until the caller sets it back to null.
        loginError?.let { Text(it, color = Color(0xFFD32F2F), fontSize = 14.sp) }

        // An empty field is refused: the button stays disabled, as it does while loading.
        Button(
            onClick = { onLogin(username, password, rememberUsername, rememberPassword) },
            enabled = !isLoading && username.isNotBlank() && password.isNotBlank(),
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primaryColor)
        ) {
            // While loading, the spinner takes the place of the label, so the button shows no 登入
            // text until isLoading turns false.
            if (isLoading) CircularProgressIndicator(Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("登入", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        }
    }
}

// The whole row, box and label, toggles the choice.
@Composable
private fun RememberCheckbox(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The row, not the Checkbox, owns the click. toggleable with Role.Checkbox merges box and
    // label into one accessible checkbox, and onValueChange receives the opposite of checked.
    Row(
        modifier = Modifier.toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With onCheckedChange null the Checkbox only draws, so a tap on the box reaches the row's
        // toggleable and is handled once.
        Checkbox(checked = checked, onCheckedChange = null)
        Text(text, fontSize = 14.sp)
    }
}
