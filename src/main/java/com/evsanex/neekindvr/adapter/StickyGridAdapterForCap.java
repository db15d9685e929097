/*
 * Binds a sticky-header grid of recorded video files for the capture screen, one cell per
 * GridviewItem, grouped under headers by header id with the item's date as header text. getView
 * fills each recycled cell with selection state read from shared preferences, clip time, duration,
 * size and resolution, then loads the thumbnail with Glide from the device address given to the
 * constructor. notifyDataSetChanged always re-reads the list from
 * CaptureFragment.hasHeaderIdListGlobal, so that static list is the shared source of rows.
 * DownloadthumbnailTask is a second thumbnail path that checks a disk cache, downloads from
 * MyApplication.DvrWifiGateway and registers itself in
 * CaptureFragment.StickyGrid_thumbnailTaskList so cancelAllTasks can stop it.
 */
package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.Videothumbnail.videoThumbnail;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.fragment.CaptureFragment;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.neekindvr.utils.ImageUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.afinal.simplecache.ACache;

public class StickyGridAdapterForCap extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * Backing rows, indexed by grid position; may be null, and is replaced by the fragment's
     * static list on every notifyDataSetChanged.
     */
    private List<GridviewItem> hasHeaderIdList;
    private LayoutInflater mInflater;
    private GridView mGridView;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Static, so it is shared by every adapter instance and every DownloadthumbnailTask; getView
     * and the tasks reset it to null.
     */
    private static Bitmap LocalBitmap;
    /**
     * Static holder for the thumbnail last decoded by a DownloadthumbnailTask; onPostExecute
     * clears it.
     */
    private static Bitmap bm;
    private boolean isFirstEnter = true;
    private Context mContext;
    private String mIP;
    // 自定义的ACache数据存储类，这个存储类是一个Key-value的类，
    // 和SharePreference存储类似，将加载过的图片资源以Key-value的形式存储在ACache中
    private ACache mACache;

    /**
     * Used by LoadVideoThumbanail to post the grid refresh back onto this handler's thread.
     */
    private Handler mHandler;
    private boolean isRun = true;

    /**
     * Passing false makes LoadVideoThumbanail threads that check the flag afterwards skip their
     * work; a thread already past the check still finishes.
     */
    public void setRun(boolean run) {
        isRun = run;
    }

    public StickyGridAdapterForCap(Context context, List<GridviewItem> hasHeaderIdList, GridView gridView, Handler mhandler, String mip) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mGridView = gridView;
        this.hasHeaderIdList = hasHeaderIdList;
        mACache = ACache.get(mContext);
        mHandler = mhandler;
        mIP = mip;
    }

    /**
     * 向singlefilebrowser传递数据的时候，是通过CaptureFragment的hasHeaderIdListGlobal传递数据实现，必须要使用到静态全局数据
     */
    @Override
    public int getCount() {
        // A null list gives an empty grid instead of an exception.
        return hasHeaderIdList == null ? 0 : hasHeaderIdList.size();
    }

    // 获的数据
    @Override
    public Object getItem(int position) {
        return hasHeaderIdList == null ? null : hasHeaderIdList.get(position);
    }

    // 获得id
    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is swapped for the fragment's static one before notifying, so any refresh,
        // including ones from background tasks, shows the current global data.
        hasHeaderIdList = CaptureFragment.hasHeaderIdListGlobal;
        super.notifyDataSetChanged();
    }

    /**
     * 取消所有缩略图下载任务
     */
    public void cancelAllTasks() {
        // cancel(false) does not interrupt a running doInBackground; the task then gets
        // onCancelled instead of onPostExecute, and clearing the list drops every reference held
        // here.
        for (DownloadthumbnailTask task : CaptureFragment.StickyGrid_thumbnailTaskList) {
            task.cancel(false);
        }
        CaptureFragment.StickyGrid_thumbnailTaskList.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewTag tag = null;
        // A fresh cell builds its ViewTag from the node at this position; a recycled cell reuses
        // its stored tag, whose node is replaced further down.
        if (convertView == null) {
            // 设置convertView的布局
            convertView = mInflater.inflate(R.layout.picture_gridview_layout_local,
                    null);

            tag = new ViewTag(
                    (RoundedImageView) convertView
                            .findViewById(R.id.picture_gradview_image),
                    (TextView) convertView.findViewById(R.id.picture_gradview_type),
                    hasHeaderIdList.get(position).getmFileNode(),
                    (CheckedTextView) convertView
                            .findViewById(R.id.picture_gridview_checkBox),
                    (ImageView) convertView
                            .findViewById(R.id.picture_gradview_mark));
            // 存储ViewTag
            convertView.setTag(tag);

            // 设置ImageView，并且以文件名作为tag标志
            ImageView photo = (ImageView) convertView
                    .findViewById(R.id.picture_gradview_image);
            photo.setTag(tag.mFileNode.mName);


        } else {
            // 取出存储的ViewTag
            tag = (ViewTag) convertView.getTag();
        }

        // When "CaptureSelecteAll" is "1" every cell is checked; otherwise, including when the key
        // is absent and the default "" is returned, the check mirrors the node's mSelected.
        String selecteAllFlag = SharedPreUtils.getStringData(mContext,"CaptureSelecteAll","");
        CheckedTextView checkBox = (CheckedTextView) convertView.findViewById(R.id.picture_gridview_checkBox);
        ImageView mImageView = (ImageView)  convertView.findViewById(R.id.picture_gridview_imageSelect);
        // The indicator is made visible on every bind because a recycled cell may still be GONE
        // from an earlier binding.
        mImageView.setVisibility(View.VISIBLE);
        if(selecteAllFlag.equals("1")){
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
            if(hasHeaderIdList.get(position).getmFileNode().mSelected){
                checkBox.setChecked(true);
            }
        }

        // A stored "0" for "CaptureSelecteCancel" hides the selection indicator.
        String selecteCancelFlag = SharedPreUtils.getStringData(mContext,"CaptureSelecteCancel","");
        if(selecteCancelFlag.equals("0")){
            mImageView.setVisibility(View.GONE);
        }

        // 88888 is the default when no position is stored; a match can only add a check on top of
        // the steps above, never remove one.
        int selecteNowPosition = SharedPreUtils.getIntData(mContext,"CaptureSelectePositionNow",88888);
        if(selecteNowPosition == position){
            checkBox.setChecked(true);
        }

        // The indicator image follows mSelected alone, whatever the select-all flag says.
        if(hasHeaderIdList.get(position).getmFileNode().mSelected){
            mImageView.setImageResource(com.evsanex.neekindvr.R.mipmap.photos_state_yes);
        }else {
            mImageView.setImageResource(com.evsanex.neekindvr.R.mipmap.selecte);
        }

        tag.mMark.setVisibility(View.GONE);

        // 赋值给显示内容，注意这里赋值可能跟显示的内容不符，需要根据情况判断
        tag.mFileNode = hasHeaderIdList.get(position).getmFileNode();
        // Refreshing the name tag on recycled views keeps tag lookups and the Glide check below
        // tied to the file now shown.
        tag.mThumbnail.setTag(tag.mFileNode.mName);
        String NameTemp = tag.mFileNode.mName.substring(tag.mFileNode.mName.lastIndexOf("/") + 1);
        // mTime must contain a space, otherwise temp[1] throws; the text after the first space is
        // shown, e.g. "A B" shows "B".
        String[] temp = tag.mFileNode.mTime.split(" ");
        tag.mFilename.setText(temp[1]);
        /**
         * 录制时长 秒
         */
        TextView videoTime = (TextView) convertView.findViewById(R.id.TV_video_Time);
        int mVideoTime;
        // The recorded duration is truncated to whole seconds and shown as minutes and two-digit
        // seconds, e.g. "125.7" gives 125, 125 / 60 = 2, 125 % 60 = 5 < 10, so "02:05/".
        mVideoTime = (int) Double.parseDouble(tag.mFileNode.mRecorderTime);
        String timeTemp;
        if (mVideoTime % 60 < 10) {
            timeTemp = "0" + mVideoTime / 60 + ":" + "0" + mVideoTime % 60;
        } else {
            timeTemp = "0" + mVideoTime / 60 + ":" + mVideoTime % 60;

        }
        videoTime.setText(timeTemp + "/");
        /**
         * 文件大小
         */
        TextView videoSide = (TextView) convertView.findViewById(R.id.TV_video_Side);
        double tempSize = tag.mFileNode.mSize;
        setSize(tempSize, videoSide);
        /**
         * 视屏分辨率
         */
        TextView videoPixels = (TextView) convertView.findViewById(R.id.TV_pixels);
        String temp2;
        // "1920x1080" splits into two parts and shows "1080P"; a value without "x" gives one part
        // and the fixed text "1080P".
        String[] WH_Temp = tag.mFileNode.mWidthHeight.split("x");
        if (WH_Temp.length > 1) {
            temp2 = WH_Temp[1] + "P";
            videoPixels.setText(temp2);
        } else {
            videoPixels.setText("1080P");
        }


        // The name must contain "NK_", otherwise pathtemp[1] throws and the bind fails.
        String[] pathtemp = tag.mFileNode.mName.split("NK_");
        String path_temp = "NK_" + pathtemp[1];
        String imgurlreal = "http://" + mIP + hasHeaderIdList.get(position).getmFileNode().mName;
        final ViewTag fanalTag = tag;
        final String nodeName = tag.mFileNode.mName;
        String tempurl = imgurlreal.replace("SD", "thumb");
        Log.i("紧急视频adapter：","图片地址"+tempurl);
        // The placeholder is set at once so a recycled cell does not keep the previous file's
        // thumbnail while the new one loads.
        fanalTag.mThumbnail.setImageResource(R.mipmap.video_icon);
        // A SimpleTarget is not bound to the view, so Glide does not drop an older request when
        // the view is reused; the name check in the callback discards such late results.
        Glide.with(mContext).load(tempurl).asBitmap().error(R.mipmap.video_icon).placeholder(R.mipmap.video_icon)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Log.i("紧急视频adapter：",resource+"");
                        // The bitmap goes to the tag captured for this call, which is the ViewTag
                        // of the view being returned, unless the view now shows another file.
                        if (!nodeName.equals(fanalTag.mFileNode.mName)) {
                            return;
                        }
                        fanalTag.mThumbnail.setImageBitmap(resource);
                    }
                });

        LocalBitmap = null;
        return convertView;
    }

    /**
     * 为可见范围内的条目启动缩略图下载任务
     *
     * @param firstVisibleItem
     * @param visibleItemCount
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {


        try {
            int Size = hasHeaderIdList.size();
            for (int i = firstVisibleItem; i < firstVisibleItem
                    + visibleItemCount; i++) {
                if (i < Size) {
                    new DownloadthumbnailTask().execute(hasHeaderIdList
                            .get(i).getmFileNode());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public long getHeaderId(int position) {
        // Cells with equal header ids are shown under one header, whose text comes from
        // getHeaderView.
        return hasHeaderIdList.get(position).getHeaderId();
    }

    //主要是返回列表头布局
    //header
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header views are recycled through HeaderViewHolder; the text is the date of the item at
        // this position.
        HeaderViewHolder mHeaderHolder;
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.gridview_header, parent, false);
            mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.TV_GridView_Header);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }
        String Header = hasHeaderIdList.get(position).getmDate();
        mHeaderHolder.mTextView.setText(Header);
        return convertView;
    }

    /**
     * 自定义一个HeaderViewHolder
     */
    public static class HeaderViewHolder {

        public TextView mTextView;
    }

    /**
     * 在线程中生成视频缩略图并存入ACache
     */
    class LoadVideoThumbanail extends Thread {
        /**
         * imgurl is both the video location for thumbnail generation and the cache key.
         */
        String imgurl;

        public LoadVideoThumbanail(String imgurl) {
            this.imgurl = imgurl;
        }

        public void run() {
            Log.i("mylog", "LoadVideoThumbanail start");
            if (isRun) {
                // Locking mACache makes this adapter's threads check and fill the cache one at a
                // time, so one url is not generated twice.
                synchronized (mACache) {

                    // 先从ACache中获取该图片，如果缓存中没有，需要重新从源路径加载
                    if (mACache.getAsString(imgurl + "bitmapinfo") == null
                            && mACache.getAsBitmap(imgurl) == null) {

                        // 通过videoThumbnail生成要显示的缩略图
                        Bitmap bitmap = videoThumbnail.createVideoThumbnail(
                                imgurl, 3);
                        try {
                            if (bitmap == null) {
                                // A failed generation is marked "none" for 3600 seconds, after
                                // which the marker expires and the url can be tried again; "have"
                                // is stored without expiry.
                                mACache.put(imgurl + "bitmapinfo", "none", 3600); // 秒
                            } else {
                                mACache.put(imgurl + "bitmapinfo", "have");


                            }
                            mACache.put(imgurl, bitmap);
                        } catch (Exception e) {
                            interrupt();
                        }

                        Log.i("mylog", "imgurl clear:" + imgurl);
                        // The refresh is posted with a 10 ms delay so notifyDataSetChanged runs on
                        // the handler's thread, not this worker thread.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        }, 10);
                    }
                }
            }

            super.run();
        }
    }

    /**
     * Fetches one file's thumbnail off the UI thread and shows it in the cell whose image tag
     * matches the file name.
     */
    public class DownloadthumbnailTask extends
            AsyncTask<FileNode, Integer, Bitmap> {
        FileNode thumbview;
        boolean downloadCancelFlag = false;

        @Override
        protected void onPreExecute() {
            // Registering here lets cancelAllTasks reach the task; onPostExecute removes it again.
            CaptureFragment.StickyGrid_thumbnailTaskList.add(this);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(FileNode... params) {
            // Kept so onPostExecute can find the cell by thumbview.mName.
            thumbview = (FileNode) params[0];
            try {
                String path = params[0].mName;

                // The disk cache path is the cache directory plus the md5 of "NK_" and the text up
                // to any next "NK_", e.g. "/SD/NK_0001.JPG" hashes "NK_0001.JPG".
                String[] pathtemp = params[0].mName.split("NK_");
                String path_temp = "NK_" + pathtemp[1];

                String path2 = ImageUtil.getCacheImgPath().concat(ImageUtil.md5(path_temp));
                LocalBitmap = ImageUtil.getImageFromLocal(path2);
                URL url;
                // On a cache hit nothing is downloaded and the task returns null, so onPostExecute
                // updates no cell.
                if (LocalBitmap == null) {
                    String picName;
                    // A name without "SD/" is appended whole after "/thumb"; otherwise the text
                    // after the last "SD" is, e.g. "/SD/NK_1.JPG" gives "/thumb/NK_1.JPG".
                    if (path.indexOf("SD/") < 0) {
                        picName = path;
                        url = new URL("http://" +  MyApplication.DvrWifiGateway  + "/thumb" + picName);
                    } else {
                        picName = params[0].mName.substring(params[0].mName
                                .lastIndexOf("SD") + 2);
                        url = new URL("http://" +  MyApplication.DvrWifiGateway  + "/thumb" + picName);
                    }

                    Log.e("video Download pic Task", url + "");
                    InputStream input = new BufferedInputStream(url.openStream(),10240);
                    byte[] data_recv = new byte[1024];
                    // The buffer starts at 10240 bytes and grows for a larger thumbnail.
                    byte[] data_out = new byte[10240];
                    int total = 0;
                    boolean HttpDownloading = true;
                    while (HttpDownloading) {
                        int count = input.read(data_recv);
                        if (count == -1) {
                            break;
                        }
                        // The buffer is resized to twice the needed length, e.g. total 10000 and
                        // count 1024 exceed the 240 free bytes, so it grows to 2 * 11024 = 22048.
                        if (count > data_out.length - total) {
                            data_out = Arrays.copyOf(data_out, 2 * (total + count));
                        }
                        System.arraycopy(data_recv, 0, data_out, total, count);
                        total += count;
                        // The flag is checked after each chunk; once set, the loop ends and null
                        // is returned without decoding or saving.
                        if (downloadCancelFlag) {
                            HttpDownloading = false;

                        }
                    }
                    input.close();
                    if (downloadCancelFlag) {

                        return null;
                    } else {

                        // Only the first total bytes are decoded; the bitmap is re-encoded and
                        // written to path2 so later runs hit the cache, and a failed write is only
                        // logged.
                        bm = BitmapFactory.decodeByteArray(data_out, 0, total);
                        try {
                            ImageUtil.saveImage(path2,
                                    ImageUtil.Bitmap2Bytes(bm));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return bm;
                } else {
                    LocalBitmap = null;
                }

            } catch (Exception e) {
                // Any failure, such as a network error or a name without "NK_", is logged and the
                // task yields null.
                Log.e("Error: ", "" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null) {
                // The lookup returns null when no cell in the grid carries this file name, and
                // then only the refresh below runs.
                final ImageView imageView = mGridView.findViewWithTag(thumbview.mName);
                if (imageView != null) {
                    // 设置图片
                    imageView.setImageBitmap(result.copy(result.getConfig(), true));
                }
                // Refreshing rebinds the visible cells and reloads the list from the fragment.
                notifyDataSetChanged();

            } else {
                Log.d("getThumbnail", "getThumbnail = NULL");
            }
            CaptureFragment.StickyGrid_thumbnailTaskList.remove(this);

            // When the current tab key is not 2, every remaining registered task is cancelled.
            if (MyApplication.PhotoTabkeyNow != 2) {
                cancelAllTasks();
            }

            bm = null;
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // Sets the flag before delegating to the no-argument onCancelled.
            downloadCancelFlag = true;
            onCancelled();
        }
    }

    /**
     * Scales a byte count by 1024 per step and formats one decimal in the default locale, e.g. 512
     * gives "512.0B" and 3145728 gives 3072, then 3, so "3.0M".
     */
    public void setSize(double tempSize, TextView videoSize) {
        String size;
        if (tempSize < 1024) {
            size = String.format("%.1f", tempSize) + "B";
            videoSize.setText(size);
        } else {
            tempSize = tempSize / 1024;
            if (tempSize < 1024) {
                size = String.format("%.1f", tempSize / 1000) + "M";
                videoSize.setText(size);
            } else {
                tempSize = tempSize / 1024;
                if (tempSize < 1024) {
                    size = String.format("%.1f", tempSize) + "M";
                    videoSize.setText(size);
                } else {
                    tempSize = tempSize / 1024;
                    if (tempSize < 1024) {
                        size = String.format("%.1f", tempSize) + "G";
                        videoSize.setText(size);
                    } else {
                        tempSize = tempSize / 1024;
                        if (tempSize < 1024) {
                            size = String.format("%.1f", tempSize) + "T";
                            videoSize.setText(size);
                        }
                    }
                }
            }
        }
    }
}
