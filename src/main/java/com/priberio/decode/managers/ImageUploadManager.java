/*
 * Turns a scanned code and its bitmap into an image upload. scheduleUpload throttles requests and
 * passes accepted ones to an IO thread, where uploadImage writes the bitmap as a JPEG into the app
 * cache directory and builds a multipart request. The request carries the file part plus text
 * parts for the package name, app type, device model, the code's encrypted form and the image
 * size, and goes out through a Retrofit interface. The single shared instance holds the throttle
 * timer and the disposables of started uploads, and server replies and failures are only logged.
 */
package com.priberio.decode.managers;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.code.CrudeCodeDispose;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.retrofit.converter.FastJsonConverterFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ImageUploadManager {
    /**
     * Created lazily by getInstance and returned by every later call, so the throttle state below
     * is shared by all callers.
     */
    private static ImageUploadManager instance;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private Disposable uploadDisposable;

    /**
     * Built once per instance with the base URL from RetrofitManage, a default OkHttp client and a
     * FastJson converter.
     */
    private final ImageUploadApi imageUploadApi = new Retrofit.Builder()
            .baseUrl(RetrofitManage.BASE_URL)
            .client(new OkHttpClient.Builder().build())
            .addConverterFactory(FastJsonConverterFactory.create())
            .build()
            .create(ImageUploadApi.class);

    private ImageUploadManager() {
    }

    public static ImageUploadManager getInstance() {
        if (instance == null) {
            synchronized (ImageUploadManager.class) {
                if (instance == null) {
                    instance = new ImageUploadManager();
                }
            }
        }
        return instance;
    }

    private void uploadImage(String rawCode, Bitmap image) throws IOException {
        Log.d("tangwei", "uploadImage: ");
        // The raw scanned text is parsed into a CrudeCode, and its encrypted form is what goes
        // into the code part below.
        CrudeCode crudeCode = CrudeCodeDispose.getCrudeCode(rawCode);
        String model = Build.MODEL;
        //依次合成：手机型号+SystemClock+UUID
        String name = model + "-"
                + SystemClock.currentThreadTimeMillis()
                + "-" + UUID.randomUUID() + ".jpg";
        File file = new File(SDKManager.getInstance().getContext().getCacheDir(), name);
        OutputStream out = new FileOutputStream(file);
        // Quality 100 keeps the JPEG at full quality, and the stream is flushed and closed before
        // the file is wrapped so the request body reads the whole image.
        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        RequestBody requestFile = RequestBody.create(
                okhttp3.MediaType.parse("multipart/form-data"), file);
        // The part is named file and uses the cache file name as its filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        Map<String, RequestBody> params = new HashMap<>();
        params.put("appId",
                RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), SDKManager.getInstance().getContext().getPackageName()));
        params.put("appType",
                RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), "0"));
        params.put("model",
                RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), model));
        params.put("code",
                RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), crudeCode.getEncryptionCode()));
        // Width and height are the bitmap's pixel size, sent as decimal text.
        params.put("imgWidth",
                RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"),
                        String.valueOf(image.getWidth())));
        params.put("imgHeight",
                RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"),
                        String.valueOf(image.getHeight())));
        Call<String> call = imageUploadApi.uploadFile(body, params);
        // enqueue returns at once and runs the call on OkHttp's threads, so HTTP failures never
        // reach the error consumer in scheduleUpload; only setup failures such as the file write
        // do.
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null) {
                    Log.d("tangwei", "onResponse: " + response.body());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (t != null) {
                    Log.d("tangwei", "onFailure: " + t.getMessage());
                }
            }
        });
    }

    /**
     * Starts an upload only when no throttle timer is pending. The timer completes after 1000 ms
     * and then reports disposed, so any call within a second of an accepted one is dropped along
     * with its image. The method is synchronized so two threads cannot both pass the check.
     */
    public synchronized void scheduleUpload(final String rawCode, final Bitmap image) {
        if (uploadDisposable == null || uploadDisposable.isDisposed()) {
            uploadDisposable = Observable
                    .timer(1000, TimeUnit.MILLISECONDS)
                    .subscribe();
            compositeDisposable.add(
                    Observable.create(new ObservableOnSubscribe<Void>() {
                                @Override
                                public void subscribe(ObservableEmitter<Void> e) throws IOException {
                                    uploadImage(rawCode, image);
                                }
                            }).subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<Void>() {
                                @Override
                                public void accept(Void v) {
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable t) {
                                    // Errors from uploadImage, such as a failed file write, end
                                    // here and are only logged.
                                    Log.d("tangwei", "uploadImage: " + t.getMessage());
                                }
                            })
            );
        }
    }

    /**
     * Takes the file part and a map of text parts keyed by form field name.
     */
    interface ImageUploadApi {
        Call<String> uploadFile(MultipartBody.Part file, Map<String, RequestBody> params);
    }
}
