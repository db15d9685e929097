/*
 * Binds each image file name in a grid to a cell that shows the picture from the chosen folder and
 * a toggle that adds or removes its full path in the shared ImgList.mSelectedImage list. Adding is
 * refused once the list size plus ImgList.make reaches 9, and the counter TextView is rewritten
 * after every change. convert also consumes a one-shot preview choice held in
 * MyApplication.seletePicViewURL: it toggles that image once and then clears the field.
 */
package com.evsanex.neekindvr.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.adapter.CommonAdapter;
import com.evsanex.neekindvr.base.MyApplication;

import java.util.List;

/**
 * Every cell is keyed by the string dirPath + "/" + item, which must match the entries stored in
 * ImgList.mSelectedImage for the selection state to show.
 */
public class MyAdapter extends CommonAdapter<String> {
    /**
     * 用户选择的文件夹路径
     */
    private String mDirPath;
    /**
     * 显示已选照片数量的TextView
     */
    private TextView id_total_count;
    private Context mContext;

    /**
     * @param itemLayoutId GridView每一项的布局
     * @param dirPath 存放照片的文件路径
     * @param id_total_count 显示已选照片数量的TextView
     */
    public MyAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath,
                     TextView id_total_count) {
        super(context, mDatas, itemLayoutId);
        mDirPath = dirPath;
        this.id_total_count = id_total_count;
        this.mContext = context;
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        // Placeholder and unselected icon are set first so that a reused cell does not keep the
        // previous item's picture or tick while the new image loads.
        helper.setImageResource(R.id.id_item_image, R.mipmap.pictures_no);
        helper.setImageResource(R.id.id_item_select, R.mipmap.selecte);
        helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        // Clears any filter left from a previous item; the filter is reapplied at the end if this
        // path is selected.
        mImageView.setColorFilter(null);

		/* 切换在图片预览中选中的那张图片的选择状态 */
        if (!MyApplication.seletePicViewURL.equals("")
                && MyApplication.seletePicViewURL.equals("file://" + mDirPath
                + "/" + item)) {
            MyApplication.seletePicViewURL = "";
            if (ImgList.mSelectedImage.contains(mDirPath + "/" + item)) {
                ImgList.mSelectedImage.remove(mDirPath + "/" + item);
                mSelect.setImageResource(R.mipmap.selecte);
                mImageView.setColorFilter(null);
            } else {
                // The cap counts ImgList.make as well: with make = 2, at most 7 paths can be added
                // before the toast appears.
                if (ImgList.mSelectedImage.size() + ImgList.make == 9) {
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(
                                    R.string.label_MostCanPut9Pic), 1).show();
                } else {
                    ImgList.mSelectedImage.add(mDirPath + "/" + item);
                    mSelect.setImageResource(R.mipmap.photos_state_yes);
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                }
            }
            // With 3 paths selected and make = 2, the text reads the label followed by "(5/9)".
            id_total_count.setText(mContext.getResources().getString(R.string.label_haveDonePic) + "(" + (ImgList.mSelectedImage.size()+ImgList.make) + "/9)");

        }

		/* 执行用户点击操作 */
        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind installs a new listener that captures this item and these views, so a
                // reused cell toggles the path it currently shows.
                if (ImgList.mSelectedImage.contains(mDirPath + "/" + item)) {
                    ImgList.mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.mipmap.selecte);
                    mImageView.setColorFilter(null);
                } else {
                    if (ImgList.mSelectedImage.size() + ImgList.make == 9) {
                        Toast.makeText(mContext,
                                mContext.getResources().getString(R.string.label_MostCanPut9Pic), 1)
                                .show();
                    } else {
                        ImgList.mSelectedImage.add(mDirPath + "/" + item);
                        mSelect.setImageResource(R.mipmap.photos_state_yes);
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                }
                id_total_count.setText(mContext.getResources()
                        .getString(R.string.label_haveDonePic)
                        + "("
                        + (ImgList.mSelectedImage.size()+ImgList.make) + "/9)");
            }
        });
        // Runs last so that a path already in the list, including one just added from the preview,
        // shows as selected after the resets above.
        if (ImgList.mSelectedImage != null
                && ImgList.mSelectedImage.contains(mDirPath + "/" + item)) {
            mSelect.setImageResource(R.mipmap.photos_state_yes);
            mImageView.setColorFilter(Color.parseColor("#77000000"));

        }

    }
}
