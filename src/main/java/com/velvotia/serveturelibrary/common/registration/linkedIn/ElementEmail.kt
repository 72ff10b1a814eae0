package com.velvotia.serveturelibrary.common.registration.linkedIn

import com.google.gson.annotations.SerializedName

/**
 * One email element of the LinkedIn `/v2/emailAddress` answer.
 */
class ElementEmail(@SerializedName("handle~") val elementHandle: Handle) {
    class Handle(val emailAddress: String)
}
