// STAND-IN: starts the stand-ins of this folder on this machine and points the app's settings
// (the system properties dinoaichat.login.url and dinoaichat.openai.url) at them, for the tests
// and the start.
package com.example.dinoaichat.stubs

import org.junit.rules.ExternalResource

class StandIns(private val accounts: Map<String, String> = mapOf("student" to "dino123")) : ExternalResource() {
    lateinit var login: LoginServerStub
    lateinit var openAI: OpenAIStub

    override fun before() {
        login = LoginServerStub(accounts)
        openAI = OpenAIStub()
        System.setProperty("dinoaichat.login.url", login.url)
        System.setProperty("dinoaichat.openai.url", openAI.url)
    }

    override fun after() {
        login.close()
        openAI.close()
        System.clearProperty("dinoaichat.login.url")
        System.clearProperty("dinoaichat.openai.url")
    }
}
