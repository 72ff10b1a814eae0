package com.velvotia.serveturelibrary.model.requester.job

/**
 * A job the requester can start a request from; "Custom" is the app's own empty template.
 */
class JobTemplate {
    var id: Int? = null
    var name: String? = null
}
