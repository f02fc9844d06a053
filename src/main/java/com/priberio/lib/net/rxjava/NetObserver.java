package com.priberio.lib.net.rxjava;

import com.priberio.lib.net.callback.NetCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Hands a Retrofit response to a NetCallback: the body text of a 2xx response to onResponse, an
 * HTTP error status or a network failure to onError.
 */
public class NetObserver implements Observer<Response<ResponseBody>> {

    private final NetCallback callback;

    public NetObserver(NetCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        callback.onSubscribe(d);
    }

    @Override
    public void onNext(Response<ResponseBody> response) {
        // An HTTP error status arrives here through onNext, not onError, so it is turned into an
        // HttpException.
        if (!response.isSuccessful()) {
            callback.onError(new HttpException(response));
            return;
        }
        ResponseBody body = response.body();
        String text;
        try {
            // string() reads the whole body and closes it; a read failure goes to onError instead
            // of onResponse.
            text = body == null ? "" : body.string();
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onResponse(text);
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }

    /**
     * Nothing to do: onResponse or onError has already been called.
     */
    @Override
    public void onComplete() {
    }
}
