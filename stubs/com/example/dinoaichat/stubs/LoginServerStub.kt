// STAND-IN: a plain stand-in for the course login server, a sign-in service that is not rebuilt
// here. HTTP on 127.0.0.1 with the JDK's com.sun.net.httpserver; the accounts are whoever starts
// it gives. The app reaches it through the system property dinoaichat.login.url.
package com.example.dinoaichat.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * POST /api/login (acc, time, secret, ls) answers code "100" and a token when secret is
 * MD5(password + time + acc) of a known account; POST /api/logout (acc, token) answers "100" only
 * for the token it issued to that account.
 */
class LoginServerStub(private val accounts: Map<String, String>) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The token each logged-in account holds; logout removes it. */
    val tokens = ConcurrentHashMap<String, String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/login") { exchange ->
            val form = readForm(exchange)
            val acc = form["acc"].orEmpty()
            val password = accounts[acc]
            if (password != null && form["secret"] == md5(password + form["time"].orEmpty() + acc)) {
                val token = UUID.randomUUID().toString()
                tokens[acc] = token
                answer(exchange, """{"code":"100","msg":"OK","token":"$token"}""")
            } else {
                answer(exchange, """{"code":"201","msg":"帳號或密碼錯誤"}""")
            }
        }
        server.createContext("/api/logout") { exchange ->
            val form = readForm(exchange)
            val acc = form["acc"].orEmpty()
            val token = form["token"]
            if (token != null && tokens.remove(acc, token)) answer(exchange, """{"code":"100","msg":"OK"}""")
            else answer(exchange, """{"code":"301","msg":"登入狀態無效"}""")
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun readForm(exchange: HttpExchange): Map<String, String> =
        exchange.requestBody.readBytes().decodeToString().split("&").filter { "=" in it }.associate {
            val (name, value) = it.split("=", limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun md5(input: String): String =
        MessageDigest.getInstance("MD5").digest(input.toByteArray()).joinToString("") { "%02x".format(it) }
}

/** Sends a JSON answer; the stand-ins share it. */
internal fun answer(exchange: HttpExchange, json: String, status: Int = 200) {
    val bytes = json.toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
}
