package com.velvotia.serveturelibrary.model

/**
 * One screener question of the general data `marketplace_screeners` (plain Gson, keys = field names).
 */
class ApplyQuestion(
    val question: String,
    val answers: List<String>,
    val acceptableAnswers: List<String>
)
