/*
 * Builds a dynamic proxy for any screen interface so a presenter can run without a real view,
 * logging each call's name and arguments into two parallel lists at the same index. Tests preset
 * return values in answers by method name, then call await, which drains the main looper and polls
 * those lists until the named method appears.
 */
package com.velvotia.serveturelibrary.common.login;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen for a presenter under test: it answers getContext/getApplication, returns the given
 * answers, and records every other call; await waits (running the main looper) for one.
 */
public class ScreenRecorder {
    public final List<String> names = new ArrayList<>();
    public final List<Object[]> args = new ArrayList<>();
    public final Map<String, Object> answers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T screen(Class<T> type, Context context) {
        // Only the one given interface is implemented; the handler runs on whichever thread the
        // presenter calls from, which is why the lists are written under the recorder's lock.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            switch (method.getName()) {
                case "getContext": return context;
                case "getApplication": return context.getApplicationContext();
                // Object methods are answered here and not recorded, so logging or hashing the
                // proxy adds no entries; hashCode and equals go by identity.
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == a[0];
                case "toString": return type.getSimpleName() + " recorder";
            }
            synchronized (this) {
                names.add(method.getName());
                // The proxy passes a null array for a method without parameters; it is stored as
                // an empty one so callers can index args without a null check.
                args.add(a == null ? new Object[0] : a);
            }
            // answers is read without the lock, so it should be filled before the presenter starts
            // calling the screen.
            if (answers.containsKey(method.getName())) return answers.get(method.getName());
            Class<?> r = method.getReturnType();
            // Unanswered methods return false for boolean and 0 for int, because null would fail
            // when unboxed into a primitive; every other return type gets null.
            return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
        });
    }

    /** The arguments of the first call of the method, waiting up to 10 s for it. */
    public Object[] await(String method) throws InterruptedException {
        // 1000 rounds of a 10 ms sleep give the roughly ten-second limit, and the looper is
        // drained each round so callbacks posted to the main thread can make the call.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            synchronized (this) {
                // indexOf finds the earliest call, so a later call of the same method is never
                // returned.
                int index = names.indexOf(method);
                if (index >= 0) return args.get(index);
            }
            Thread.sleep(10);
        }
        // The failure message lists every recorded call name and then all argument arrays, to show
        // what the presenter did instead.
        throw new AssertionError("no call of " + method + "; calls: " + names + " " + describe());
    }

    private String describe() {
        StringBuilder text = new StringBuilder();
        for (Object[] a : args) text.append(Arrays.toString(a));
        return text.toString();
    }
}
