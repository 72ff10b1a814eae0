package com.velvotia.serveturelibrary.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvotia.serveturelibrary.accessories.BaseCallbacks;
import com.velvotia.serveturelibrary.util.DataManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * A 403 from the main backend means the session is no longer accepted: the application is asked,
 * on the main thread, to show the login screen. The response itself still reaches the caller.
 */
public class ForbiddenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 403) {
            Context context = DataManager.getContext();
            if (context != null && context.getApplicationContext() instanceof BaseCallbacks) {
                BaseCallbacks callbacks = (BaseCallbacks) context.getApplicationContext();
                new Handler(Looper.getMainLooper()).post(callbacks::startLoginActivity);
            }
        }
        return response;
    }
}
