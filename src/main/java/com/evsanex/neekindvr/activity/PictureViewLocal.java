/*
 * Shows one local photo together with a one-line summary of its time, pixel size and file size. A
 * bounds-only decode first reads the width, and the photo is then decoded with a power-of-two
 * sample size so its width stays at about the screen width. Tapping the picture opens
 * EditPhotoActivity on the same file.
 */
package com.evsanex.neekindvr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;

/**
 * 本地照片查看：shows the photo at the path in extra "mName", with its time, size in pixels and
 * file size (extras "mTime", "mWidthHeight", "mSize") as LocalFragment sends them.
 */
public class PictureViewLocal extends BaseActivity {
    private ImageView mImageView;
    private TextView tv_title;
    private TextView tv_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_view_local);
        tv_title = (TextView) findViewById(R.id.titlebar_name);
        tv_info = (TextView) findViewById(R.id.TV_picture_view_local_info);
        mImageView = (ImageView) findViewById(R.id.IV_picture_view_local);
        findViewById(R.id.titlebar_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String mName = getIntent().getStringExtra("mName");
        String mTime = getIntent().getStringExtra("mTime");
        String mWidthHeight = getIntent().getStringExtra("mWidthHeight");
        // The size is in bytes and defaults to 0 when absent, which shows as "0.0M".
        long mSize = getIntent().getLongExtra("mSize", 0);
        // Without a path there is nothing to show or edit, so the screen closes at once.
        if (mName == null) {
            finish();
            return;
        }
        mImageView.setOnClickListener(v -> startActivity(new Intent(this, EditPhotoActivity.class)
                .putExtra("filePath", mName).putExtra("savePath", mName)));
        // Shows only the file name, e.g. "/sdcard/DVR/a.jpg" gives "a.jpg"; a path with no slash
        // gives lastIndexOf -1 + 1 = 0, which keeps the whole string.
        tv_title.setText(mName.substring(mName.lastIndexOf("/") + 1));
        // Bytes become megabytes with one decimal, e.g. 3145728 gives "3.0M". String.format uses
        // the default locale, so the decimal mark can be a comma.
        tv_info.setText((mTime == null ? "" : mTime) + "  " + (mWidthHeight == null ? "" : mWidthHeight)
                + "  " + String.format("%.1f", mSize / 1024.0 / 1024.0) + "M");

        // Large photos are scaled down to about the screen width before decoding.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Only the dimensions are filled into opts here; no bitmap is allocated.
        BitmapFactory.decodeFile(mName, opts);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int sample = 1;
        // Doubles the sample while halving once more would still leave the width at or above the
        // screen. Example: 4000 wide on a 1080 screen gives 4000/2=2000, so sample becomes 2; then
        // 4000/4=1000 < 1080 stops the loop, so the photo decodes 2000 wide. If the bounds decode
        // failed, the width is not positive and the sample stays 1.
        while (opts.outWidth / (sample * 2) >= screenWidth) {
            sample *= 2;
        }
        // A fresh Options object is needed because the old one still has inJustDecodeBounds set
        // and would return no bitmap.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(mName, opts);
        // A file that cannot be decoded shows a fallback drawable instead of an empty view.
        if (bitmap == null) {
            Log.i("PictureViewLocal", "cannot decode " + mName);
            mImageView.setImageResource(R.drawable.type_all);
        } else {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
