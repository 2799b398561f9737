package com.example.dinoaichat

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SubjectCameraTest : AppTestBase() {
    @Test
    fun subjectListFollowsGradeAndConfirmOpensCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        launch()
        logIn()
        waitForText("選擇年級與科目")
        compose.onNodeWithText("幼兒園").performClick()
        compose.onNodeWithText("國語").assertExists()
        // Kindergarten lists 國語 but not 國文, and after switching to junior high the reverse holds,
        // so the list follows the chosen grade.
        compose.onNodeWithText("國文").assertDoesNotExist()
        compose.onNodeWithText("國中 (七~九年級)").performClick()
        compose.onNodeWithText("國語").assertDoesNotExist()
        compose.onNodeWithText("國文").performClick()
        compose.onNodeWithText("開始使用").performClick()
        waitForText("拍照提問")
    }

    @Test
    fun missingPermissionIsAskedForAndCameraScreenOffersToAskAgain() {
        launch()
        logIn()
        chooseSubject()
        // Nothing was granted, so choosing a subject must have made one request, for CAMERA alone,
        // and held back the camera screen.
        val request = shadowOf(activity()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        compose.onNodeWithText("拍照提問").assertDoesNotExist()
        // Allowed in the settings while the request is open: the app sees it when it resumes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Dropping to STARTED pauses the activity, so returning to RESUMED runs a fresh resume.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        compose.onNodeWithText("開始使用").performClick()
        waitForText("拍照提問")
        // Taken back, and the open request answers "denied": the camera screen offers to ask again.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.onNodeWithText("需要相機權限").performClick()
        // This compares identity, so a different request object shows the button made a new
        // request.
        assertNotSame(request, shadowOf(activity()).lastRequestedPermission)
    }

    @Test
    fun photoStartsChatInChosenModeAndBackReturnsToSubjects() {
        openCamera()
        compose.onNodeWithContentDescription("返回").performClick()
        chooseSubject()
        waitForText("拍照提問")
        compose.onNodeWithText("延伸知識").performClick()
        takePhoto(jpeg())
        // The chat opens in that mode: its title, and the reply to that mode's first prompt.
        waitForText("[gpt-5-mini] 請針對這張圖片的內容", substring = true)
        compose.onNodeWithText("延伸知識").assertExists()
        compose.onNodeWithText("拍照提問").assertDoesNotExist()
    }
}
