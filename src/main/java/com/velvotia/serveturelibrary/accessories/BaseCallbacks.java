package com.velvotia.serveturelibrary.accessories;

import android.content.Context;
import android.os.Bundle;

/**
 * Callbacks the application object offers to library code.
 */
public interface BaseCallbacks {
    Context getContext();

    void startLoginActivity();

    void createInAppPushMessage(String title, String message, Bundle data);
}
