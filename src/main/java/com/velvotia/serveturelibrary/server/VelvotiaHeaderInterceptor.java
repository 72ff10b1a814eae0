package com.velvotia.serveturelibrary.server;

import com.velvotia.serveturelibrary.util.Config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's identity headers (version, build, package, OS, device type) to every call of the
 * main backend. A value not yet known is left out rather than sent empty.
 */
public class VelvotiaHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        addHeader(builder, "App-Version", Config.getAppVersion());
        addHeader(builder, "Build-Number", Config.getBuildNumber());
        addHeader(builder, "Package-Name", Config.getPackageName());
        addHeader(builder, "OS-Version", Config.getOsVersion());
        addHeader(builder, "Device-Type", String.valueOf(Config.DEVICE_TYPE));
        return chain.proceed(builder.build());
    }

    private static void addHeader(Request.Builder builder, String name, String value) {
        if (value != null) {
            builder.header(name, value);
        }
    }
}
