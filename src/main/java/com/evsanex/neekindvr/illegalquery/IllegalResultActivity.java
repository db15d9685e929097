/*
 * Shows the details of a single traffic violation. Six string extras from the starting Intent are
 * copied into fields and then into text views. initData must run before initView, because initView
 * fills the views from those fields. initEvent must come last, because it uses the title-bar view
 * that initView finds.
 */
package com.evsanex.neekindvr.illegalquery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.Constant;

public class IllegalResultActivity extends AppCompatActivity {

    private LinearLayout titlebarLeftIcon;
    private TextView tvDate;
    private TextView tvPosition;
    private TextView tvBehavior;
    private TextView tvMoney;
    private TextView tvScore;
    private LinearLayout mTitlebarLeftIcon;
    private String  mData;
    private String  mPosition;
    private String  mBehavior;
    private String  mMoney;
    private String  mSocre;
    private String mDeal;
    private TextView mTvState;
    private String [] mSplit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_result);
        // Reading the extras comes first, because initView writes the fields straight into the
        // views.
        initData();
        initView();
        // Runs after initView, which is where mTitlebarLeftIcon is assigned.
        initEvent();
    }

    private void initEvent() {
        mTitlebarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IllegalResultActivity.this.finish();
            }
        });
    }

    /**
     * Each value is read under a key from Constant. A missing extra leaves its field null.
     */
    private void initData() {
        Intent intent = getIntent();
        mData = intent.getStringExtra(Constant.TIME);
        mPosition=intent.getStringExtra(Constant.POSITION);
        mBehavior=intent.getStringExtra(Constant.BEHAVIOR);
        mMoney=intent.getStringExtra(Constant.MONEY);
        mSocre=intent.getStringExtra(Constant.SCORE);
        mDeal=intent.getStringExtra(Constant.DEAL);

    }

    private void initView() {
        titlebarLeftIcon = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        tvDate = (TextView) findViewById(R.id.tv_Date);
        tvPosition = (TextView) findViewById(R.id.tv_Position);
        tvBehavior = (TextView) findViewById(R.id.tv_Behavior);
        tvMoney = (TextView) findViewById(R.id.tv_Money);
        tvScore = (TextView) findViewById(R.id.tv_Score);
        // Looks up the same id as titlebarLeftIcon; only this field gets the click listener.
        mTitlebarLeftIcon = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        mTvState = (TextView) findViewById(R.id.tv_state);
        tvDate.setText(mData);
        tvPosition.setText(mPosition);
        tvBehavior.setText(mBehavior);
        tvMoney.setText(mMoney);
        tvScore.setText(mSocre);
        // The tv_state view gets the value stored under Constant.DEAL.
        mTvState.setText(mDeal);
    }
}
