/*
 * Six school stages, ordered from kindergarten to senior high, each holding a fixed Chinese label.
 */
package com.example.dinoaichat.data

// 年級範圍與其顯示名稱
enum class GradeLevel(val displayName: String) {
    KINDERGARTEN("幼兒園"),
    ELEMENTARY_LOW("國小 (一~二年級)"),
    ELEMENTARY_MID("國小 (三~四年級)"),
    ELEMENTARY_HIGH("國小 (五~六年級)"),
    JUNIOR_HIGH("國中 (七~九年級)"),
    SENIOR_HIGH("高中 (十~十二年級)")
}
