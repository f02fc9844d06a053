/*
 * Base for activities that own one view model. When BaseActivity calls initialize, it obtains a
 * BaseViewModel subclass for this activity and then calls onViewModelReady, so subclasses can
 * attach observers there.
 */
package com.priberio.lib.base.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;

import com.priberio.lib.base.viewmodel.BaseViewModel;
import com.priberio.lib.utils.ReflectionUtils;

public abstract class AbsActivity<T extends BaseViewModel> extends BaseActivity{

    protected T viewModel;

    protected Observer observer = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String msg) {
            checkEmpty(msg);
        }

        public void checkEmpty(@Nullable String msg) {
            if (TextUtils.isEmpty(msg)) {

            }
        }
    };

    @Override
    public void initialize(Bundle savedInstanceState) {
        // The class comes from ReflectionUtils for type index 0 and is passed as a raw Class, so
        // nothing at compile time ties it to T.
        viewModel = createViewModel(this, (Class) ReflectionUtils.getGenericClass(this, 0));
        onViewModelReady();
    }

    protected <T extends ViewModel> T createViewModel(AppCompatActivity activity, @NonNull Class clazz) {
        // A ViewModelProvider scoped to the activity hands back the same instance across
        // configuration changes instead of building a new one.
        return (T) new ViewModelProvider(activity).get(clazz);
    }

    // when view model is initialized, override this method.
    protected void onViewModelReady() {

    }
}
