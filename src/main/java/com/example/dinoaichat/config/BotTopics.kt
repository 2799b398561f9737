/*
 * Holds one fixed, ordered catalogue of chat topics as a read-only list, where each entry pairs a
 * label ending in an emoji with a group string shared by its neighbours.
 */
package com.example.dinoaichat.config

object BotTopics {
    /**
     * Entries with the same second argument sit next to each other, in runs of nine, nine, twelve,
     * four and one, so walking the list in order meets each group exactly once across all 35
     * entries.
     */
    val allTopics = listOf(
        Topic("語文 📚", "核心學科"),
        Topic("英語 🔤", "核心學科"),
        Topic("數學 🔢", "核心學科"),
        Topic("生活 🏠", "核心學科"),
        Topic("社會 🌍", "核心學科"),
        Topic("自然 🌱", "核心學科"),
        Topic("生物 🧬", "核心學科"),
        Topic("物理 ⚡", "核心學科"),
        Topic("化學 ⚗️", "核心學科"),
        Topic("動物世界 🐾", "趣味生活"),
        Topic("美食故事 🍽️", "趣味生活"),
        Topic("運動小百科 ⚽", "趣味生活"),
        Topic("世界旅遊 ✈️", "趣味生活"),
        Topic("科技發明 💡", "趣味生活"),
        Topic("健康與營養 🥗", "趣味生活"),
        Topic("節慶文化 🎉", "趣味生活"),
        Topic("職業探索 👷", "趣味生活"),
        Topic("手作創意 ✂️", "趣味生活"),
        Topic("天文宇宙 🌌", "知識學習"),
        Topic("海洋生物 🐠", "知識學習"),
        Topic("恐龍世界 🦕", "知識學習"),
        Topic("植物王國 🌺", "知識學習"),
        Topic("氣象天氣 ⛅", "知識學習"),
        Topic("地理奇觀 🏔️", "知識學習"),
        Topic("世界歷史 📜", "知識學習"),
        Topic("神話故事 🐉", "知識學習"),
        Topic("藝術與音樂 🎨", "知識學習"),
        Topic("各國文化 🌏", "知識學習"),
        Topic("名人傳記 👤", "知識學習"),
        Topic("發明故事 🔬", "知識學習"),
        Topic("邏輯推理 🧩", "創意思考"),
        Topic("創意寫作 📝", "創意思考"),
        Topic("問題解決 💭", "創意思考"),
        Topic("未來想像 🚀", "創意思考"),
        Topic("隨便聊聊 💬", "其他")
    )
}
