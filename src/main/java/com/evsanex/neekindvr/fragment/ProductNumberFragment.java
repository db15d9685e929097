/*
 * Shows a fixed product-number screen: onCreateView only inflates fragment_product_number, and
 * there are no fields, listeners or state, so all content comes from the layout.
 */
package com.evsanex.neekindvr.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsanex.neekindvr.R;

/**
 * 产品编号
 */
public class ProductNumberFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_number, container, false);
    }

}
