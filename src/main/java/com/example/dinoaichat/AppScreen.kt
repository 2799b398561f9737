/*
 * Lists the four screens that DinoPhotoApp switches between.
 */
package com.example.dinoaichat

enum class AppScreen {
    LOGIN,
    SUBJECT_SELECT,
    CAMERA,
    PHOTO_CHAT,
}
