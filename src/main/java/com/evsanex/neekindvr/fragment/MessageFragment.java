/*
 * Hosts two child message pages in a pager under a two-button radio bar, with a sliding underline
 * that marks the selected tab. Pager and radio bar drive each other. A checked button moves the
 * pager to the matching page. A page change checks the matching button and slides the underline,
 * both indexed by the same position. The underline offset is kept in currIndex and a half-screen
 * width cached in textViewW, so each slide starts from where the last one ended.
 */
package com.evsanex.neekindvr.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.adapter.MyPagerAdapter;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.weight.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements View.OnClickListener{
    private View view;
    private CustomViewPager VP_mine_viewpager;                          //ViewPager
    private MyPagerAdapter adapter;                                     //ViewPager适配器
    private List<Fragment> fragments;                                   //Fragment

    private RadioGroup RG_mine_top;
    private RadioButton RB_btn_comment;
    private RadioButton RB_btn_system;
    private TextView TV_mine_line;
    /**
     * Page index the underline currently sits at; the next animation starts from here.
     */
    private int currIndex = 0;
    /**
     * Half the screen width in pixels, computed on first use; 0 means not yet measured.
     */
    private int textViewW = 0;

    private LinearLayout lin_back;
    private TextView     tv_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message,container,false);
        // initView must run before initViewPager, which attaches a listener to the radio group
        // found here.
        initView();
        initViewPager();
        // Places the underline on page 0 and sizes it to half the screen before any page change
        // happens.
        setTextViewLine(0);
        return view;
    }


    @Override
    public void initView() {
        lin_back=(LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        tv_title=(TextView) view.findViewById(R.id.titlebar_name);

        lin_back.setOnClickListener(this);
        tv_title.setText(R.string.label_mine_message);

        RG_mine_top = (RadioGroup) view.findViewById(R.id.RG_mine_top);
        ((RadioButton) RG_mine_top.getChildAt(0)).setChecked(true);
        RB_btn_comment = (RadioButton) view.findViewById(R.id.RB_btn_comment);
        RB_btn_system = (RadioButton) view.findViewById(R.id.RB_btn_system);
        TV_mine_line = (TextView) view.findViewById(R.id.TV_mine_line);
    }

    private void initViewPager()
    {
        fragments = new ArrayList<Fragment>();
        //添加2个Fragment到集合中
        fragments.add(new mineCommentFragment());
        fragments.add(new mineSystemFragment());
        //嵌套的Fragment需要通过getChildFragmentManager()获取
        adapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
        VP_mine_viewpager = (CustomViewPager)view.findViewById(R.id.VP_mine_viewpager);
        VP_mine_viewpager.setAdapter(adapter);
        VP_mine_viewpager.setCurrentItem(0,false);
        VP_mine_viewpager.setOnPageChangeListener(new MessageOnPageChangeListener());
        RG_mine_top.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.RB_btn_comment:
                        // No smooth scroll, so the tab switch is instant.
                        VP_mine_viewpager.setCurrentItem(0,false);
                        break;
                    case R.id.RB_btn_system:
                        VP_mine_viewpager.setCurrentItem(1,false);
                        break;
                }
            }
        });
    }

    /**
     * 用于跟随viewPager选择后会更新Menu状态
     */
    public class MessageOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }
        @Override
        public void onPageSelected(int position)
        {
            ((RadioButton) RG_mine_top.getChildAt(position)).setChecked(true);
            setTextViewLine(position);
        }
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_left_icon:
                getActivity().finish();
                break;
            default:
                break;
        }
    }



    /*
     * 设置下划线的长度
     * int width 控件需要设置的宽度
     * */
    private void setImageViewWidth(int width) {
        int cureentWidth = this.TV_mine_line.getWidth();
        // Skips a relayout when the width already matches; on the first call the view is usually
        // not yet laid out, so the width is applied.
        if (width == cureentWidth){
            return ;
        }
        LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) this.TV_mine_line.getLayoutParams();
        laParams.width = width;
        this.TV_mine_line.setLayoutParams(laParams);
    }

    /*
     * 滑动RadioButton的同时设置下划线的动画
     * (int mPosition 位置
     **/
    private void setTextViewLine(int mPosition) {
        if (textViewW == 0){
            WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
            // The underline spans one of two equal tabs. On a 1080-pixel-wide display this gives
            // 540.
            textViewW = wm.getDefaultDisplay().getWidth() / 2;
        }
        //设置滑动的动画
        Animation animation = new TranslateAnimation(textViewW * currIndex,
                textViewW * mPosition, 0, 0);
        // Updated before the animation starts, so the next call slides from this position.
        currIndex = mPosition;
        // Keeps the underline at its end offset after the animation, since the view's layout
        // position itself never moves.
        animation.setFillAfter(true);
        animation.setDuration(100);
        this.TV_mine_line.startAnimation(animation);

        setImageViewWidth(textViewW);
    }
}
