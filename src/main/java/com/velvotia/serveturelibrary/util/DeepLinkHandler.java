package com.velvotia.serveturelibrary.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Turns a link the app was opened with into the intent of the screen it points to. The converter
 * (the application) builds that intent; the result is kept as the target until cleared.
 */
public class DeepLinkHandler {

    public interface DeepLinkIntentConverter {
        Intent createIntentFromDeepLink(Uri deepLinkUrl);
    }

    public interface OnComplete {
        void onLinkHandled(Intent intent);

        void onHasNoLink();
    }

    private static DeepLinkHandler instance;

    private DeepLinkIntentConverter converter;
    private Intent target;

    public static DeepLinkHandler getInstance() {
        if (instance == null) {
            instance = new DeepLinkHandler();
        }
        return instance;
    }

    public void init(DeepLinkIntentConverter converter) {
        this.converter = converter;
    }

    public void receiveDeepLink(Intent intent, OnComplete onComplete) {
        Uri link = intent != null ? intent.getData() : null;
        if (link == null || converter == null) {
            onComplete.onHasNoLink();
            return;
        }
        target = converter.createIntentFromDeepLink(link);
        onComplete.onLinkHandled(target);
    }

    public Intent getTarget() {
        return target;
    }

    public void clearTarget() {
        target = null;
    }
}
