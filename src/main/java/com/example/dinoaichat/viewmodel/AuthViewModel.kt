/*
 * Keeps the app's login state as StateFlows that the screens read. login and logout run
 * LoginService calls in viewModelScope and write the outcome back into those flows. The remember
 * settings are read from SharedPreferences once, when the view model is created. They are written
 * back only by a successful login, which also updates the matching flows. logout sends the account
 * and token that the last successful login stored.
 */
package com.example.dinoaichat.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.dinoaichat.service.LoginService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Login state for the whole app. An AndroidViewModel, because LoginService needs a Context.
 */
class AuthViewModel(application: Application) : AndroidViewModel(application) {

    private val loginService = LoginService(application)
    // 記住帳號密碼的設定，下次開啟時填入登入畫面
    private val prefs = application.getSharedPreferences("login_prefs", Context.MODE_PRIVATE)

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    /**
     * getString returns a nullable String, so the elvis only satisfies the type. On a first start
     * both fields are empty and both remember flags are false.
     */
    private val _savedUsername = MutableStateFlow(prefs.getString(KEY_USERNAME, "") ?: "")
    val savedUsername: StateFlow<String> = _savedUsername.asStateFlow()

    private val _savedPassword = MutableStateFlow(prefs.getString(KEY_PASSWORD, "") ?: "")
    val savedPassword: StateFlow<String> = _savedPassword.asStateFlow()

    private val _savedRememberUsername = MutableStateFlow(prefs.getBoolean(KEY_REMEMBER_USERNAME, false))
    val savedRememberUsername: StateFlow<Boolean> = _savedRememberUsername.asStateFlow()

    private val _savedRememberPassword = MutableStateFlow(prefs.getBoolean(KEY_REMEMBER_PASSWORD, false))
    val savedRememberPassword: StateFlow<Boolean> = _savedRememberPassword.asStateFlow()

    private val _loginError = MutableStateFlow<String?>(null)
    val loginError: StateFlow<String?> = _loginError.asStateFlow()

    private val _isLoginLoading = MutableStateFlow(false)
    val isLoginLoading: StateFlow<Boolean> = _isLoginLoading.asStateFlow()

    // 目前登入的帳號與伺服器發的 token，登出時使用
    private var account = ""
    private var token = ""

    /**
     * Code "100" logs in and keeps the token; another code shows the server's msg, and no answer
     * shows a connection error. The remember choices are saved only when the login succeeds.
     */
    fun login(username: String, password: String, rememberUsername: Boolean, rememberPassword: Boolean) {
        // viewModelScope runs on the main dispatcher, so the flow updates below happen on the main
        // thread, around the suspending login call.
        viewModelScope.launch {
            _isLoginLoading.value = true
            // The old error is cleared before the request, so it does not stay on screen while the
            // new attempt loads.
            _loginError.value = null
            val response = loginService.login(username, password)
            when {
                response == null -> _loginError.value = "無法連線到伺服器，請檢查網路後再試一次"
                response.code == "100" -> {
                    account = username
                    // A success answer without a token leaves token empty, and logout then sends
                    // an empty token.
                    token = response.token ?: ""
                    saveRemembered(username, password, rememberUsername, rememberPassword)
                    // Set last, after the remember settings are saved, so anything reacting to the
                    // login sees them already updated.
                    _isLoggedIn.value = true
                }
                else -> _loginError.value = response.msg
            }
            // Reached after every branch of the when, so the button is enabled again whether the
            // login worked or not.
            _isLoginLoading.value = false
        }
    }

    /**
     * Clears only the error message; the login, loading and saved values stay as they are.
     */
    fun resetLoginState() {
        _loginError.value = null
    }

    /**
     * The server's answer does not keep the user logged in: the app logs out either way.
     */
    fun logout() {
        viewModelScope.launch {
            // The result is not read. Once the call returns, token is cleared and isLoggedIn is
            // set to false; account keeps its value.
            loginService.logout(account, token)
            token = ""
            _isLoggedIn.value = false
        }
    }

    // 沒有勾選記住的帳號或密碼會被清除
    private fun saveRemembered(username: String, password: String, rememberUsername: Boolean, rememberPassword: Boolean) {
        // Example: with rememberUsername true and rememberPassword false, the account and an empty
        // password are stored, so the next start fills in only the account.
        val keptUsername = if (rememberUsername) username else ""
        val keptPassword = if (rememberPassword) password else ""
        prefs.edit()
            .putBoolean(KEY_REMEMBER_USERNAME, rememberUsername)
            .putBoolean(KEY_REMEMBER_PASSWORD, rememberPassword)
            .putString(KEY_USERNAME, keptUsername)
            .putString(KEY_PASSWORD, keptPassword)
            .apply()
        // Copies the stored values into the flows, so a screen keyed on them refills in the same
        // session without a restart.
        _savedUsername.value = keptUsername
        _savedPassword.value = keptPassword
        _savedRememberUsername.value = rememberUsername
        _savedRememberPassword.value = rememberPassword
    }

    /**
     * The key names inside login_prefs; the initial reads and saveRemembered both use them.
     */
    private companion object {
        const val KEY_USERNAME = "username"
        const val KEY_PASSWORD = "password"
        const val KEY_REMEMBER_USERNAME = "remember_username"
        const val KEY_REMEMBER_PASSWORD = "remember_password"
    }
}
