/*
 * Fragment base that builds its view model while the view is created, then collects page data and
 * a page name from subclass hooks. The view model comes from the fragment's own ViewModelProvider,
 * so it is separate from any activity-scoped one.
 */
package com.priberio.lib.base.fragment;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.priberio.lib.event.EventBusManager;
import com.priberio.lib.base.viewmodel.BaseViewModel;
import com.priberio.lib.utils.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsFragment<T extends BaseViewModel> extends BaseFragment {

    protected T viewModel;

    protected Object data;

    protected String pageName;

    private List<Object> subscribedEvents = new ArrayList();

    protected Observer observer = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String msg) {
            checkEmpty(msg);
        }

        public void checkEmpty(@Nullable String msg) {
            if(TextUtils.isEmpty(msg)){

            }
        }
    };


    @Override
    public void initialize(Bundle savedInstanceState) {
        viewModel = (T) createViewModel(this, (Class) ReflectionUtils.getGenericClass(this, 0));
        // If no view model was produced, all three hooks are skipped and data and pageName stay
        // null.
        if(viewModel != null){
            // Order matters: observers are set up in onViewModelReady before getData runs, so
            // getData sees a ready view model.
            onViewModelReady();
            data = getData();
            pageName = getPageName();
        }
    }

    protected String getPageName(){
        return "";
    }

    protected <T extends ViewModel> T createViewModel(BaseFragment fragment, @NonNull Class<T> clazz) {
        // Scoped to the fragment, so the instance survives configuration changes but is cleared
        // when this fragment is destroyed for good.
        return new ViewModelProvider(fragment).get(clazz);
    }

    // when view model is initialized, add data observer here.
    protected void onViewModelReady() {

    }

    protected abstract Object getData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(subscribedEvents != null && subscribedEvents.size() > 0){
            for (int i = 0; i < subscribedEvents.size(); i++) {
                EventBusManager.getInstance().unregister(subscribedEvents.get(i));
            }
        }
    }
}
