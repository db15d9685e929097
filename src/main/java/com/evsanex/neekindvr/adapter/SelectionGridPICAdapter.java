package com.evsanex.neekindvr.adapter;

import android.content.Context;

import com.evsanex.neekindvr.model.RecommendListBean;

import java.util.List;

/**
 * The thumbnails of a recommended picture section: as SelectionGridAdapter, without the play mark.
 */
public class SelectionGridPICAdapter extends SelectionGridAdapter {

    public SelectionGridPICAdapter(Context context, List<RecommendListBean.ListsBean> lists) {
        super(context, lists);
    }

    @Override
    protected boolean isVideo() {
        return false;
    }
}
