package com.velvotia.serveturelibrary.server;

import android.os.Handler;
import android.os.Looper;

import com.velvotia.stubserver.LocalBackend;

import com.google.common.util.concurrent.MoreExecutors;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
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
        install(Server.getOkHttpClient(), command -> new Handler(Looper.getMainLooper()).post(command));
    }

    /**
     * Runs each enqueued call, and its callback, on the thread that enqueues it (the main thread): a screen has its
     * answer when the call returns.
     */
    public static void installOnCallingThread() {
        install(Server.getOkHttpClient().newBuilder()
                .dispatcher(new Dispatcher(MoreExecutors.newDirectExecutorService())).build(), Runnable::run);
    }

    private static void install(OkHttpClient client, Executor callbacks) {
        Server.getInstance();
        ServerInterface api = new Retrofit.Builder()
                .client(client)
                .callbackExecutor(callbacks)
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
