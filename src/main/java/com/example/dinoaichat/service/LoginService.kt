/*
 * Signs a user in and out of a course server with HTTP form posts, returning the decoded reply or
 * null. Both requests share one Ktor client. For login, an MD5 hash is built from the password, a
 * timestamp and the username, and it is sent with the account, the timestamp and a course code in
 * place of the password. Each reply is read once as raw text and then decoded into a response
 * type. If decoding throws, regexes pull out the string code and msg fields instead. Coroutine
 * cancellation is rethrown, and other failures are logged and turned into null.
 */
package com.example.dinoaichat.service

import android.content.Context
import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.forms.submitForm
import io.ktor.http.parameters
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.net.ssl.SSLException

class LoginService(private val context: Context) {
    /**
     * One client per service instance, used by both login and logout. ignoreUnknownKeys lets
     * replies carry extra fields, and isLenient accepts relaxed JSON such as unquoted strings.
     */
    private val client = HttpClient(CIO) {
        install(ContentNegotiation) {
            json(Json {
                ignoreUnknownKeys = true
                isLenient = true
            })
        }
    }

    /**
     * Sent unchanged as the ls field of every login request.
     */
    private val courseCode = "YOUR_COURSE_CODE"

    // The system property dinoaichat.login.url points the service at another server (a stand-in
    // on this machine); the real address stays the default.
    private val baseUrl = System.getProperty("dinoaichat.login.url", "https://api.course-login.example")

    /**
     * Returns the decoded reply or a reply rebuilt by the fallback. Returns null when the text has
     * no code key or when the request throws.
     */
    suspend fun login(username: String, password: String): LoginResponse? {
        return try {
            // Uses the default locale and the local time zone and always yields 14 digits, from
            // year down to seconds. The same string goes into both the hash and the time field.
            val timeFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            val time = timeFormat.format(Date())

            // The secret is the MD5 of password + timestamp + username
            val secretInput = "$password$time$username"
            // For password "pw" and username "u1", the hashed text is "pw" followed by the 14
            // timestamp digits and then "u1".
            val secret = md5(secretInput)

            // 詳細日誌記錄
            Log.d("LoginService", "=== 登入請求 ===")
            Log.d("LoginService", "Username: $username")
            Log.d("LoginService", "Password: ***")
            Log.d("LoginService", "Time: $time")
            Log.d("LoginService", "MD5 Input: ***")
            Log.d("LoginService", "Secret: ***")
            Log.d("LoginService", "Course Code: $courseCode")
            Log.d("LoginService", "URL: $baseUrl/api/login")
            Log.d("LoginService", "=== 開始發送登入請求 ===")
            Log.d("LoginService", "Request parameters:")
            Log.d("LoginService", "  acc: $username")
            Log.d("LoginService", "  time: $time")
            Log.d("LoginService", "  secret: ***")
            Log.d("LoginService", "  ls: $courseCode")

            // All four fields go url-encoded in a POST body. The field names acc, time, secret and
            // ls are what the endpoint reads.
            val response = client.submitForm(
                url = "$baseUrl/api/login",
                formParameters = parameters {
                    append("acc", username)
                    append("time", time)
                    append("secret", secret)
                    append("ls", courseCode)
                }
            )

            Log.d("LoginService", "HTTP Status: ${response.status}")

            // Read as text first so the fallback below still has the raw reply if typed decoding
            // fails.
            val responseText = response.body<String>()
            Log.d("LoginService", "Raw response: $responseText")

            // 嘗試解析 JSON
            try {
                // The HTTP status is not checked. An error status with a decodable body still
                // yields a LoginResponse.
                val loginResponse = response.body<LoginResponse>()
                Log.d("LoginService", "Parsed response: $loginResponse")
                loginResponse
            } catch (jsonException: Exception) {
                Log.e("LoginService", "JSON parsing failed", jsonException)
                Log.e("LoginService", "Response text: $responseText")

                // 嘗試手動解析簡單的 JSON
                if (responseText.contains("\"code\":\"100\"")) {
                    Log.d("LoginService", "Manual parsing: Found success code 100")
                    // Only the exact text "code":"100" matches. A space after the colon or an
                    // unquoted 100 falls through to the regex branch.
                    LoginResponse("100", msg = "OK")
                } else if (responseText.contains("\"code\":")) {
                    // The regexes match only quoted values with no space after the colon. For
                    // example, {"code":"201","msg":"bad"} gives code 201 and msg bad, but {"code":
                    // 201} gives code "unknown".
                    val codeMatch = Regex("\"code\":\"([^\"]+)\"").find(responseText)
                    val msgMatch = Regex("\"msg\":\"([^\"]+)\"").find(responseText)
                    val code = codeMatch?.groupValues?.get(1) ?: "unknown"
                    val msg = msgMatch?.groupValues?.get(1) ?: "Unknown error"
                    Log.d("LoginService", "Manual parsing: Code=$code, Msg=$msg")
                    LoginResponse(code, msg = msg)
                } else {
                    Log.e("LoginService", "Cannot parse response format")
                    // Neither decoding nor a code key worked, so the caller sees the same null as
                    // for a network failure.
                    null
                }
            }

        } catch (e: CancellationException) {
            // Caught before the general Exception so that cancellation propagates instead of
            // becoming a null result.
            throw e
        } catch (e: Exception) {
            Log.e("LoginService", "Login failed", e)
            Log.e("LoginService", "Exception type: ${e::class.simpleName}")
            Log.e("LoginService", "Exception message: ${e.message}")

            // 檢查網路相關錯誤
            when (e) {
                is UnknownHostException -> {
                    // The when only picks a log message. Every branch ends in the same null
                    // return.
                    Log.e("LoginService", "無法解析主機名稱: $baseUrl")
                }
                is ConnectException -> {
                    Log.e("LoginService", "無法連接到伺服器，可能是伺服器關閉或網路問題")
                }
                is SocketTimeoutException -> {
                    Log.e("LoginService", "連接超時")
                }
                is SSLException -> {
                    Log.e("LoginService", "SSL/TLS 連接錯誤")
                }
                else -> {
                    Log.e("LoginService", "其他網路錯誤: ${e.message}")
                }
            }

            null
        }
    }

