package com.priberio.lib.listener;

import io.reactivex.observers.DisposableObserver;

/**
 * A disposable observer that only cares about completion (e.g. of a timer).
 */
public abstract class OnlyCompleteDisposableObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
    }

    /**
     * Errors are dropped, so onComplete is the only signal a subclass gets.
     */
    @Override
    public void onError(Throwable e) {
    }
}
