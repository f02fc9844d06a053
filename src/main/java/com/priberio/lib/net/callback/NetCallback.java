package com.priberio.lib.net.callback;

import io.reactivex.disposables.Disposable;

/**
 * 网络请求回调: the body of a successful response as text, or the error.
 */
public interface NetCallback {

    void onSubscribe(Disposable d);

    /**
     * Called by NetObserver only for 2xx responses; a missing body arrives as an empty string.
     */
    void onResponse(String response);

    void onError(Throwable e);
}
