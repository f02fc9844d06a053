/*
 * Builds and hands out one Retrofit-backed ManagerApi whose calls all go through a single shared
 * OkHttp client. getManagerApi lazily creates the service from the current base URL and from
 * okHttpClient. That client stacks several interceptors over a 10 MiB disk cache and the
 * platform's default TLS trust: status handling, 307 redirects, logging and header injection. The
 * token is held in a static field that is read on every request. resetToken and
 * resetManagerApiBaseUrl drop the cached service and client, so the next getManagerApi rebuilds
 * both. A 401 response opens a blocking dialog on the top activity, and a 500 shows a toast.
 */
package com.priberio.lzwc.network;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.priberio.R;
import com.priberio.lib.utils.toast.ToastUtil;
import com.priberio.lib.net.interceptor.logging.Level;
import com.priberio.lib.net.interceptor.logging.LoggingInterceptor;
import com.priberio.lzwc.App;
import com.priberio.decode.utils.ActivityLifecycleManager;
import com.priberio.lzwc.network.apis.ManagerApi;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitManager {
    /**
     * Lazily created holder returned by getInstance.
     */
    private static RetrofitManager sInstance;
    /**
     * Static client shared by the service built here; null means the next okHttpClient() call
     * builds a fresh one.
     */
    private static OkHttpClient okHttpClient;

    private ManagerApi mManagerApi;


    /**
     * Read from the JVM system property priberio.gateway, falling back to the literal default when
     * that property is unset.
     */
    private String mManagerApiBaseUrl = System.getProperty("priberio.gateway", "http://gateway.example/gateway-nginx/");

    /**
     * Empty string means no token; tokenInterceptor reads this on each request, so a new value
     * also reaches a client that was already built.
     */
    private static String mRequestToken = "";

    private RetrofitManager() {

    }

    /**
     * Double-checked lazy creation locked on the class, so two threads that both see null still
     * construct only one instance.
     */
    public static RetrofitManager getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitManager.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the stored client when one is set; otherwise builds a new one, stores it and returns
     * it. Any failure in TLS or client setup is rethrown unchecked, so getManagerApi fails instead
     * of going on without a client.
     */
    private static OkHttpClient okHttpClient() {
        if (okHttpClient != null) {
            synchronized (RetrofitManager.class) {
                if (okHttpClient != null) {
                    return okHttpClient;
                }
            }
        }
        try {
            // Use the platform's default certificate validation
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            Interceptor statusCodeInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Always returns the response unchanged; 401 and 500 only trigger side
                    // effects. Because this interceptor is added first, it sees the response after
                    // redirect handling.
                    Response response = chain.proceed(chain.request());
                    if (response.code() == 401) {
                        showTokenExpiredWarning();
                    }else if (response.code() == 500){
                        ToastUtil.showLong(App.getInstance(),App.getInstance().getApplicationContext().getResources().getString(R.string.c0));
                    }
                    return response;
                }
            };

            Interceptor tokenInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String header = request.header("Authorization");
                    // A request that already carries a non-empty Authorization header passes
                    // through untouched and does not get the Charset or Accept-Language headers
                    // either.
                    if (!TextUtils.isEmpty(header)) {
                        return chain.proceed(request);
                    }
                    // header() replaces any earlier value. If no token is set, Authorization is
                    // sent as an empty string.
                    Request.Builder builder = request.newBuilder()
                            .header("Charset", "UTF-8")
                            .header("Accept-Language", "zh-CN, zh;q=0.8, en-US;q=0.5, en;q=0.3")
                            .header("Authorization", mRequestToken);
                    // Keeps the original method and body and tags the new request with the
                    // original request object.
                    Request newRequest = builder.method(request.method(), request.body()).tag(request).build();
                    return chain.proceed(newRequest);
                }
            };
            File cacheFile = new File(App.getInstance().getApplicationContext().getCacheDir(), "cache");
            // 1024 * 1024 * 10 = 10,485,760 bytes, kept in a "cache" subdirectory of the app cache
            // dir.
            Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);

            // Re-issues the request to the Location of a 307 response
            Interceptor redirectInterceptor = new Interceptor() {

                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    Response response = chain.proceed(chain.request());
                    String location = response.header("Location");
                    // Only a 307 that carries a Location is followed, and only once. A second 307
                    // is returned as is.
                    if (location != null && response.code() == 307) {
                        // The copy keeps the original method, headers and body and only swaps the
                        // URL. Proceeding again sends it back through the logging and token
                        // interceptors below.
                        Request request = originalRequest.newBuilder().url(location).build();
                        // The first response is closed before the second proceed so its connection
                        // is released.
                        response.close();
                        response = chain.proceed(request);
                    }

                    return response;
                }
            };

            // Application interceptors run in the order added: status, redirect, logging, then
            // token. So the request the logging interceptor receives does not yet carry the
            // injected headers. Connect, read and write timeouts are each 60 seconds.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(statusCodeInterceptor)
                    .addInterceptor(redirectInterceptor)
                    .addInterceptor(new LoggingInterceptor.Builder()
                            .loggable(false)
                            .setLevel(Level.BASIC)
                            .log(4)
                            .tag("network-retrofit")
                            .build())
                    .addInterceptor(tokenInterceptor)
                    .cache(cache)
                    .sslSocketFactory(sslSocketFactory)
                    .retryOnConnectionFailure(true);
            okHttpClient = builder.build();
            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void showTokenExpiredWarning() {

        // Gives up without any UI when there is no top activity or it is finishing or destroyed.
        Activity currentTopActivity = ActivityLifecycleManager.getInstance().getCurrentTopActivity();

        if (currentTopActivity == null || currentTopActivity.isFinishing() || currentTopActivity.isDestroyed()) {
            return;
        }

        // Interceptors run on OkHttp's thread, so the dialog is posted to the activity's UI
        // thread.
        currentTopActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(currentTopActivity);
                builder.setMessage(App.getInstance().getApplicationContext().getResources().getString(R.string.k0));
                // Not cancelable, so back presses and outside taps leave it open; only the
                // positive button acts.
                builder.setCancelable(false);
                builder.setPositiveButton(App.getInstance().getApplicationContext().getResources().getString(R.string.f), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            // All tracked activities are finished first, then the login activity
                            // is started by class name with the old top activity as context. If
                            // that class is missing, the trace is printed and the dialog stays
                            // open because dismiss is never reached.
                            ActivityLifecycleManager.getInstance().finishAllActivities();
                            Intent loginIntent = new Intent(currentTopActivity, Class.forName("com.priberio.baselib.ui.activities.LoginByAccountActivity"));
                            currentTopActivity.startActivity(loginIntent);
                            dialogInterface.dismiss();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Double-checked lazy build locked on ManagerApi.class. After a reset, the next call rebuilds
     * against the current URL and a new client.
     */
    public ManagerApi getManagerApi() {
        if (mManagerApi == null) {
            synchronized (ManagerApi.class) {
                if (mManagerApi == null) {
                    mManagerApi = new Retrofit.Builder()
                            .baseUrl(mManagerApiBaseUrl)
                            .client(okHttpClient())
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .callbackExecutor(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()))
                            .build()
                            .create(ManagerApi.class);
                }
            }
        }
        return mManagerApi;
    }


    public void resetManagerApiBaseUrl(String url) {
        // The same URL keeps the existing service and client. A different one is stored and both
        // are dropped for rebuilding.
        if (mManagerApiBaseUrl.equals(url)) {
            return;
        }
        mManagerApiBaseUrl = url;
        mManagerApi = null;
        okHttpClient = null;
    }

    public void resetToken(String token) {
        // Null and empty both become "", which makes tokenAvailable return false.
        if (TextUtils.isEmpty(token)) {
            mRequestToken = "";
        } else {
            mRequestToken = token;
        }
        mManagerApi = null;
        okHttpClient = null;
    }

    public boolean tokenAvailable() {
        return !TextUtils.isEmpty(mRequestToken);
    }

    public String getManagerApiBaseUrl() {
        return mManagerApiBaseUrl;
    }
}
