/*
 * OkHttp interceptor, configured through its Builder, that writes two Logcat entries per call when
 * enabled. A "-->" entry gives the method and URL before the request goes on. A "<--" entry gives
 * the status, URL and elapsed milliseconds after the response arrives. HEADERS adds the request
 * and response headers; BODY adds those plus up to 64 KB of the response body.
 */
package com.priberio.lib.net.interceptor.logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Writes each request and its response to Logcat at the chosen level, when loggable.
 */
public class LoggingInterceptor implements Interceptor {

    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // With logging off or at NONE the call passes straight through, with no timing and no
        // output.
        if (!builder.loggable || builder.level == Level.NONE) {
            return chain.proceed(request);
        }
        long start = System.nanoTime();
        StringBuilder sb = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (builder.level == Level.HEADERS || builder.level == Level.BODY) {
            sb.append('\n').append(request.headers());
        }
        Log.println(builder.type, builder.tag, sb.toString());
        Response response = chain.proceed(request);
        // Nanoseconds to whole milliseconds by integer division: 2,500,000 ns gives 2 ms.
        long ms = (System.nanoTime() - start) / 1000000L;
        sb = new StringBuilder("<-- ").append(response.code()).append(' ').append(request.url())
                .append(" (").append(ms).append("ms)");
        if (builder.level == Level.HEADERS || builder.level == Level.BODY) {
            sb.append('\n').append(response.headers());
        }
        if (builder.level == Level.BODY) {
            // peekBody copies at most 65,536 bytes without consuming the response, so the caller
            // can still read the whole body.
            sb.append('\n').append(response.peekBody(64 * 1024).string());
        }
        Log.println(builder.type, builder.tag, sb.toString());
        return response;
    }

    /**
     * Defaults are logging on, BASIC level, INFO priority and tag "LoggingI". build passes this
     * Builder itself to the interceptor, so setter calls made on it later still change the built
     * interceptor.
     */
    public static class Builder {
        private boolean loggable = true;
        private Level level = Level.BASIC;
        private int type = Log.INFO;
        private String tag = "LoggingI";

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /**
         * @param type a Log priority, e.g. Log.INFO (4)
         */
        public Builder log(int type) {
            this.type = type;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
