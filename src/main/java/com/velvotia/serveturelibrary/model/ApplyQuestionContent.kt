package com.velvotia.serveturelibrary.model

/**
 * Content of the general data `marketplace_screeners`: the questions and the message shown on a wrong answer.
 */
class ApplyQuestionContent(
    val screeners: List<ApplyQuestion>,
    val wrongAnswerMessage: String
)
