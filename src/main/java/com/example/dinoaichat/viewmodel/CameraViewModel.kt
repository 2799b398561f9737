package com.example.dinoaichat.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.ByteArrayOutputStream

class CameraViewModel : ViewModel() {

    // 拍好的照片
    private val _capturedImageUri = MutableStateFlow<Uri?>(null)
    val capturedImageUri: StateFlow<Uri?> = _capturedImageUri.asStateFlow()

    fun setCapturedImage(uri: Uri) {
        _capturedImageUri.value = uri
    }

    fun clearImage() {
        _capturedImageUri.value = null
    }

    /**
     * Reads the image through the ContentResolver and re-encodes it as JPEG. Returns raw base64
     * with no data: prefix, or null when the image can't be read or decoded.
     */
    fun getBase64FromUri(context: Context, uri: Uri): String? {
        return try {
            val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                ?: return null
            val output = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output)
            Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
        } catch (e: Exception) {
            Log.e("CameraViewModel", "Cannot read image $uri", e)
            null
        }
    }
}
