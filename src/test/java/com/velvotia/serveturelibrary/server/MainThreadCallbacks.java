package com.velvotia.serveturelibrary.server;

import android.os.Handler;
import android.os.Looper;

import com.velvotia.stubserver.LocalBackend;

import java.lang.reflect.Field;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * On a device Retrofit hands Call callbacks to the main thread; on the JVM it keeps them on OkHttp's threads. Tests
 * whose screens touch their views in a callback put this client in the app's Server instead.
 */
public final class MainThreadCallbacks {

    private MainThreadCallbacks() {
    }

    public static void install() {
        Server.getInstance();
        ServerInterface api = new Retrofit.Builder()
                .client(Server.getOkHttpClient())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create(Server.serverGsonVelvotia))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(System.getProperty(LocalBackend.URL_PROPERTY) + "/api/")
                .build()
                .create(ServerInterface.class);
        try {
            Field instance = Server.class.getDeclaredField("serverInstance");
            instance.setAccessible(true);
            instance.set(null, api);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
