/*
 * Subclasses supply the IUIOperation methods and look up their views with findView.
 */
package com.evsanex.neekindvr.gpufilter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base of the editing tabs: inflates getLayoutRes(), then runs initView, initListener and
 * initData in that order.
 */
public abstract class BaseFragment extends Fragment implements IUIOperation {
    protected View mRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mRoot = inflater.inflate(getLayoutRes(), container, false);
        initView();
        initListener();
        initData();
        return mRoot;
    }

    /**
     * mRoot is null before onCreateView, so a call made earlier throws NullPointerException.
     */
    public View findView(int id) {
        return mRoot.findViewById(id);
    }

    /**
     * Empty default, so only a subclass that registers itself as a click listener overrides this.
     */
    @Override
    public void onClick(View v) {
    }
}
