/*
 * Fragment base that inflates a subclass layout, binds ButterKnife to it and calls initialize
 * before the view is returned, then tracks visibility so onFirstVisible fires at most once per
 * fragment instance. Visibility arrives through onViewCreated, onHiddenChanged and
 * setUserVisibleHint; the last two also call onInvisible when the fragment becomes hidden.
 */
package com.priberio.lib.base.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {

    private View rootView;

    protected FragmentActivity activity;

    /**
     * Never reset, so after the view is destroyed and recreated, onFirstVisible does not run
     * again.
     */
    protected boolean isFirstVisible = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set again for each view: onDestroyView clears it, and onAttach does not rerun for a
        // new view.
        activity = getActivity();
        // With a null parent, the inflated root gets no layout params from the container.
        rootView = inflater.inflate(getLayoutId(), null, false);
        ButterKnife.bind(this, rootView);
        rootView.findViewById(getViewId());
        // Runs before onViewCreated, so a view model a subclass sets up here exists before
        // onFirstVisible.
        initialize(savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isVisible = isHidden() || getUserVisibleHint();
        if (isVisible && isFirstVisible) {
            onFirstVisible();
            isFirstVisible = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            dispatchVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            dispatchVisible();
        } else {
            onInvisible();
        }
    }

    protected void dispatchVisible() {
        // setUserVisibleHint can arrive before the fragment is resumed; the isResumed check keeps
        // onFirstVisible from running that early.
        if (isFirstVisible && isResumed()) {
            onFirstVisible();
            isFirstVisible = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    public <T extends View> T findView(int resId){
        return rootView.findViewById(resId);
    }

    public abstract void initialize(Bundle savedInstanceState);

    public abstract int getLayoutId();

    public abstract int getViewId();

    protected void onFirstVisible() {

    }

    protected void onInvisible(){

    }
}
