/*
 * Binds a list of recorded video files into a grid with sticky date headers. Each cell shows a
 * Glide-loaded thumbnail, clock time, duration, size, resolution and a selection state read from
 * shared preferences. The item list is shared with VideoFragment: notifyDataSetChanged re-reads
 * that fragment's global list, so the list given to the constructor is only used until the first
 * refresh. An inner AsyncTask downloads thumbnails through a disk cache and registers itself in
 * VideoFragment's shared task list. It finds its target view through the file-name tag that
 * getView places on each thumbnail.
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
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.fragment.VideoFragment;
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

public class StickyGridAdapterForVideo extends BaseAdapter implements StickyGridHeadersSimpleAdapter {


    private boolean isFirstEnter = true;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    boolean isRun = true;
    private static Bitmap bm = null;
    private List<GridviewItem> hasHeaderIdList;
    private Context mContext;
    private LayoutInflater mInflater;
    private GridView mGridView;
    private ACache aCache;
    private Handler handler;
    private static Bitmap LocalBitmap;
    private String mIP;
    public StickyGridAdapterForVideo(Context context, List<GridviewItem> hasHeaderIdList, GridView mmGridView, String mIP, Handler handler) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mGridView = mmGridView;
        this.hasHeaderIdList = hasHeaderIdList;
        aCache = ACache.get(mContext);
        this.handler = handler;
        this.mIP = mIP;
    }
    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }

    public int getCount() {
        return (hasHeaderIdList == null) ? 0 : hasHeaderIdList.size();
    }

    public Object getItem(int position) {
        return (hasHeaderIdList == null) ? null : hasHeaderIdList.get(position);
    }

    public long getItemId(int position) {
            return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh swaps in the fragment's static list, so the fragment must update that list
        // before calling this; changes made only to the constructor's list are lost here.
        hasHeaderIdList = VideoFragment.hasHeaderIdListGlobal;
        super.notifyDataSetChanged();
    }

    /**
     * Uses cancel(false), so a running download is not interrupted. The shared list is then
     * emptied, including tasks that had not started.
     */
    public void cancelAllTasks(){
        for(DownloadthumbnailTask task : VideoFragment.StickyGrid_thumbnailTaskList)
        {
                task.cancel(false);

        }
        VideoFragment.StickyGrid_thumbnailTaskList.clear();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final ViewTag tag;

        // A new cell is inflated and its views cached in a ViewTag; a recycled cell reuses that
        // tag, and its file node is rebound further down.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.picture_gridview_layout_local, null);

            tag = new ViewTag((RoundedImageView)convertView.findViewById(R.id.picture_gradview_image),
                    (TextView)convertView.findViewById(R.id.picture_gradview_type),
                    hasHeaderIdList.get(position).getmFileNode(),
                    (CheckedTextView)convertView.findViewById(R.id.picture_gridview_checkBox),
                    (ImageView)convertView.findViewById(R.id.picture_gradview_mark));

            convertView.setTag(tag);

        } else {
            tag = (ViewTag) convertView.getTag();

        }
        RoundedImageView photo = (RoundedImageView)convertView.findViewById(R.id.picture_gradview_image);
        // The file name becomes the view tag so DownloadthumbnailTask.onPostExecute can find this
        // thumbnail with findViewWithTag.
        photo.setTag(hasHeaderIdList.get(position).getmFileNode().mName);

        String selecteAllFlag = SharedPreUtils.getStringData(mContext, "VideoSelecteAll","");
        CheckedTextView checkBox = (CheckedTextView)convertView.findViewById(R.id.picture_gridview_checkBox);
        ImageView mImageView = (ImageView)convertView.findViewById(R.id.picture_gridview_imageSelect);
        mImageView.setVisibility(View.VISIBLE);
        // Checked state comes from three sources in turn: select-all flag "1" checks every cell,
        // otherwise the node's mSelected decides, and the stored "current position" can check one
        // more cell.
        if (selecteAllFlag.equals("1")) {
            checkBox.setChecked(true);

        }else {
            checkBox.setChecked(false);
            if (hasHeaderIdList.get(position).getmFileNode().mSelected) {
                checkBox.setChecked(true);
            }
        }
        //获取选择按钮，根据是否被选择，设置打勾框的显示
        String selecteCancelFlag = SharedPreUtils.getStringData(mContext, "VideoSelecteCancel","");
        // A cancel flag of "0" hides the selection image for every cell.
        if (selecteCancelFlag.equals("0")) {
            mImageView.setVisibility(View.GONE);

        }
        // 88888 is the default returned when no position has been stored.
        int selecteNowPosition = SharedPreUtils.getIntData(mContext, "VideoSelectePositionNow", 88888);
        if (selecteNowPosition == position) {
            checkBox.setChecked(true);
        }
        // The selection icon follows only mSelected, not the select-all flag.
        if (hasHeaderIdList.get(position).getmFileNode().mSelected) {
            mImageView.setImageResource(R.mipmap.photos_state_yes);
        } else {
            mImageView.setImageResource(R.mipmap.selecte);
        }

        tag.mMark.setVisibility(View.GONE);
        tag.mFileNode = hasHeaderIdList.get(position).getmFileNode();
        //设置视频名称，时间
        String temp1 = tag.mFileNode.mName.substring(
                tag.mFileNode.mName.lastIndexOf("/") + 1);
        // Shows the second space-separated token of mTime, so mTime must contain a space or
        // temp[1] throws.
        String temp[]=tag.mFileNode.mTime.split(" ");
        tag.mFilename.setText(temp[1]);
        TextView videoTime = (TextView)convertView.findViewById(R.id.TV_video_Time);
        // Seconds are truncated to an int and shown as minutes:seconds with a leading "0" on the
        // minutes, e.g. 125 s gives 125/60=2 and 125%60=5, producing "02:05".
        int mVideoTime=(int)Double.parseDouble(tag.mFileNode.mRecorderTime);
        String time;
        if (mVideoTime % 60 < 10) {
            time = "0" + mVideoTime / 60 + ":0" + mVideoTime % 60;
        } else {
            time = "0" + mVideoTime / 60 + ":" + mVideoTime % 60;
        }

        videoTime.setText(time + "/");

        //显示视频大小
        TextView videoSide = (TextView)convertView.findViewById(R.id.TV_video_Side);
        setSize(tag.mFileNode.mSize, videoSide);

        TextView videoPixels = (TextView)convertView.findViewById(R.id.TV_pixels);
        // The height part of "WxH" becomes the label, e.g. "1920x1080" shows "1080P"; a value
        // without "x" falls back to "1080P".
        String WH_Temp[] = tag.mFileNode.mWidthHeight.split("x");
        Log.i("tag", "getView: " + Arrays.toString(WH_Temp));
        if (WH_Temp.length > 1) {
            videoPixels.setText(WH_Temp[1] + "P");
        } else {
            videoPixels.setText("1080P");

        }
        // 缩略图地址：将文件路径中的 "SD" 替换为 "thumb"
        String imgurlreal = "http://" + this.mIP + hasHeaderIdList.get(position).getmFileNode().mName;
        imgurlreal = imgurlreal.replace("SD","thumb");
        Log.i("普通视频adapter：","图片地址:" + imgurlreal);
        final ViewTag tag2 = tag;
        final String nodeName = tag.mFileNode.mName;
        // The icon is set before loading so a recycled cell does not keep the previous file's
        // thumbnail while the request runs.
        tag2.mThumbnail.setImageResource(R.mipmap.video_icon);
        Glide.with(mContext).
                load(imgurlreal).
                asBitmap()

                .error(R.mipmap.video_icon).
                placeholder(R.mipmap.video_icon).
                into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The cell may have been recycled for another file before this load
                        // finished; comparing the captured name with the tag's current node drops
                        // such late results.
                        if (!nodeName.equals(tag2.mFileNode.mName)) {
                            return;
                        }
                        tag2.mThumbnail.setImageBitmap(resource);

                    }
                });

        return convertView;
    }

    /**
     * StickyGridHeadersSimpleAdapter interface需要实现的方法
     *
     * @see StickyGridHeadersSimpleAdapter
     */
    public long getHeaderId(int position) {
        // Consecutive items with the same header ID are grouped under one header.
        return hasHeaderIdList.get(position).getHeaderId();
    }


    public static class HeaderViewHolder {
        public TextView mTextView;
    }


    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder mHeaderHolder;
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.gridview_header, parent, false);
            mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.TV_GridView_Header);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }

        // The header text is the date of the first item at this header's position.
        mHeaderHolder.mTextView.setText(hasHeaderIdList.get(position).getmDate());
        return convertView;
    }

    /**
     * Divides by 1024 per unit step. 512 shows "512.0B", and 5242880 becomes 5120 and then 5,
     * shown as "5.0M". Values of 1024 T or more leave the text unchanged.
     */
    public void setSize(double s, TextView textView) {
        if (s < 1024) {
            textView.setText(String.format("%.1f",s) + "B");
        }else {
            s = s / 1024;
            if (s < 1024) {
                textView.setText(String.format("%.1f",s / 1000) + "M");
            }else {
                s = s / 1024;
                if (s < 1024) {
                    textView.setText(String.format("%.1f",s) + "M");
                }else {
                    s = s / 1024;
                    if (s < 1024) {
                        textView.setText(String.format("%.1f",s) + "G");
                    }else {
                        s = s / 1024;
                        if (s < 1024) {
                            textView.setText(String.format("%.1f",s) + "T");
                        }
                    }
                }
            }
        }

    }
    /**
     * Downloads one file's thumbnail unless it is already in the image cache, then pushes it into
     * the matching grid cell.
     */
    public class DownloadthumbnailTask extends AsyncTask<FileNode, Integer, Bitmap> {
        FileNode thumbview;
        boolean downloadCancelFlag = false;
        @Override
        protected void onPreExecute() {
            // Registered on the UI thread so cancelAllTasks can reach tasks that are still queued.
            VideoFragment.StickyGrid_thumbnailTaskList.add(this);

            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(FileNode... params) {

            thumbview = params[0];
            Bitmap bitmapFromLocal = null;
            try{
                String Tempthumb = params[0].mName;
                // The cache key is the MD5 of "NK_" plus the text after the first "NK_". For
                // "/SD/Normal/NK_0001.MP4" that is the hash of "NK_0001.MP4"; a name without "NK_"
                // throws and ends the task with null.
                String[] temp = params[0].mName.split("NK_");
                String strTemp = "NK_" + temp[1];
                String fileName = ImageUtil.getCacheImgPath().concat(ImageUtil.md5(strTemp));
                LocalBitmap = ImageUtil.getImageFromLocal(fileName);
                // A cache hit resets the shared static and returns null, so onPostExecute only
                // logs and the cell keeps what Glide loaded.
                if (LocalBitmap == null) {
                    URL url;
                    // Paths with "SD/" drop everything up to the last "SD", e.g.
                    // "/SD/Normal/x.MP4" requests "/thumb/Normal/x.MP4"; other paths are appended
                    // whole after "/thumb".
                    if (Tempthumb.indexOf("SD/") < 0) {
                        url = new URL("http://" + MyApplication.DvrWifiGateway + "/thumb" + Tempthumb);
                    } else {
                        url = new URL("http://" + MyApplication.DvrWifiGateway + "/thumb" + params[0].mName.substring(params[0].mName.lastIndexOf("SD") + 2));
                    }
                    InputStream in = new BufferedInputStream(url.openStream(), 10 * 1024);

                    byte[] data_recv = new byte[1024];
                    // data_out starts at 10240 bytes and grows for a larger response.
                    byte[] data_out = new byte[10 * 1024];
                    int total = 0;
                    int count;
                    boolean HttpDownloading = true;
                    while (HttpDownloading)
                    {
                        count = in.read(data_recv);

                        if(-1 == count)
                        {
                            break;
                        }
                        // When a chunk would overflow, the buffer grows to twice the needed size,
                        // e.g. total 10000 plus 1024 read gives 11024 > 10240, so the new length
                        // is 22048.
                        if (total + count > data_out.length) {
                            data_out = Arrays.copyOf(data_out, 2 * (total + count));
                        }
                        System.arraycopy(data_recv, 0, data_out, total, count);
                        total = total + count;

                        // The current chunk is still copied before the loop ends once the flag is
                        // set.
                        if(downloadCancelFlag){
                            HttpDownloading = false;
                        }
                    }
                    in.close();
                    if(downloadCancelFlag){
                        return null;
                    }

                    // bm is static and shared by all instances, so another task may replace it
                    // between here and onPostExecute.
                    bm = BitmapFactory.decodeByteArray(data_out, 0, total);
                    try {
                        // A failed cache write is only logged; the decoded bitmap is still
                        // returned.
                        ImageUtil.saveImage(fileName, ImageUtil.Bitmap2Bytes(bm));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    bitmapFromLocal = bm;
                    return bitmapFromLocal;
                } else {
                    LocalBitmap = null;
                    return null;

                }
            }catch (Exception e){

            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap != null){
                // The view is matched by the file-name tag set in getView; if that cell has been
                // recycled for another file, no view matches and only the refresh runs.
                ImageView view = (ImageView) mGridView.findViewWithTag(thumbview.mName);
                if(view != null){
                    view.setImageBitmap(bitmap.copy(bitmap.getConfig(), true));
                }
                // The refresh re-binds cells from VideoFragment's global list.
                notifyDataSetChanged();
            }else{
                Log.d("getThumbnail","getThumbnail = NULL");
            }

            // The task leaves the shared list whether or not a bitmap arrived.
            VideoFragment.StickyGrid_thumbnailTaskList.remove(this);

            // Any other tab than 0 being active cancels the remaining queued downloads.
            if(MyApplication.PhotoTabkeyNow != 0){
                cancelAllTasks();
            }
            bm = null;
        }
        @Override
        protected void onCancelled(Bitmap bitmap) {
            // Setting the flag makes an unfinished read loop stop and return null instead of
            // decoding.
            downloadCancelFlag = true;
            onCancelled();
        }

    }


}
