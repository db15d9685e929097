/*
 * Feeds a sticky-header GridView of locally stored photos and videos. Each GridviewItem supplies a
 * header id and date that group cells under headers, and a FileNode whose name, time, size and
 * resolution fill one cell. getView reads selection flags from SharedPreUtils and loads thumbnails
 * with Glide, falling back to a frame taken with MediaMetadataRetriever for videos.
 * DownloadthumbnailTask instances register in LocalFragment's shared task list, fetch thumbnails
 * over HTTP from the DVR gateway and cache them under an MD5 file name, while the scroll listener
 * cancels them whenever the grid stops being idle. notifyDataSetChanged swaps in LocalFragment's
 * global list and mirrors it into MyApplication before redrawing.
 */
package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.fragment.LocalFragment;
import com.evsanex.neekindvr.gpufilter.utils.ImageUtils;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.neekindvr.utils.ImageUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class StickyGridAdapterForLocal extends BaseAdapter implements StickyGridHeadersSimpleAdapter {


    /**
     * Backing list. After the first notifyDataSetChanged it refers to
     * LocalFragment.hasHeaderIdListGlobal instead of the constructor argument. getCount and
     * getItem treat null as empty, but getView and getHeaderId index it directly.
     */
    private List<GridviewItem> hasHeaderIdList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Static, so it is shared by every adapter instance and task; it holds the last decoded
     * download and is reset to null in onPostExecute.
     */
    private static Bitmap bm;

    private String TAG="StickyGridAdapterForLocal";
    /**
     * Static cache-hit bitmap, written by doInBackground on a worker thread and set to null at the
     * end of each getView.
     */
    private static Bitmap LocalBitmap;
    private GridView mGridView;
    /**
     * Becomes false on the first onScroll call that reports at least one visible cell.
     */
    private boolean isFirstEnter = true;
    /**
     * Reused for two different views inside getView, so after a bind it points at whichever view
     * was assigned last.
     */
    private ImageView mImageViewVideoPlay;

    private int mVisibleItemCount, mFirstVisibleItem;
    public StickyGridAdapterForLocal(Context context, List<GridviewItem> hasHeaderIdList,GridView mmGridView) {
        this.mContext = context;
        this. mInflater=LayoutInflater.from(context);
        this.mGridView = mmGridView;
        this.hasHeaderIdList = hasHeaderIdList;


        // setOnScrollListener replaces any listener the grid already had, so this adapter owns the
        // grid's scroll callbacks.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any touch scroll or fling cancels every registered thumbnail task; nothing here
                // restarts them when scrolling returns to idle.
                if (scrollState != SCROLL_STATE_IDLE) {
                    cancelAllTasks();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The window is widened by 8 cells on each side, clamped at the top:
                // firstVisibleItem 20 with 12 visible gives start 12 and count 20, while
                // firstVisibleItem 5 keeps start 5.
                if (firstVisibleItem > 8){
                    mFirstVisibleItem = firstVisibleItem - 8;
                }else{
                    mFirstVisibleItem = firstVisibleItem;
                }
                mVisibleItemCount = visibleItemCount + 8;
                if (isFirstEnter && visibleItemCount > 0) {
                    isFirstEnter = false;
                }
            }
        });

    }

    @Override
    public int getCount() {

        // A null list reports zero cells, so the grid shows nothing instead of throwing.
        return hasHeaderIdList==null ?0:hasHeaderIdList.size();
    }

    @Override
    public Object getItem(int position) {
        return hasHeaderIdList==null?null: hasHeaderIdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reassigning first means later binds read the global list. MyApplication's copy is
        // cleared and then refilled, so it ends up holding the same items in the same order.
        hasHeaderIdList = LocalFragment.hasHeaderIdListGlobal;
        MyApplication.hasHeaderIdList.clear();
        MyApplication.hasHeaderIdList.addAll(LocalFragment.hasHeaderIdListGlobal);
        super.notifyDataSetChanged();
    }
    // 取消所有下载任务
    public void cancelAllTasks() {
        // cancel(false) does not interrupt a running worker thread. AsyncTask then calls
        // onCancelled instead of onPostExecute, so the task would not remove itself; clearing the
        // list below drops it instead.
        for (DownloadthumbnailTask task : LocalFragment.StickyGrid_thumbnailTaskList) {
            task.cancel(false);
        }
        LocalFragment.StickyGrid_thumbnailTaskList.clear();
    }

    /**
     * View will draw after stickHeader
     * @param position
     * @param convertView
     * @param parent
     * @return View with tag
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag viewTag;
        // Holder pattern: a ViewTag is built once per inflated cell, and its mFileNode is
        // reassigned further down on every bind.
        if (convertView == null) {
            // Inflating with a null parent means the layout root's own layout params are not
            // applied.
            convertView= mInflater.inflate(R.layout.picture_gridview_layout_local,null);
            viewTag=new ViewTag((RoundedImageView) convertView.findViewById(R.id.picture_gradview_image),
                    (TextView) convertView.findViewById(R.id.picture_gradview_type),
                    hasHeaderIdList.get(position).getmFileNode(),
                    (CheckedTextView)convertView.findViewById(R.id.picture_gridview_checkBox),
                    (ImageView)convertView.findViewById(R.id.picture_gradview_mark)
            );

            convertView.setTag(viewTag);
        }else{
            viewTag= (ViewTag) convertView.getTag();
        }
        Log.i(TAG, "getView: " + convertView.getWidth() +"   " + convertView.getHeight());
        //取出保存的值
        String selecteAllFlag= SharedPreUtils.getStringData(mContext,"LocalSelecteAll","");
        CheckedTextView checkBox = (CheckedTextView)convertView.findViewById(R.id.picture_gridview_checkBox);
        ImageView mImageView = (ImageView)convertView.findViewById(R.id.picture_gridview_imageSelect);
        mImageView.setVisibility(View.VISIBLE);
        if (selecteAllFlag.equals("1")){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
        // Only the value "0" hides the select mark; otherwise it stays visible as set above.
        String selecteCancelFlag= SharedPreUtils.getStringData(mContext,"LocalSelecteCancel","");
        if (selecteCancelFlag.equals("0")){
            mImageView.setVisibility(View.GONE);
        }

        // A stored single position additionally checks that one cell on top of the select-all
        // result; the default is used when the key is absent.
        int selecteNowPosition = SharedPreUtils.getIntData(mContext,"LocalSelectePositionNow",88888);
        if(selecteNowPosition == position){
            checkBox.setChecked(true);
        }

        // The mark icon follows the node's own mSelected flag, independent of the checkbox state.
        if (hasHeaderIdList.get(position).getmFileNode().mSelected){
            mImageView.setImageResource(R.mipmap.photos_state_yes);
        }else{
            mImageView.setImageResource(R.mipmap.selecte);
        }
        viewTag.mFileNode =hasHeaderIdList.get(position).getmFileNode();
        // Takes the text after the last '/', e.g. "/a/b/NK_1.mp4" gives "NK_1.mp4"; a name without
        // '/' is kept whole. Both type branches below overwrite this text with the time part.
        String filename = viewTag.mFileNode.mName.substring(viewTag.mFileNode.mName.lastIndexOf("/")+1);
        viewTag.mFilename.setText(filename);
        // The play and lock icons are hidden before the type check, so a recycled video cell does
        // not leave them visible on an image.
        mImageViewVideoPlay= (ImageView)convertView.findViewById(R.id.picture_gradview_Play);
        mImageViewVideoPlay.setVisibility(View.GONE);
        mImageViewVideoPlay= (ImageView)convertView.findViewById(R.id.picture_gridview_videoLock);
        mImageViewVideoPlay.setVisibility(View.GONE);
        //判断数据类型，显示的图标（图片，视频）
        if (viewTag.mFileNode.mFormat == FileNode.Format.mov ||viewTag.mFileNode.mFormat == FileNode.Format.mp4||viewTag.mFileNode.mFormat == FileNode.Format.avi) {
            // mTime is split on spaces and the second token is shown, so a value "D T" displays
            // "T". A value without a space throws ArrayIndexOutOfBoundsException here.
            String []temp = viewTag.mFileNode.mTime.split(" ");
            viewTag.mFilename.setText(temp[1]);
            //视频时长
            TextView videoTime = (TextView) convertView.findViewById(R.id.TV_video_Time);
            Log.i(TAG, "getView:ttt " + videoTime.getTextSize() + "   " + viewTag.mFilename.getTextSize());
            videoTime.setVisibility(View.VISIBLE);
            // The duration is truncated to whole seconds and shown as minutes and seconds. For
            // example, 125.7 becomes 125, giving "02:05/", and 130 gives "02:10/".
            int mVideoTime = (int) Double.parseDouble(viewTag.mFileNode.mRecorderTime);
            String timeTemp;
            if (mVideoTime % 60 < 10) {
                timeTemp = "0" + mVideoTime / 60 + ":0" + mVideoTime % 60;
            } else {
                timeTemp = "0" + mVideoTime / 60 + ":" + mVideoTime % 60;
            }
            videoTime.setText(timeTemp + "/");

            //视频大小
            TextView videoSide = (TextView)convertView.findViewById(R.id.TV_video_Side);
            videoSide.setVisibility(View.VISIBLE);
            setSize(viewTag.mFileNode.mSize,videoSide);
            TextView videoPixels = (TextView) convertView.findViewById(R.id.TV_pixels);
            videoPixels.setVisibility(View.VISIBLE);
            // mWidthHeight is split on 'x' and the second part is shown as the line count, e.g.
            // "1920x1080" gives "1080P". A value without 'x' shows "1080P".
            String[] WH_Temp = viewTag.mFileNode.mWidthHeight.split("x");
            Log.i(TAG, "getView:local=== " + Arrays.toString(WH_Temp));
            if (WH_Temp.length > 1) {
                videoPixels.setText(WH_Temp[1]+"P");
            }else {
                videoPixels.setText("1080P");
            }
            String realFileName;
            // Ordinary names load a sidecar PNG at name plus ".png". Names containing "SHARE" are
            // decoded directly from a path in which "NK_SHARE" is rewritten to "SHARE".
            if (!viewTag.mFileNode.mName.contains("SHARE")) {
                realFileName = viewTag.mFileNode.mName;
                // The File is only used for the log line; Glide loads the path string itself.
                File file = new File(realFileName + ".png");
                Log.e(TAG, file.exists() + "---" + realFileName);
                // The target is not bound to the view, so these callbacks write to the captured
                // viewTag whenever Glide finishes, unless the view now shows another file.
                final String nodeName = viewTag.mFileNode.mName;
                Glide.with(MyApplication.getAppContext()).load(realFileName + ".png").asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Drops the result if this recycled cell has since been bound to a
                        // different file.
                        if (!nodeName.equals(viewTag.mFileNode.mName)) {
                            return;
                        }
                        if (resource == null) {
                            // Videos whose second dimension is "1440" skip frame extraction and
                            // show the generic drawable.
                            if (WH_Temp.length > 1 && WH_Temp[1].equals("1440")) {
                                viewTag.mThumbnail.setImageResource(R.drawable.type_all);
                            } else {
                                try {
                                    // Reads a frame from the video file itself. Any exception from
                                    // setDataSource or the frame read is swallowed, which leaves
                                    // the thumbnail as it was.
                                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                                    media.setDataSource(viewTag.mFileNode.mName);
                                    Bitmap resource1 = media.getFrameAtTime();
                                    if (resource1 == null) {
                                        viewTag.mThumbnail.setImageResource(R.drawable.type_all);
                                    } else {
                                        viewTag.mThumbnail.setImageBitmap(resource1);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            viewTag.mThumbnail.setImageBitmap(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Uses the same fallback as a null resource: the generic drawable for
                        // "1440" videos, otherwise an extracted frame.
                        super.onLoadFailed(e, errorDrawable);
                        if (!nodeName.equals(viewTag.mFileNode.mName)) {
                            return;
                        }
                        Log.i(TAG, "onLoadFailed: ================ " + realFileName);
                        if (WH_Temp.length > 1 && WH_Temp[1].equals("1440")) {
                            viewTag.mThumbnail.setImageResource(R.drawable.type_all);
                        } else {
                            try {
                                MediaMetadataRetriever media = new MediaMetadataRetriever();
                                media.setDataSource(viewTag.mFileNode.mName);
                                Bitmap resource = media.getFrameAtTime();
                                Log.i(TAG, "onResourceReady: " + resource + "   " + viewTag.mFileNode.mTime);
                                if (resource == null) {
                                    viewTag.mThumbnail.setImageResource(R.drawable.type_all);
                                } else {
                                    viewTag.mThumbnail.setImageBitmap(resource);
                                }
                            } catch (Exception e1) {

                            }

                        }
                    }
                });
            } else {
                realFileName = viewTag.mFileNode.mName.replace("NK_SHARE", "SHARE");
                Bitmap bitmap = ImageUtils.getBitmap(new File(realFileName));
                // Clearing the tag means onPostExecute's findViewWithTag lookup can no longer
                // match this thumbnail.
                viewTag.mThumbnail.setTag(null);
                viewTag.mThumbnail.setImageBitmap(bitmap);
            }
            Log.d("本地相册adapter", "缩略图路径：" + (realFileName + ".png"));
        }else {
            // Pictures go straight into the ImageView through Glide, which binds the request to
            // the view and replaces any earlier request for that recycled view.
            Glide.with(MyApplication.getAppContext()).load("file://"+viewTag.mFileNode.mName).into(viewTag.mThumbnail);
            mImageViewVideoPlay= (ImageView)convertView.findViewById(R.id.picture_gradview_Play);
            mImageViewVideoPlay.setVisibility(View.INVISIBLE);
            String []temp = viewTag.mFileNode.mTime.split(" ");
            viewTag.mFilename.setText(temp[1]);
            //图片宽高
            TextView videoWidthHeight = (TextView) convertView.findViewById(R.id.TV_video_Time);
            // For pictures, the view used for duration on videos shows the dimensions string
            // instead.
            videoWidthHeight.setText(viewTag.mFileNode.mWidthHeight+"/");
            //图片大小
            TextView videoSide = (TextView)convertView.findViewById(R.id.TV_video_Side);
            setSize(viewTag.mFileNode.mSize,videoSide);
            //清晰度
            TextView videoPixels = (TextView)convertView.findViewById(R.id.TV_pixels);
            videoPixels.setVisibility(View.GONE);
        }

        // Drops the static reference so the last cache-hit bitmap is not held past this bind.
        LocalBitmap = null;
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Cells whose items return the same id are grouped under one header, whose text comes from
        // getHeaderView.
        return hasHeaderIdList.get(position).getHeaderId();
    }

    /**
     * View will draw when scroll the gridview or init the gridview
     * @param position
     * @param convertView
     * @param parent
     * @return  View with tag
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder mHeaderHolder;
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            // Inflating with the parent but attachToRoot false applies the layout's params without
            // adding the view twice.
            convertView = mInflater.inflate(R.layout.gridview_header, parent, false);
            mHeaderHolder.mTextView = (TextView)convertView.findViewById(R.id.TV_GridView_Header);

            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder)convertView.getTag();

        }
        // The header text is the date of the item at this position.
        mHeaderHolder.mTextView.setText(hasHeaderIdList.get(position).getmDate());

        return (View)convertView;
    }

    /**
     * Caches the header's TextView so recycled headers skip findViewById.
     */
    public static class HeaderViewHolder {
        public TextView mTextView;
    }

    /**
     * Background thumbnail fetch for one FileNode. It returns a cached bitmap when one exists;
     * otherwise it downloads from the gateway, saves the result to the cache and returns it.
     */
    public class DownloadthumbnailTask extends AsyncTask<FileNode, Integer, Bitmap> {
        FileNode thumbview;
        /**
         * Set only in onCancelled; the download loop and the check after it read it to stop early
         * and return null.
         */
        boolean downloadCancelFlag = false;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so cancelAllTasks can reach the
            // task as soon as it is executed.
            LocalFragment.StickyGrid_thumbnailTaskList.add(this);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(FileNode... params) {
            thumbview = params[0];
            Bitmap bitmap = null;
            String fileName;
            try {
                String path = params[0].mName;
                // Builds the cache key from the name. For names containing "NK_SHARE", the key is
                // "SHARE" plus the text after it; otherwise it is "NK_" plus the part after the
                // first "NK_", e.g. ".../NK_0001.jpg" gives "NK_0001.jpg". A name with neither
                // marker throws here, and the catch below returns null.
                if (params[0].mName.contains("NK_SHARE")){
                    String[] pathtemp = params[0].mName.split("NK_SHARE");
                    fileName = "SHARE"+ pathtemp[1];
                }else {
                    String[] pathtemp = params[0].mName.split("NK_");
                    fileName = "NK_" + pathtemp[1];
                }
                // The cache file is the cache directory path followed by the MD5 of the key.
                String imagePath =  ImageUtil.getCacheImgPath().concat(ImageUtil.md5(fileName));

                LocalBitmap=ImageUtil.getImageFromLocal(imagePath);
                if(LocalBitmap==null) {
                    URL url;
                    // Paths without "SD/" are appended after "/thumb" unchanged. Otherwise only
                    // the text after the last "SD" is used, e.g. "/mnt/SD/DCIM/x.jpg" requests
                    // "/thumb/DCIM/x.jpg".
                    if(path.indexOf("SD/")<0){
                        url = new URL("http://" + MyApplication.DvrWifiGateway + "/thumb" + path);
                    }else{
                        url = new URL("http://" + MyApplication.DvrWifiGateway + "/thumb" + params[0].mName.substring(params[0].mName.lastIndexOf("SD") + 2));
                    }
                    Log.e("video Download pic Task", "" + url);
                    InputStream input = new BufferedInputStream(url.openStream(), 1024 * 10);
                    byte data_recv[] = new byte[1024];
                    ByteArrayOutputStream data_out = new ByteArrayOutputStream(1024 * 10);
                    int total = 0;
                    int count;
                    boolean HttpDownloading = true;
                    // Reads 1 KB chunks until end of stream. total counts the bytes so
                    // decodeByteArray gets the exact length.
                    while (HttpDownloading) {
                        count = input.read(data_recv);
                        if (count == -1)
                            break;
                        data_out.write(data_recv, 0, count);
                        total += count;
                        if (downloadCancelFlag == true)
                            HttpDownloading = false;
                    }
                    input.close();
                    // A cancelled download is discarded rather than decoded or cached.
                    if (downloadCancelFlag == true)
                        return null;

                    bm = BitmapFactory.decodeByteArray(data_out.toByteArray(), 0, total);

                    // A failed cache write is only printed; the decoded bitmap is still returned.
                    try {
                        ImageUtil.saveImage(imagePath, ImageUtil.Bitmap2Bytes(bm));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bm;
                }else {
                    return LocalBitmap;
                }
            } catch (Exception e) {
                // Malformed names, bad URLs and network errors all end here, so the task yields
                // null.
                Log.e("Error: ", "" + e.getMessage());
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The bitmap is copied as mutable before being shown in the view tagged with this
            // node's name. The whole grid is then rebound.
            if (result != null) {
                ImageView imageView = (ImageView) mGridView.findViewWithTag(thumbview.mName);
                if (imageView != null) {
                    imageView.setImageBitmap(result.copy(result.getConfig(),true));
                }
                notifyDataSetChanged();
            } else {

                Log.d("getThumbnail", "getThumbnail = NULL");
            }
            // Unregisters the task. When PhotoTabkeyNow is not 0, every other pending task is
            // cancelled as well.
            LocalFragment.StickyGrid_thumbnailTaskList.remove(this);
            if (MyApplication.PhotoTabkeyNow!=0){
                cancelAllTasks();
            }
            // Clears the shared static so the downloaded bitmap is not kept after delivery.
            bm = null;
        }

        @Override
        protected void onCancelled(Bitmap result) {
            // AsyncTask calls this instead of onPostExecute once a cancelled task's background
            // work returns.
            downloadCancelFlag = true;
            super.onCancelled();

        }

    }
    //通比为B跳转数据，转换为符合的单位
    public void setSize (double size, TextView textView ){
        if (size<1024){
            textView.setText(String.format("%.1f",size)+"B");
        }else if ((size/1024)<1024){
            textView.setText(String.format("%.1f",(size/1024)/1000)+"M");
        }else if ((size/1024/1024)<1024){
            textView.setText(String.format("%.1f",size/1024/1024)+"M");
        }else if ((size/1024/1024/1024)<1024){
            textView.setText(String.format("%.1f",size/1024/1024/1024)+"G");
        }else if ((size/1024/1024/1024/1024)<1024){
            textView.setText(String.format("%.1f",size/1024/1024/1024/1024)+"T");
        }
    }
}
