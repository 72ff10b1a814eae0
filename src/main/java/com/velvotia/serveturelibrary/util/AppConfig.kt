package com.velvotia.serveturelibrary.util

/**
 * Maps the app id given to Config.initConfig to the app it belongs to.
 */
class AppConfig {
    companion object {
        @JvmStatic
        fun getAppName(appId: Int): AppName =
            AppName.values().firstOrNull { it.appId == appId } ?: AppName.other
    }
}
