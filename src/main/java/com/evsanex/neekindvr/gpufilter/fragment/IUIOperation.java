/*
 * Contract for screens that supply a layout resource and setup hooks for views, listeners and
 * data, plus click handling.
 */
package com.evsanex.neekindvr.gpufilter.fragment;

import android.view.View;

/**
 * ui操作
 */

public interface IUIOperation extends View.OnClickListener {
    int getLayoutRes();

    void initView();

    void initListener();

    void initData();
}
