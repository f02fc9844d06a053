/*
 * Builds the repository with TUtil.getNewInstance(this, 0) in the constructor and calls its
 * unDisposable() from onCleared, skipping that call when none was created. className holds the
 * runtime subclass's simple name.
 */
package com.priberio.lzwc.base.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.priberio.lib.base.repository.BaseRepository;
import com.priberio.lib.utils.TUtil;

public class BaseViewModel<T extends BaseRepository> extends AndroidViewModel {
    public String className = computeClassName();
    public T repository;

    public BaseViewModel(@NonNull Application application) {
        super(application);
        repository = TUtil.getNewInstance(this, 0);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (repository != null)
            repository.unDisposable();
    }
    private String computeClassName() {
        return getClass().getSimpleName();
    }
}
