/*
 * Android view model base that creates its repository through ReflectionUtils when it is
 * constructed and releases that repository when it is cleared.
 */
package com.priberio.lib.base.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.annotation.NonNull;

import com.priberio.lib.base.repository.BaseRepository;
import com.priberio.lib.utils.ReflectionUtils;

public class BaseViewModel<T extends BaseRepository> extends AndroidViewModel {

    public String className = getClassName();

    public T repository = (T) ReflectionUtils.newGenericInstance(this, 0);

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // onCleared runs when the owning ViewModelStore is cleared; the null check covers a
        // repository that was never created.
        if (repository != null) {
            repository.clear();
        }
    }

    private String getClassName() {
        return this.getClass().getSimpleName();
    }
}
