/*
 * Shows a three-page introduction in full screen with the navigation bar hidden, before the main
 * screen opens. onCreate sets the window flags before setContentView, then initView inflates the
 * same page layout three times. It fills each copy with its own image and texts and hands the list
 * to a pager adapter. A RadioGroup and the ViewPager keep each other in step: tapping a dot moves
 * to its page, and swiping checks the matching dot. The dots disappear on the last page, whose
 * button opens MainActivity and closes this screen.
 */
package com.evsanex.neekindvr.resetproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.MainActivity;
import com.evsanex.neekindvr.resetproject.adapter.MypapagerPlayAdapter;
import com.evsanex.neekindvr.utils.JPushUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends Activity implements View.OnClickListener{
    private String TAG="IntroductionActivity";
    private ViewPager viewPager;
    /**
     * Pages in pager order; indexes 0 to 2 match the three radio buttons and the switch cases
     * below.
     */
    private List<View> views = new ArrayList<>();
    private View layout1,layout2,layout3;
    private RadioGroup radioGroup;
    private RadioButton rb1,rb2,rb3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideNavigationBar();
        setContentView(R.layout.activity_introduction);
        initView();
    }
    private void initView() {
        // Stores the version reported by JPushUtil under the key "dvr211version" each time this
        // screen is built.
        SharedPreUtils.saveStringData(this,"dvr211version", JPushUtil.GetVersion(this));
        viewPager = (ViewPager) findViewById(R.id.introduction_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.rg_introduction);
        rb1  = (RadioButton) findViewById(R.id.rb_introduction1);
        rb2  = (RadioButton) findViewById(R.id.rb_introduction2);
        rb3  = (RadioButton) findViewById(R.id.rb_introduction3);
        // Each page is a separate copy of introduction_layout. The same view IDs are looked up
        // inside each copy, so they don't clash.
        layout1 = LayoutInflater.from(this).inflate(R.layout.introduction_layout,null);
        ImageView iv_layout1 = (ImageView) layout1.findViewById(R.id.introduction_image);
        iv_layout1.setImageResource(R.mipmap.introdect1);
        TextView tv_mainmenu1 = (TextView) layout1.findViewById(R.id.tv_introduction_main_munu);
        TextView tv_vicemenu1 = (TextView) layout1.findViewById(R.id.tv_introduction_vice_munu);
        // The iv_11 image is set only on the first two pages; the third keeps whatever its layout
        // defines.
        ImageView iv_11 = (ImageView) layout1.findViewById(R.id.iv_11);
        iv_11.setImageResource(R.mipmap.tu1);
        tv_mainmenu1.setText(getString(R.string.beauty_of_recording_life));
        tv_vicemenu1.setText(getString(R.string.you_ve_come_to_a_place));
        views.add(layout1);
        layout2 = LayoutInflater.from(this).inflate(R.layout.introduction_layout,null);
        ImageView iv_layout2 = (ImageView) layout2.findViewById(R.id.introduction_image);
        iv_layout2.setImageResource(R.mipmap.introdect2);
        TextView tv_mainmenu2 = (TextView) layout2.findViewById(R.id.tv_introduction_main_munu);
        TextView tv_vicemenu2 = (TextView) layout2.findViewById(R.id.tv_introduction_vice_munu);
        ImageView iv_12 = (ImageView) layout2.findViewById(R.id.iv_11);
        iv_12.setImageResource(R.mipmap.tu2);
        tv_mainmenu2.setText(getString(R.string.monitor_safe_travel_at_any_time));
        tv_vicemenu2.setText(getString(R.string.objectively_restore_the_scene_of_event_discovery));
        views.add(layout2);
        layout3 = LayoutInflater.from(this).inflate(R.layout.introduction_layout,null);
        ImageView iv_layout3 = (ImageView) layout3.findViewById(R.id.introduction_image);
        iv_layout3.setImageResource(R.mipmap.introdect3);
        TextView tv_mainmenu3 = (TextView) layout3.findViewById(R.id.tv_introduction_main_munu);
        TextView tv_vicemenu3 = (TextView) layout3.findViewById(R.id.tv_introduction_vice_munu);
        // Only the last page shows the try-it-now button, made visible here, and this activity's
        // onClick handles its tap.
        TextView tv_enter_main = (TextView) layout3.findViewById(R.id.tv_try_it_now);
        tv_enter_main.setVisibility(View.VISIBLE);
        tv_enter_main.setOnClickListener(this);
        tv_mainmenu3.setText(getString(R.string.love_record_love_sharing));
        tv_vicemenu3.setText(getString(R.string.dont_miss_a_wonderful_journey));
        views.add(layout3);
        MypapagerPlayAdapter adapter = new MypapagerPlayAdapter(this,views);
        viewPager.setAdapter(adapter);
        // Checking a dot jumps the pager to its page, and that page's onPageSelected then checks
        // the same button again. setChecked on a button that is already checked doesn't fire the
        // listener again, so the two listeners don't loop.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_introduction1:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_introduction2:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_introduction3:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The dots are made visible first, so leaving the last page brings them back; case
                // 2 hides them again.
                radioGroup.setVisibility(View.VISIBLE);
                switch (position) {
                    case 0:
                        rb1.setChecked(true);
                        break;
                    case 1:
                        rb2.setChecked(true);
                        break;
                    case 2:
                        rb3.setChecked(true);
                        // On the last page the dots are hidden, so only a swipe back or the button
                        // remain.
                        radioGroup.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tapping any page calls hideNavigationBar again, hiding the navigation bar if it has come
        // back.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNavigationBar();
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNavigationBar();
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNavigationBar();
            }
        });
    }
    private void hideNavigationBar() {
        // The immersive sticky flag exists only from KitKat (API 19), so older devices keep their
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // HIDE_NAVIGATION alone is cleared by the next touch. IMMERSIVE_STICKY keeps the bar
            // hidden and shows it only briefly after a swipe from the edge.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the last page's try-it-now button is registered with this listener.
        switch (v.getId()){
            case R.id.tv_try_it_now:
                Intent intent = new Intent(IntroductionActivity.this, MainActivity.class);
                startActivity(intent);
                // finish removes the introduction, so pressing back in MainActivity doesn't return
                // here.
                finish();
                break;
        }
    }

}
