// STAND-IN: a plain stand-in for the OpenAI Responses API: no served package can be the model.
// HTTP on 127.0.0.1 with the JDK's com.sun.net.httpserver; the app reaches it through the system
// property dinoaichat.openai.url. Its replies are computed from the request it got.
package com.example.dinoaichat.stubs

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/**
 * POST /v1/responses: 401 with an error object without a Bearer key; otherwise it reads the model,
 * the input messages and their input_text and input_image parts, and answers one message whose
 * output_text names the model, the last line of the text and the images' decoded byte count. An
 * image that is not a base64 JPEG data URL, and any other path, get an error object.
 */
class OpenAIStub : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Every request body it received, in order. */
    val requests = CopyOnWriteArrayList<JsonObject>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/v1/responses"

    init {
        server.createContext("/") { exchange ->
            answer(exchange, error("Unknown path ${exchange.requestURI.path}", "unknown_url"), 404)
        }
        server.createContext("/v1/responses") { exchange ->
            val authorization = exchange.requestHeaders.getFirst("Authorization").orEmpty()
            if (!authorization.startsWith("Bearer ") || authorization.removePrefix("Bearer ").isBlank()) {
                answer(exchange, error("No API key provided", "invalid_api_key"), 401)
                return@createContext
            }
            val request = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
            requests.add(request)
            val parts = request["input"]!!.jsonArray.flatMap { it.jsonObject["content"]!!.jsonArray }.map { it.jsonObject }
            val texts = parts.filter { it["type"]?.jsonPrimitive?.content == "input_text" }.map { it["text"]!!.jsonPrimitive.content }
            val images = parts.filter { it["type"]?.jsonPrimitive?.content == "input_image" }.map { jpegBytes(it["image_url"]!!.jsonPrimitive.content) }
            if (images.any { it == null }) {
                answer(exchange, error("Invalid image: a base64 JPEG data URL is expected", "invalid_image"), 400)
                return@createContext
            }
            val model = request["model"]!!.jsonPrimitive.content
            val question = texts.lastOrNull()?.lines()?.lastOrNull { it.isNotBlank() }?.trim().orEmpty()
            val reply = "[$model] $question (${images.size} 張圖片, ${images.sumOf { it!!.size }} bytes)"
            val output = buildJsonObject { put("type", JsonPrimitive("output_text")); put("text", JsonPrimitive(reply)) }
            answer(exchange, """{"output":[{"type":"message","content":[$output]}]}""")
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun error(message: String, code: String) =
        """{"error":${buildJsonObject { put("message", JsonPrimitive(message)); put("type", JsonPrimitive("invalid_request_error")); put("code", JsonPrimitive(code)) }}}"""

    // The decoded image, or null when it is not a base64 JPEG data URL.
    private fun jpegBytes(url: String): ByteArray? {
        if (!url.startsWith("data:image/jpeg;base64,")) return null
        val bytes = runCatching { Base64.getDecoder().decode(url.substringAfter(",")) }.getOrNull() ?: return null
        return bytes.takeIf { it.size > 3 && it[0] == 0xFF.toByte() && it[1] == 0xD8.toByte() && it[2] == 0xFF.toByte() }
    }
}