    /**
     * Sends the account and token with no timestamp or hash. Returns null only when the request
     * throws, because the fallback always builds a reply.
     */
    suspend fun logout(username: String, token: String): LogoutResponse? {
        return try {
            Log.d("LoginService", "=== 登出請求 ===")
            Log.d("LoginService", "Username: $username")
            Log.d("LoginService", "Token: ***")

            val response = client.submitForm(
                url = "$baseUrl/api/logout",
                formParameters = parameters {
                    append("acc", username)
                    append("token", token)
                }
            )

            Log.d("LoginService", "Logout HTTP Status: ${response.status}")

            val responseText = response.body<String>()
            Log.d("LoginService", "Logout response: $responseText")

            try {
                val logoutResponse = response.body<LogoutResponse>()
                Log.d("LoginService", "Parsed logout response: $logoutResponse")
                logoutResponse
            } catch (jsonException: Exception) {
                Log.e("LoginService", "Logout JSON parsing failed", jsonException)

                // 嘗試手動解析
                if (responseText.contains("\"code\":\"100\"")) {
                    LogoutResponse("100", "OK")
                } else {
                    // With no code key at all this still returns code "unknown" and msg "Logout
                    // failed", where login would return null.
                    val codeMatch = Regex("\"code\":\"([^\"]+)\"").find(responseText)
                    val msgMatch = Regex("\"msg\":\"([^\"]+)\"").find(responseText)
                    val code = codeMatch?.groupValues?.get(1) ?: "unknown"
                    val msg = msgMatch?.groupValues?.get(1) ?: "Logout failed"
                    LogoutResponse(code, msg)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("LoginService", "Logout failed", e)
            null
        }
    }

    /**
     * Hashes the bytes of the input in the platform default charset. Each byte becomes two
     * lowercase hex digits, giving 32 characters. %02x keeps leading zeros, so 0x0a prints as 0a,
     * and a negative byte such as -1 prints as ff.
     */
    private fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(input.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }
}
