/*
 * Binds a list of GridviewItem entries into a grid with sticky date headers, where the user picks
 * one video to share. getView fills each cell from the item's FileNode. Video cells (mov, mp4,
 * avi) show the time, duration, file size and vertical resolution, with a thumbnail loaded from
 * the file, through Glide or from a frame of the video. Other files show their dimensions and go
 * through the app image loader. The highlighted cell is the one whose position equals the int
 * saved under "VideoShowSelectePositionNow" through SharedPreUtils. DownloadthumbnailTask fetches
 * thumbnails over HTTP from the DVR gateway, checks a local cache keyed by an md5 of the name, and
 * then calls notifyDataSetChanged, which reloads the list from
 * SelectVideoToShareActivity.hasHeaderIdListGlobal.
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
import com.evsanex.neekindvr.activity.SelectVideoToShareActivity;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.gpufilter.utils.ImageUtils;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.neekindvr.utils.ImageUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.afinal.simplecache.ACache;

/**
 * The type Sticky grid adapter.
 */
public class StickyGridAdapterForVideoShare extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private static final String TAG = "StickyGridAdapterForVideoShare";
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Scratch reference reused inside getView for the play and lock icons of whichever cell is
     * being bound; after a call it points at that cell's last icon looked up.
     */
    private ImageView mImageViewVideoPlay;
    /**
     * Held by reference, not copied; notifyDataSetChanged replaces it with the activity's static
     * list, so from then on both share one list object.
     */
    private List<GridviewItem> hasHeaderIdList; // Setting Header_Id for each pic
    private GridView mGridView;
    /**
     * Starts true and becomes false the first time onScroll reports at least one visible item.
     */
    private boolean isFirstEnter = true;
    /**
     * Together with mVisibleItemCount, widens the visible range by 8 cells on each side; for
     * example, first visible 20 and 6 visible give a start of 12 and a count of 14, covering
     * positions 12 to 25.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Static, so it is shared by every task and every adapter instance; doInBackground sets it and
     * onPostExecute clears it.
     */
    private static Bitmap bm;
    /**
     * Static; doInBackground fills it from the local thumbnail cache, and getView resets it to
     * null at the end of each call.
     */
    private static Bitmap LocalBitmap;

    /**
     * Instantiates a new Sticky grid adapter.
     *
     * @param context                     the context
     * @param hasHeaderIdListOfParameters the has header id list
     * @param mmGridView                  the m grid view
     */
    public StickyGridAdapterForVideoShare(Context context, List<GridviewItem> hasHeaderIdListOfParameters,
                                          GridView mmGridView) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mGridView = mmGridView;
        hasHeaderIdList = hasHeaderIdListOfParameters;
        // AbsListView keeps a single scroll listener, so this replaces any listener already set on
        // the grid.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is the idle scroll state, so any touch scroll or fling triggers
                // cancelAllTasks.
                if (scrollState != 0) {
                    cancelAllTasks();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Near the top there are fewer than 8 cells above to cover, so the start stays at
                // the real first position and never goes negative.
                if (firstVisibleItem > 8) {
                    mFirstVisibleItem = firstVisibleItem - 8;
                } else {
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
        // A null list gives a grid with no cells, and getItem returns null in the same case.
        if (null == hasHeaderIdList) { // 判空
            return 0;
        }
        {
            return hasHeaderIdList.size();
        }
    }


    @Override
    public Object getItem(int position) {

        if (null == hasHeaderIdList) {
            return null;
        }
        {
            return hasHeaderIdList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the item, so an item's id changes when the list is
        // reordered.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Picks up whatever list the activity currently holds before redrawing; onPostExecute also
        // calls this after each successful thumbnail download.
        hasHeaderIdList = SelectVideoToShareActivity.hasHeaderIdListGlobal;
        super.notifyDataSetChanged();
    }

    /**
     * 取消所有下载任务（当前为空实现）.
     */
    public void cancelAllTasks() {

    }

    /**
     * 方法描述：getView方法.
     *
     * @param position    gridView中的每个view
     * @param convertView 每个convertview都会有一个tag, 进行能判断是否可以重用
     * @param parent      返回的ViewGroup
     * @return View view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ViewTag is built with the FileNode of the position that first inflated the cell,
        // but mFileNode is overwritten further down, so a recycled cell always ends up pointing at
        // the current item.
        ViewTag viewTag;
        int selecteNowPosition;
        //重绘的时候最好先判断一下convertView是否为空
        if (convertView == null) {
            //初始化item布局文件
            convertView = mInflater.inflate(R.layout.picture_gridview_layout_local, null);
            //创建并设置Tag
            viewTag = new ViewTag((RoundedImageView) convertView.findViewById(R.id.picture_gradview_image),
                    (TextView) convertView.findViewById(R.id.picture_gradview_type), hasHeaderIdList.get(position).getmFileNode(),
                    (CheckedTextView) convertView.findViewById(R.id.picture_gridview_checkBox), (ImageView) convertView.findViewById(R.id.picture_gradview_mark));
            convertView.setTag(viewTag);
        } else {
            //可以使用缓存的ViewTag
            viewTag = (ViewTag) convertView.getTag();
        }

        // The checkbox stays hidden; the selection is shown through the
        // picture_gridview_imageSelect image, and the checkbox's checked state is kept in step
        // with it.
        CheckedTextView checkBox = (CheckedTextView) convertView.findViewById(R.id.picture_gridview_checkBox);
        checkBox.setVisibility(View.GONE);
        ImageView mImageView=(ImageView) convertView.findViewById(R.id.picture_gridview_imageSelect);
        mImageView.setVisibility(View.VISIBLE);
        checkBox.setChecked(false);
        mImageView.setImageResource(R.mipmap.selecte);
        // 88888 is returned when nothing is saved; it only matches a position that large, so lists
        // shorter than that show no highlighted cell.
        selecteNowPosition=SharedPreUtils.getIntData(mContext,"VideoShowSelectePositionNow",88888);
        if(selecteNowPosition==position){
            checkBox.setChecked(true);
            mImageView.setImageResource(R.mipmap.photos_state_yes);
        }
        viewTag.mFileNode = hasHeaderIdList.get(position).getmFileNode();
        // Keeps the text after the last "/", e.g. "a/b/c.mp4" gives "c.mp4"; a name with no slash
        // gives lastIndexOf -1 plus 1, which is 0, so the whole name is kept.
        String filename = viewTag.mFileNode.mName.substring(viewTag.mFileNode.mName.lastIndexOf("/") + 1);
        viewTag.mFilename.setText(filename);
        mImageViewVideoPlay = (ImageView) convertView.findViewById(R.id.picture_gradview_Play);
        // Both the play and lock icons are hidden on every cell, since recycled cells may still
        // show them.
        mImageViewVideoPlay.setVisibility(View.GONE);
        mImageViewVideoPlay = (ImageView) convertView.findViewById(R.id.picture_gridview_videoLock);
        mImageViewVideoPlay.setVisibility(View.GONE);
        // 针对视频有logo表示
        if (viewTag.mFileNode.mFormat == FileNode.Format.mov || viewTag.mFileNode.mFormat == FileNode.Format.mp4 || viewTag.mFileNode.mFormat == FileNode.Format.avi) {
            //check time
            String[] temp = viewTag.mFileNode.mTime.split(" ");
            // mTime must hold a space-separated second part or indexing [1] throws; for "X
            // 12:30:05" the label becomes "12:30:05", replacing the filename set above.
            viewTag.mFilename.setText(temp[1]);

            //duration per second
            TextView videoTime = (TextView) convertView.findViewById(R.id.TV_video_Time);
            videoTime.setVisibility(View.VISIBLE);
            // mRecorderTime is parsed as seconds and truncated, e.g. 125.7 gives 125, which shows
            // as "02:05/"; minutes are not wrapped into hours, so 3725 shows "62:05/".
            int mVideoTime = (int) Double.parseDouble(viewTag.mFileNode.mRecorderTime);
            String timeTemp;
            String minuteTemp = (mVideoTime / 60 < 10 ? "0" : "") + mVideoTime / 60;
            if (mVideoTime % 60 < 10) {
                timeTemp = minuteTemp + ":0" + mVideoTime % 60;
            } else {
                timeTemp = minuteTemp + ":" + mVideoTime % 60;
            }
            // The trailing "/" separates the duration from the size shown in the next text view.
            videoTime.setText(timeTemp + "/");

            //file size
            TextView videoSide = (TextView) convertView.findViewById(R.id.TV_video_Side);
            videoSide.setVisibility(View.VISIBLE);
            setSize(viewTag.mFileNode.mSize, videoSide);

            //pixels size
            TextView videoPixels = (TextView) convertView.findViewById(R.id.TV_pixels);
            videoPixels.setVisibility(View.VISIBLE);
            // mWidthHeight is split as "WxH", and the part after "x" is shown as the resolution,
            // e.g. "1920x1080" gives "1080P"; text without "x" makes index 1 throw.
            final String[] WH_Temp = viewTag.mFileNode.mWidthHeight.split("x");
            videoPixels.setText(WH_Temp[1] + "P");
            // Names containing "SHARE" are decoded at once on the calling thread, from a path
            // where "NK_SHARE" is replaced by "SHARE", instead of going through Glide.
            if(viewTag.mFileNode.mName.contains("SHARE")) {  //SHARE
                String realFileName=viewTag.mFileNode.mName.replace("NK_SHARE","SHARE");
                Bitmap bitmap= ImageUtils.getBitmap(new File(realFileName));
                viewTag.mThumbnail.setTag(null);
                viewTag.mThumbnail.setImageBitmap(bitmap);
            } else {
                // Final copies for the anonymous callback; nodeName records which file this
                // request was made for.
                final ViewTag tag=viewTag;
                final String nodeName = viewTag.mFileNode.mName;
                Glide.with(MyApplication.getAppContext())
                        .load(viewTag.mFileNode.mName+".png")
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The cell may have been recycled for another file while Glide was
                                // loading, so a result for the old name is dropped rather than
                                // shown in the wrong cell.
                                if (!nodeName.equals(tag.mFileNode.mName)) {
                                    return;
                                }
                                // A null resource reaches here through onLoadFailed, which passes
                                // null.
                                if (resource==null){ // 没有缩略图读取SDK
                                    // Videos 1440 pixels high get the placeholder icon without
                                    // trying to pull a frame.
                                    if(WH_Temp[1].equals("1440")){
                                        tag.mThumbnail.setImageResource(R.drawable.type_all);
                                    }else{
                                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                                        try {
                                            // Falls back to a frame taken from the video itself
                                            // and stores it in ACache under the file path. Any
                                            // exception shows the placeholder.
                                            media.setDataSource(tag.mFileNode.mName);
                                            Bitmap bitmap = media.getFrameAtTime();
                                            // The pulled frame is stored in ACache under the file
                                            // path before it is checked for null.
                                            ACache.get(MyApplication.getAppContext()).put(tag.mFileNode.mName,bitmap);
                                            if (bitmap==null){  // 连读取SDK都空
                                                tag.mThumbnail.setImageResource(R.drawable.type_all);
                                            }else {
                                                tag.mThumbnail.setImageBitmap(bitmap);
                                            }

                                        }catch (Exception e){
                                            tag.mThumbnail.setImageResource(R.drawable.type_all);
                                        } finally {
                                            try {
                                                // Released in finally so the retriever is freed on
                                                // both the success and exception paths; a failing
                                                // release is only logged.
                                                media.release();
                                            } catch (Exception e) {
                                                Log.e(TAG, "release failed", e);
                                            }
                                        }

                                    }
                                }else{
                                    tag.mThumbnail.setImageBitmap(resource);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // Sends a failed PNG load into the same frame-pulling fallback by
                                // passing a null resource.
                                onResourceReady(null, null);
                            }
                        });

            }
        } else {
            MyApplication.imageLoader.displayImage("file://" + viewTag.mFileNode.mName, viewTag.mThumbnail);
            mImageViewVideoPlay = (ImageView) convertView.findViewById(R.id.picture_gradview_Play);
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            mImageViewVideoPlay.setVisibility(View.INVISIBLE);
            String[] temp = viewTag.mFileNode.mTime.split(" ");
            viewTag.mFilename.setText(temp[1]);
            TextView videoTime = (TextView) convertView.findViewById(R.id.TV_video_Time);
            // For non-video files, the duration slot shows the dimensions string instead, e.g.
            // "1920x1080/".
            videoTime.setText(viewTag.mFileNode.mWidthHeight + "/");
            TextView videoSide = (TextView) convertView.findViewById(R.id.TV_video_Side);
            setSize(viewTag.mFileNode.mSize, videoSide);
            TextView videoPixels = (TextView) convertView.findViewById(R.id.TV_pixels);
            videoPixels.setVisibility(View.GONE);
        }
        LocalBitmap = null;
        return convertView;
    }

    /**
     * 方法描述：加载 Bitmap.
     *
     * @param firstVisibleItem the first visible item
     * @param visibleItemCount the visible item count
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        // Starts one DownloadthumbnailTask per position in the window and skips positions past the
        // end of the list; any exception is printed and stops the loop at that point.
        try {
            int Size = hasHeaderIdList.size();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                // stay within the list
                if (i < Size) {
                    // Each task is started with the FileNode of position i.
                    new DownloadthumbnailTask().execute(hasHeaderIdList.get(i).getmFileNode());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a thumbnail in the background.
     */
    public class DownloadthumbnailTask extends AsyncTask<FileNode, Integer, Bitmap> {
        /**
         * The Thumbview
         */
        FileNode thumbview;
        /**
         * The Download cancel flag.
         */
        boolean downloadCancelFlag = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(FileNode... params) {
            // Saved so onPostExecute can find the cell view whose tag equals this node's name.
            thumbview = params[0];
            InputStream input;
            boolean HttpDownloading = true;
            byte data_recv[] = new byte[1024];
            // Data is read in 1 KB chunks into a fixed 10 KB buffer, so a thumbnail larger than
            // 10240 bytes is abandoned and null is returned.
            byte data_out[] = new byte[10240];
            int total = 0;
            int count = 0;
            URL url;
            try {
                String path = params[0].mName;
                // The cache key is the md5 of "NK_" plus the text between the first and second
                // "NK_", e.g. ".../NK_0001.MP4" gives "NK_0001.MP4"; a name without "NK_" throws
                // on index 1 and ends in the catch with null.
                String[] pathtemp = params[0].mName.split("NK_");
                String fileName = "NK_" + pathtemp[1];
               String imagePath = ImageUtil.getCacheImgPath().concat(ImageUtil.md5(fileName));
                LocalBitmap = ImageUtil.getImageFromLocal(imagePath);
                // The download runs only on a cache miss; on a hit, the bitmap is left in
                // LocalBitmap and the method falls through to return null.
                if (LocalBitmap==null){
                    if (path.indexOf("SD/") < 0) {
                        url = new URL("http://" + MyApplication.DvrWifiGateway + "/thumb" + path);
                    } else {
                        url = new URL("http://" + MyApplication.DvrWifiGateway + "/thumb" + params[0].mName.substring(params[0].mName.lastIndexOf("SD") + 2));
                    }
                    Log.e("video Download pic Task", "" + url);
                    input = new BufferedInputStream(url.openStream(), 10 * 1024);


                    while (HttpDownloading) {
                        count = input.read(data_recv);
                        if (count == -1) {
                            break;
                        }
                        // Checked before the copy so arraycopy never writes past data_out; the
                        // stream is closed before returning.
                        if (count > data_out.length - total) {
                            input.close();
                            return null;
                        }
                        System.arraycopy(data_recv, 0, data_out, total, count);
                        total += count;
                        // The cancel flag is checked after each chunk, so a cancelled task stops
                        // reading at the next chunk boundary.
                        if (downloadCancelFlag) {
                            HttpDownloading = false;
                        }
                    }
                    input.close();

                    if (downloadCancelFlag) {
                        return null;
                    }
                    // Only the first total bytes are decoded, since the rest of data_out is
                    // unused.
                    bm = BitmapFactory.decodeByteArray(data_out, 0, total);
                    try {
                        // Saved under the md5 cache path so the next lookup for the same name
                        // finds it locally; a save failure is printed and the bitmap is still
                        // returned.
                        ImageUtil.saveImage(imagePath, ImageUtil.Bitmap2Bytes(bm));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bm;
                }
            } catch (Exception e) {
                // Any failure, including a missing "NK_" or a network error, is logged and the
                // method returns null.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // Looks up the cell by a view tag equal to the node's full name, and sets a
                // mutable copy of the bitmap.
                ImageView imageView = (ImageView) mGridView.findViewWithTag(thumbview.mName);
                if (imageView != null) {
                    imageView.setImageBitmap(result.copy(result.getConfig(), true));
                }
                // Rebinds every visible cell, which also reloads the list from the activity.
                notifyDataSetChanged();
            } else {
                Log.d("getThumbnail", "getThumbnail = NULL");
            }
            // A nonzero PhotoTabkeyNow leads to cancelAllTasks after each task finishes.
            if (MyApplication.PhotoTabkeyNow != 0) {
                cancelAllTasks();
            }
            bm = null;
        }

        @Override
        protected void onCancelled(Bitmap result) {
            // Sets the flag read by the download loop, then runs the no-argument cancel hook.
            downloadCancelFlag = true;
            onCancelled();
        }

    }

    @Override
    public long getHeaderId(int position) {
        //return the HeaderId
        return hasHeaderIdList.get(position).getHeaderId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        //set headerView layout
        HeaderViewHolder mHeaderHolder;
        // Header views are recycled through a holder stored as the view tag, so findViewById runs
        // only on inflation.
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.gridview_header, parent, false);
            mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.TV_GridView_Header);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }
        // The header shows the date of the item at the given position.
        mHeaderHolder.mTextView.setText(hasHeaderIdList.get(position).getmDate());
        return convertView;
    }

    /**
     * Set size.
     *
     * @param size     the size
     * @param textView the text view
     */
    public void setSize(double size, TextView textView) {
        // Sizes under 1024 show as bytes, e.g. 512 gives "512.0B"; String.format uses the default
        // locale, so the decimal separator may be a comma.
        if (size < 1024) {
            textView.setText(String.format("%.1f", size) + "B");
        } else {
            size = size / 1024;
            if (size < 1024) {
                textView.setText(String.format("%.1f", size / 1000) + "M");
            } else {
                // Bytes divided by 1024 twice, e.g. 5,242,880 gives 5.0 and shows "5.0M"; each
                // deeper branch divides by 1024 once more for "G" and "T", and sizes of 1024 T or
                // more leave the text unchanged.
                size = size / 1024;
                if (size < 1024) {
                    textView.setText(String.format("%.1f", size) + "M");
                } else {
                    size = size / 1024;
                    if (size < 1024) {
                        textView.setText(String.format("%.1f", size) + "G");
                    } else {
                        size = size / 1024;
                        if (size < 1024) {
                            textView.setText(String.format("%.1f", size) + "T");
                        }
                    }
                }
            }
        }
    }

    /**
     * The type Header view holder.
     */
    public static class HeaderViewHolder {
        /**
         * The M text view.
         */
        public TextView mTextView;
    }

}
