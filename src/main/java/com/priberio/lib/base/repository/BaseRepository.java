/*
 * Keeps the requests this layer starts in one CompositeDisposable so they can all be cancelled
 * together.
 */
package com.priberio.lib.base.repository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 数据层基类：持有本层发起的请求，view model 销毁时一并取消
 */
public class BaseRepository {

    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    public void unDisposable() {
        // clear disposes every held request but leaves the container open, so later additions
        // still work.
        mCompositeDisposable.clear();
    }

    public void clear() {
        unDisposable();
    }
}
