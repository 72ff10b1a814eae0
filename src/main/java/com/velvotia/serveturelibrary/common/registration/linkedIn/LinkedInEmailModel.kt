package com.velvotia.serveturelibrary.common.registration.linkedIn

/**
 * LinkedIn `/v2/emailAddress` answer.
 */
class LinkedInEmailModel(val elements: List<ElementEmail>)
