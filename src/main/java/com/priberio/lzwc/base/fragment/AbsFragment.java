/*
 * Base fragment that creates its view model from its first type argument and takes its start data
 * in onCreate, inflates getLayoutId's layout and binds views in onCreateView, then calls
 * observeData once the view exists. The model and data outlive view recreation, while binding and
 * observeData repeat for each new view.
 */
package com.priberio.lzwc.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.priberio.lib.utils.ReflectionUtils;
import com.priberio.lzwc.base.viewmodel.BaseViewModel;

import butterknife.ButterKnife;

/**
 * 带 view model 的 Fragment 基类：第一个类型参数即 view model 的类，在 onCreate 中创建；
 * 视图创建时绑定控件，创建后调用 observeData
 */
public abstract class AbsFragment<T extends BaseViewModel> extends Fragment {

    protected T viewModel;

    protected Object data;

    public abstract int getLayoutId();

    public abstract int getTitleResId();

    protected abstract Object getInitialData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, not its activity, so fragments of one screen get separate
        // models.
        viewModel = (T) new ViewModelProvider(this).get((Class<T>) ReflectionUtils.getGenericClass(this, 0));
        data = getInitialData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeData();
    }

    /**
     * 视图创建后调用，在此订阅 view model 的数据
     */
    protected void observeData() {

    }
}
