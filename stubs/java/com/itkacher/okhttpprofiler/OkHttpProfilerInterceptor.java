// Stand-in for OkHttpProfiler (com.itkacher.okhttpprofiler:okhttpprofiler), NOT the library: a
// pass-through interceptor (the real one only mirrors traffic to an IDE plugin for debugging).
package com.itkacher.okhttpprofiler;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class OkHttpProfilerInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
