/*
 * Shows a firmware upgrade as a vertical list of steps in a RecyclerView, one UpgradeStatus per
 * row. getItemViewType splits rows into a head (first), an end (last) and content rows in between.
 * onCreateViewHolder inflates a layout and holder for each type. onBindViewHolder then sets each
 * row's name, text colour and icon from its status code: "0" shows a default dot, "1" starts a
 * looping animation and "2" shows a finished mark. Some content positions also show a progress
 * text.
 */
package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.entity.UpgradeStatus;

import java.util.ArrayList;
import java.util.List;

public class UpdateFirmwareAdapter extends RecyclerView.Adapter {
    private String TAG = "UpdateFirmwareAdapter";
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_END = 2;

    private Context mContext;
    private List<UpgradeStatus> list = new ArrayList<>();

    /**
     * The caller's list is kept by reference, replacing the empty initial list, so later changes
     * to it appear once the caller notifies the adapter.
     */
    public UpdateFirmwareAdapter(Context mContext, List<UpgradeStatus> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is tested first, so a one-item list shows only the end layout. With
        // size 6, position 0 is the head, 1 to 4 are content and 5 is the end.
        if (position == getItemCount() - 1) {
            return TYPE_END;
        } else {
            if (position == 0) {
                return TYPE_HEAD;
            } else {
                return TYPE_CONTENT;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView;
        // Each view type maps to its own layout and holder class, and onBindViewHolder tells them
        // apart with instanceof, not by view type.
        if (viewType == TYPE_HEAD) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_update_firmware_head, parent, false);
            holder = new HeadHolder(itemView);
        } else if (viewType == TYPE_END) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_update_firmware_end, parent, false);
            holder = new EndHolder(itemView);
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_update_firmware_item, parent, false);
            holder = new FirmwareHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A status other than "0", "1" or "2" matches no case below, so a recycled row keeps the
        // icon and colour it last showed.
        UpgradeStatus upgradeStatus = list.get(position);
        String status = upgradeStatus.getNewStatus();
        Log.i(TAG, "onBindViewHolder: " + status);
        if (holder instanceof HeadHolder) {
            HeadHolder headHolder = (HeadHolder) holder;
            headHolder.tvHeadUpdateName.setText(upgradeStatus.getStatusName());
            switch (status) {
                case "0":
                    headHolder.ivHeadJiazai.setImageResource(R.mipmap.yuandian_default);
                    headHolder.tvHeadUpdateName.setTextColor(mContext.getResources().getColor(R.color.neekindvr_camera_format_text));
                    break;
                case "1":
                    headHolder.tvHeadUpdateName.setTextColor(mContext.getResources().getColor(R.color.neekindvr_mine_name));
                    headHolder.ivHeadJiazai.setImageResource(R.drawable.update_firmware_image);
                    // The cast works only if update_firmware_image is an animation drawable;
                    // setOneShot(false) keeps it looping until another image replaces it.
                    AnimationDrawable animationDrawable = (AnimationDrawable) headHolder.ivHeadJiazai.getDrawable();
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                    break;
                case "2":
                    headHolder.tvHeadUpdateName.setTextColor(mContext.getResources().getColor(R.color.neekindvr_mine_name));
                    headHolder.ivHeadJiazai.setImageResource(R.mipmap.dagou);
                    break;
            }
        } else if (holder instanceof EndHolder) {
            EndHolder endHolder = (EndHolder) holder;
            endHolder.tvEndUpdateName.setText(upgradeStatus.getStatusName());
            switch (status) {
                case "0":
                    endHolder.ivEndJiazai.setImageResource(R.mipmap.yuandian_default);
                    endHolder.tvEndUpdateName.setTextColor(mContext.getResources().getColor(R.color.neekindvr_camera_format_text));
                    break;
                case "1":
                    endHolder.tvEndUpdateName.setTextColor(mContext.getResources().getColor(R.color.neekindvr_mine_name));
                    endHolder.ivEndJiazai.setImageResource(R.drawable.update_firmware_image);
                    AnimationDrawable animationDrawable = (AnimationDrawable) endHolder.ivEndJiazai.getDrawable();
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                    break;
                case "2":
                    endHolder.tvEndUpdateName.setTextColor(mContext.getResources().getColor(R.color.neekindvr_mine_name));
                    endHolder.ivEndJiazai.setImageResource(R.mipmap.dagou);
                    break;
            }
        } else {
            FirmwareHolder firmwareHolder = (FirmwareHolder) holder;
            firmwareHolder.tvUpdateName.setText(upgradeStatus.getStatusName());
            // Progress text is hidden first so a recycled row never shows text left from another
            // position; only positions 1, 3 and 4 turn it back on below.
            firmwareHolder.downloadProgress.setVisibility(View.GONE);
            switch (status) {
                case "0":
                    firmwareHolder.tvUpdateName.setTextColor(mContext.getResources().getColor(R.color.neekindvr_camera_format_text));
                    firmwareHolder.ivJiazai.setImageResource(R.mipmap.yuandian_default);
                    break;
                case "1":
                    firmwareHolder.tvUpdateName.setTextColor(mContext.getResources().getColor(R.color.neekindvr_mine_name));
                    // Positions 1, 3 and 4 are fixed slots whose UpgradeStatus carries a progress
                    // string, shown while that step is running.
                    if (position == 1 || position == 3 || position == 4) {
                        firmwareHolder.downloadProgress.setVisibility(View.VISIBLE);
                        firmwareHolder.downloadProgress.setText(list.get(position).getProgress());
                    }
                    // Position 4 uses its own animation resource, and the cast to
                    // AnimationDrawable below must hold for both resources.
                    if (position == 4) {
                        firmwareHolder.ivJiazai.setImageResource(R.drawable.update_firmware_image4);
                    } else {
                        firmwareHolder.ivJiazai.setImageResource(R.drawable.update_firmware_image);
                    }
                    AnimationDrawable animationDrawable = (AnimationDrawable) firmwareHolder.ivJiazai.getDrawable();
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                    break;
                case "2":
                    // For a finished step at these positions the progress text stays visible,
                    // showing the last value stored in the list.
                    if (position == 1 || position == 3 || position == 4) {
                        firmwareHolder.downloadProgress.setVisibility(View.VISIBLE);
                        firmwareHolder.downloadProgress.setText(list.get(position).getProgress());
                    }
                    firmwareHolder.tvUpdateName.setTextColor(mContext.getResources().getColor(R.color.neekindvr_mine_name));
                    firmwareHolder.ivJiazai.setImageResource(R.mipmap.dagou);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holder for content rows. All three holders look up the same view ids, each in its own
     * inflated layout.
     */
    public class FirmwareHolder extends RecyclerView.ViewHolder {
        private TextView tvUpdateName, downloadProgress;
        private ImageView ivJiazai;

        public FirmwareHolder(View itemView) {
            super(itemView);
            ivJiazai = (ImageView) itemView.findViewById(R.id.iv_jiazai_yuanquan);
            tvUpdateName = (TextView) itemView.findViewById(R.id.tv_update_item_name);
            downloadProgress = (TextView) itemView.findViewById(R.id.tv_progress);
        }
    }

    /**
     * Holder for the first row, filled from fragment_update_firmware_head.
     */
    public class HeadHolder extends RecyclerView.ViewHolder {
        private TextView tvHeadUpdateName, downloadHeadProgress;
        private ImageView ivHeadJiazai;

        public HeadHolder(View itemView) {
            super(itemView);
            ivHeadJiazai = (ImageView) itemView.findViewById(R.id.iv_jiazai_yuanquan);
            tvHeadUpdateName = (TextView) itemView.findViewById(R.id.tv_update_item_name);
            downloadHeadProgress = (TextView) itemView.findViewById(R.id.tv_progress);
        }
    }

    /**
     * Holder for the last row, filled from fragment_update_firmware_end.
     */
    public class EndHolder extends RecyclerView.ViewHolder {
        private TextView tvEndUpdateName, downloadEndProgress;
        private ImageView ivEndJiazai;

        public EndHolder(View itemView) {
            super(itemView);
            ivEndJiazai = (ImageView) itemView.findViewById(R.id.iv_jiazai_yuanquan);
            tvEndUpdateName = (TextView) itemView.findViewById(R.id.tv_update_item_name);
            downloadEndProgress = (TextView) itemView.findViewById(R.id.tv_progress);
        }
    }
}
