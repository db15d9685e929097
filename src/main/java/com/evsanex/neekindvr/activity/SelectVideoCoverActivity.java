package com.evsanex.neekindvr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.adapter.HorizontalScrollViewAdapter;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.weight.MyHorizontalScrollView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频封面
 *
 */
public class SelectVideoCoverActivity extends ActionBarActivity {



    private TextView titlebar_name,titlebar_right_tv;
    private LinearLayout titlebar_left_icon;
    private MyHorizontalScrollView mHorizontalScrollView;
    private HorizontalScrollViewAdapter scrollViewAdapter;
    private ImageView IV_VideoCover;
    /**
     * Local copy of the global path list, filled once in initScrollView; its positions match the
     * adapter's item positions.
     */
    private List<String> scrollViewData = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_cover);
        //初始化界面
        initView();
        initScrollView();

    }

    private void initView(){
        titlebar_left_icon = (LinearLayout)findViewById(R.id.titlebar_left_icon);
        titlebar_left_icon.setVisibility(View.VISIBLE);
        titlebar_left_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setText(getString(R.string.label_SelectVideoCover));
        titlebar_right_tv = (TextView) findViewById(R.id.titlebar_right_tv);
        titlebar_right_tv.setVisibility(View.VISIBLE);
        titlebar_right_tv.setText(getResources().getString(R.string.label_ok));
        // OK keeps the current selection in MyApplication, opens the release screen, and finishes
        // this one so Back does not return here.
        titlebar_right_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent(SelectVideoCoverActivity.this, ReleaseVideoPostActivity.class);
                SelectVideoCoverActivity.this.startActivity(mIntent);
                SelectVideoCoverActivity.this.finish();
            }
        });
    }

    private void initScrollView(){
        // The global list must not be empty: the get(0) calls below throw
        // IndexOutOfBoundsException if it is.
        scrollViewData.addAll(MyApplication.scrollViewDataGlobal);
        IV_VideoCover =(ImageView)findViewById(R.id.IV_VideoCover);
        MyApplication.imageLoader.displayImage("file://"+scrollViewData.get(0), IV_VideoCover);
        // Preselects the first path, so pressing OK without clicking any item still leaves a cover
        // chosen.
        MyApplication.videoCoverHaveSelect=scrollViewData.get(0);
        mHorizontalScrollView=(MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
        scrollViewAdapter = new HorizontalScrollViewAdapter(this,scrollViewData,true);
        mHorizontalScrollView
                .setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
            @Override
            public void onCurrentImgChanged(int position, View viewIndicator) {
            }
        });
        mHorizontalScrollView
                .setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Highlights the clicked thumbnail with a translucent ARGB colour.
                view.setBackgroundColor(Color.parseColor("#AA024DA4"));
                // The selection is stored before the image loads, so if loading fails the stored
                // choice still changes while the preview keeps showing the previous image.
                MyApplication.videoCoverHaveSelect=scrollViewData.get(position);
                // loadImage returns the bitmap through the listener instead of binding it to a
                // view; only the completion and failure callbacks act.
                MyApplication.imageLoader.loadImage("file://"+scrollViewData.get(position), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // On failure, the toast shows the URI that could not be loaded.
                        ToastUtil.showShort(SelectVideoCoverActivity.this,"loading fail address:\n"+s);

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        IV_VideoCover.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });

            }
        });

        // Called last, after the adapter is built and both listeners are set.
        mHorizontalScrollView.initDatas(scrollViewAdapter);
    }




}
