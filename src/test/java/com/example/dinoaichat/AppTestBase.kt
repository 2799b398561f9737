/*
 * Base for the app's Robolectric UI tests. Each test starts MainActivity itself through launch,
 * drives the Compose tree through compose and the Robolectric shadows, and has the activity closed
 * after it ends. The helpers build on each other in the order a user would go: logIn,
 * chooseSubject, openCamera, then takePhoto, which needs the camera screen showing. Static caches
 * that would carry one test's Application or cache folder into the next are cleared before every
 * test.
 */
package com.example.dinoaichat

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dinoaichat.stubs.StandIns
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

/**
 * Runs MainActivity under Robolectric with the stand-ins running, and walks it as a user would.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
abstract class AppTestBase {
    /**
     * Order 0 makes standIns the outer rule, so it is in place before the compose rule starts and
     * after it finishes.
     */
    @get:Rule(order = 0)
    val standIns = StandIns()

    /**
     * An empty compose rule starts no activity of its own; it works with the one that launch
     * starts.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * The Application Robolectric made for the running test.
     */
    val app: Application get() = ApplicationProvider.getApplicationContext()

    // AndroidViewModelFactory keeps the first Application it is given in a static field, and
    // Robolectric makes a new one for each test: AuthViewModel is to get this test's.
    @Before
    fun forgetEarlierTests() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // FileProvider, likewise, keeps the first test's cache folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun close() {
        // A test that never called launch has no scenario to close.
        if (::scenario.isInitialized) scenario.close()
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun activity(): MainActivity {
        lateinit var activity: MainActivity
        // onActivity runs the block on the main thread and returns after it has run, so activity
        // is set before the return.
        scenario.onActivity { activity = it }
        return activity
    }

    /**
     * Polls the semantics tree for up to 15 seconds until a node with this text exists; after that
     * waitUntil throws and the test fails. With substring true, the text may appear anywhere
     * inside a node's text.
     */
    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun logIn(password: String = "dino123") {
        compose.onNodeWithText("帳號").performTextInput("student")
        compose.onNodeWithText("密碼").performTextInput(password)
        compose.onNodeWithText("登入").performClick()
    }

    fun chooseSubject(grade: String = "國中 (七~九年級)", subject: String = "數學") {
        waitForText("選擇年級與科目")
        compose.onNodeWithText(grade).performClick()
        compose.onNodeWithText(subject).performClick()
        compose.onNodeWithText("開始使用").performClick()
    }

    /** Logs in with the camera permission granted and opens the camera screen. */
    fun openCamera() {
        // Granted before launch, so the permission is held from the activity's start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        launch()
        logIn()
        chooseSubject()
        waitForText("拍照提問")
    }

    /** Presses the shutter and answers the camera intent as the camera app would. */
    fun takePhoto(bytes: ByteArray) {
        compose.onNodeWithContentDescription("拍照").performClick()
        // Robolectric records the started activity instead of opening a camera app. Its intent
        // carries the output Uri the screen got from FileProvider.
        val request = shadowOf(activity()).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        val output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // Writes the given bytes as the photo. They need not be an image, which lets a test send
        // unreadable data.
        app.contentResolver.openOutputStream(output)!!.use { it.write(bytes) }
        // RESULT_OK makes TakePicture report true, so the screen goes on with the Uri and the
        // mode.
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, Intent())
    }

    fun jpeg(): ByteArray {
        // A 64 by 48 bitmap filled with blue and encoded at quality 90; PhotoChatTest checks for
        // the width 64 in the request.
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }
}
