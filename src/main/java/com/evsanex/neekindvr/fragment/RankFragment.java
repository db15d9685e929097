/*
 * Shows the rank screen: onCreateView inflates fragment_rank and then calls initView, which needs
 * that view. initView sets the title text and makes the title bar's left icon close the host
 * activity.
 */
package com.evsanex.neekindvr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseFragment;

//等级页面
public class RankFragment extends BaseFragment {
    private TextView tv_title;//标题！
    private LinearLayout image_left;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rank, container, false);
        initView();
        return view;
    }

    @Override
    public void initView() {
        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_title.setText(getResources().getString(R.string.label_mine_rank));
        // The cast requires titlebar_left_icon in fragment_rank to be a LinearLayout; a different
        // view type would throw when the screen opens.
        image_left = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        image_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

}
