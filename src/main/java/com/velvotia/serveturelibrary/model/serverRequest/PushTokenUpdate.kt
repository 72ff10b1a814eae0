package com.velvotia.serveturelibrary.model.serverRequest

/**
 * Body of setPushNotification: the new push token, the one it replaces and the app.
 */
data class PushTokenUpdate(
    val pushToken: String?,
    val oldPushToken: String?,
    val appId: Int
)
