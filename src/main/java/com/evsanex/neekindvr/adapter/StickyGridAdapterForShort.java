/*
 * Binds a sticky-header grid of short video clips to views. Each cell takes its GridviewItem's
 * FileNode and shows the clip's time of day, duration, size and resolution, plus a selection state
 * read from SharedPreferences keys. The thumbnail is loaded by Glide from a URL built from mIP and
 * the node name, and falls back to a frame read from the clip itself. ShortFilmFragment shares two
 * pieces of state with this class: notifyDataSetChanged reloads the list from its static
 * hasHeaderIdListGlobal, and StickyGrid_thumbnailTaskList tracks running DownloadthumbnailTask
 * instances so cancelAllTasks can stop them.
 */
package com.evsanex.neekindvr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Video.Thumbnails;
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
import com.evsanex.neekindvr.fragment.ShortFilmFragment;
import com.evsanex.neekindvr.gpufilter.utils.ImageUtils;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.neekindvr.utils.ImageUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.afinal.simplecache.ACache;

public class StickyGridAdapterForShort extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ACache aCache;
    private GridView mGridView;
    /**
     * Static, so bm and LocalBitmap are shared by every adapter instance and every
     * DownloadthumbnailTask; onPostExecute resets bm to null after each task.
     */
    private static Bitmap bm;
    private static Bitmap LocalBitmap;
    private List<GridviewItem> hasHeaderIdList;
    private Handler handler;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isFirstEnter = true;
    /**
     * Read by LoadVideoThumbanail.run before any work starts; setRun toggles it from outside.
     */
    boolean isRun = true;
    private String TAG = "StickyGridAdapterForShort";

    private String mIP;//用于显示缩略图

    /**
     * The handler must belong to the UI thread's looper, because runnables posted to it from
     * worker threads set images and call notifyDataSetChanged.
     */
    public StickyGridAdapterForShort(Context context, List<GridviewItem> hasHeaderIdList, GridView mmGridView, String mIP, Handler handler) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mGridView = mmGridView;
        this.hasHeaderIdList = hasHeaderIdList;
        aCache = ACache.get(mContext);
        this.handler = handler;
        this.mIP = mIP;
    }

    public void setRun(boolean run) {
        this.isRun = run;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid rather than an exception; getItem applies the same
        // rule.
        return hasHeaderIdList == null ? 0 : hasHeaderIdList.size();
    }

    @Override
    public Object getItem(int position) {
        return hasHeaderIdList == null ? null : hasHeaderIdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // After any notify, the adapter shows whatever list the fragment's static field holds, not
        // the list passed to the constructor, so callers must update that static field before
        // notifying.
        hasHeaderIdList = ShortFilmFragment.hasHeaderIdListGlobal;
        super.notifyDataSetChanged();
    }

    /**
     * 中断全部任务
     */
    public void cancelAllTasks() {
        // cancel(false) does not interrupt a running download. A cancelled task gets onCancelled
        // instead of onPostExecute, so it never removes itself from the shared list; the clear
        // below does that.
        for (DownloadthumbnailTask task : ShortFilmFragment.StickyGrid_thumbnailTaskList) {
            task.cancel(false);
        }
        ShortFilmFragment.StickyGrid_thumbnailTaskList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag mViewTag;

        // Only newly inflated cells get a ViewTag. Recycled cells reuse theirs, and mFileNode is
        // rebound further down for the current position.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.picture_gridview_layout_local, null);

            mViewTag = new ViewTag(
                    (RoundedImageView) convertView.findViewById(R.id.picture_gradview_image),
                    (TextView) convertView.findViewById(R.id.picture_gradview_type),
                    hasHeaderIdList.get(position).getmFileNode(),
                    (CheckedTextView) convertView.findViewById(R.id.picture_gridview_checkBox),
                    (ImageView) convertView.findViewById(R.id.picture_gradview_mark));
            convertView.setTag(mViewTag);

        } else {
            mViewTag = (ViewTag) convertView.getTag();
        }
        RoundedImageView photo = (RoundedImageView) convertView.findViewById(R.id.picture_gradview_image);

        // The node name is set as the image view's tag so DownloadthumbnailTask.onPostExecute can
        // find this cell with findViewWithTag.
        photo.setTag(hasHeaderIdList.get(position).getmFileNode().mName);
        // When "VideoSelecteAll" is "1", every box is checked; otherwise the node's own mSelected
        // flag decides.
        String selecteAllFlag = SharedPreUtils.getStringData(mContext, "VideoSelecteAll", "");
        CheckedTextView checkBox = (CheckedTextView) convertView.findViewById(R.id.picture_gridview_checkBox);
        ImageView mImageView = (ImageView) convertView.findViewById(R.id.picture_gridview_imageSelect);
        mImageView.setVisibility(View.VISIBLE);

        if (selecteAllFlag.equals("1")) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
            if (hasHeaderIdList.get(position).getmFileNode().mSelected)
                checkBox.setChecked(true);
        }

        String SelecteCancelFlag = SharedPreUtils.getStringData(mContext, "VideoSelecteCancel", "");
        // A stored "0" hides the selection image, while the check box keeps the state set above.
        if (SelecteCancelFlag.equals("0"))//全不选状态
        {
            mImageView.setVisibility(View.GONE);
        }

        // 88888 is only the default returned when no position is stored; a stored position equal
        // to this one forces its box checked.
        int SelecteNowPosition = SharedPreUtils
                .getIntData(mContext, "VideoSelectePositionNow", 88888);
        if (SelecteNowPosition == position) {
            checkBox.setChecked(true);
        }
        // The selection image follows mSelected alone, whatever the select-all flag says.
        if (hasHeaderIdList.get(position).getmFileNode().mSelected) {
            mImageView.setImageResource(R.mipmap.photos_state_yes);
        } else {
            mImageView.setImageResource(R.mipmap.selecte);
        }
        mViewTag.mMark.setVisibility(View.GONE);
        mViewTag.mFileNode = hasHeaderIdList.get(position).getmFileNode();
        String text_temp = mViewTag.mFileNode.mName.substring(mViewTag.mFileNode.mName
                .lastIndexOf("/") + 1);
        // mTime must contain a space; the cell shows the second token. A value with no space
        // throws ArrayIndexOutOfBoundsException.
        String temp[] = mViewTag.mFileNode.mTime.split(" ");
        mViewTag.mFilename.setText(temp[1]);
        TextView videoTime = (TextView) convertView.findViewById(R.id.TV_video_Time);
        // mRecorderTime is parsed as seconds and truncated to an int; a non-numeric value throws
        // NumberFormatException.
        int mVideoTime = (int) Double.parseDouble(mViewTag.mFileNode.mRecorderTime);

        String timeTemp;
        // Example: 125 seconds gives 2 minutes and 5 seconds, so the second remainder is padded
        // and the text reads "02:05"; 130 seconds reads "02:10".
        if ((mVideoTime % 60) < 10) {
            timeTemp = "0" + mVideoTime / 60 + ":0" + mVideoTime % 60;
        } else
            timeTemp = "0" + mVideoTime / 60 + ":" + mVideoTime % 60;

        videoTime.setText(timeTemp + "/");
        TextView videoSide = (TextView) convertView.findViewById(R.id.TV_video_Side);
        setSize(mViewTag.mFileNode.mSize, videoSide);
        TextView videoPixels = (TextView) convertView.findViewById(R.id.TV_pixels);
        // A value such as "1920x1080" shows "1080P". A string without "x" splits into one element
        // and falls back to "1080P". The array is final because the Glide callback reads it too.
        final String[] WH_Temp = mViewTag.mFileNode.mWidthHeight.split("x");
        if (WH_Temp.length > 1) {
            videoPixels.setText(WH_Temp[1] + "P");
        } else
            videoPixels.setText("1080P");

        String imgurl = "http://" + mIP + hasHeaderIdList.get(position).getmFileNode().mName;
        String imgurlreal = imgurl.replace("SD", "thumb");
        // The callbacks capture the tag and the name bound now. If the recycled cell has since
        // been bound to another clip, they see the names differ and drop their result.
        final ViewTag tag = mViewTag;
        final String nodeName = mViewTag.mFileNode.mName;

        // Resetting first stops a recycled cell from briefly showing the previous clip's picture
        // while Glide loads.
        tag.mThumbnail.setImageResource(R.mipmap.video_icon);
        Glide.with(mContext)
                .load(imgurlreal)
                .asBitmap()
                .error(R.mipmap.video_icon)
                .placeholder(R.mipmap.video_icon)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (!nodeName.equals(tag.mFileNode.mName)) {
                            return;
                        }
                        tag.mThumbnail.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // A cell that now shows another clip is left alone. Clips 1440 high get
                        // the generic icon. Others try a frame from the video, read off the main
                        // thread; a null frame gives the icon, and an exception leaves the
                        // placeholder shown.
                        if (!nodeName.equals(tag.mFileNode.mName)) {
                            return;
                        }
                        if (WH_Temp.length > 1 && WH_Temp[1].equals("1440")) {
                            tag.mThumbnail.setImageResource(R.drawable.type_all);
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                                        // The empty header map selects the overload that accepts a
                                        // network URL.
                                        media.setDataSource(imgurl, new HashMap<String, String>());
                                        final Bitmap resource = media.getFrameAtTime();
                                        // The frame is read off the UI thread, so it is handed
                                        // back through the handler before touching the view.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!nodeName.equals(tag.mFileNode.mName)) {
                                                    return;
                                                }
                                                if (resource == null) {
                                                    tag.mThumbnail.setImageResource(R.drawable.type_all);
                                                } else {
                                                    tag.mThumbnail.setImageBitmap(resource);
                                                }
                                            }
                                        });
                                    } catch (Exception e1) {
                                    }
                                }
                            }).start();
                        }
                    }
                });

        return convertView;
    }

    /**
     * Reads or builds a PNG cache of a clip's first frame on the io scheduler and sets it on the
     * view on the main thread. onError is empty, so any failure leaves the view unchanged.
     */
    public void initThumb(String url, final ImageView view) {
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Bitmap> e) throws Exception {
                // url must contain "Share"; the part after the first one plus ".png" names the
                // cached file under EvsanexDVR/VIDEO on external storage.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EvsanexDVR/VIDEO" + url.split("Share")[1] + ".png");
                Bitmap bitmap = null;
                Log.d("短视频adapter", "缩略图路径:" + file.getAbsolutePath());
                if (!file.exists()) {
                    Log.d("短视频adapter", "缩略图不存在");
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(url, new HashMap<String, String>());
                    // The time argument is in microseconds, so this asks for a frame near the very
                    // start. Scaling by 0.4 turns a 1280x720 frame into 512x288 before it is
                    // saved, and the next call reads that file instead of the clip.
                    bitmap = retriever.getFrameAtTime(1);
                    bitmap = ImageUtils.scale(bitmap, 0.4f, 0.4f);
                    ImageUtils.save(bitmap, file, Bitmap.CompressFormat.PNG);
                } else {
                    Log.d("短视频adapter", "缩略图存在");
                    bitmap = ImageUtils.getBitmap(file);
                }
                e.onNext(bitmap);

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Bitmap bitmap) {
                        view.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * 设置缩略图
     */
    class LoadVideoThumbanail extends Thread {
        /**
         * Runs once per thread. When isRun is set and neither cache entry exists for the url, it
         * builds a micro thumbnail and stores it in ACache, then refreshes the grid.
         */
        String imgurl;

        public LoadVideoThumbanail(String imgurl) {
            this.imgurl = imgurl;
        }

        @Override
        public void run() {
            Log.i("mylog", "LoadVideoThumbanail start");
            if (isRun) {
                Bitmap bitmap = null;
                // Holding the cache lock across the check and the put stops two threads from
                // building the same url's thumbnail at once; it also makes all such threads run
                // one at a time.
                synchronized (aCache) {
                    if (aCache.getAsString(imgurl + "bitmapinfo") == null
                            && aCache.getAsBitmap(imgurl) == null) {
                        bitmap = videoThumbnail.createVideoThumbnail(imgurl, Thumbnails.MICRO_KIND);
                        Log.d("mylog", "" + bitmap);
                        try {
                            // A missing thumbnail is recorded as "none" for 3600 seconds, so the
                            // check above skips retrying that url until the marker expires.
                            if (bitmap == null)
                                aCache.put(imgurl + "bitmapinfo", "none", 3600);
                            else
                                aCache.put(imgurl + "bitmapinfo", "have");

                            aCache.put(imgurl, bitmap);
                        } catch (Exception e) {
                            this.interrupt();
                        }
                        Log.i("mylog", "imgurl clear:" + imgurl);
                        // The refresh is posted to the handler's thread because adapter
                        // notifications must run on the UI thread.
                        handler.postDelayed(new Runnable() {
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
     * 设置缩略图
     */
    public class DownloadthumbnailTask extends AsyncTask<FileNode, Integer, Bitmap> {

        /**
         * thumbview remembers the node so onPostExecute, on the UI thread, can find the matching
         * cell by its name tag.
         */
        FileNode thumbview;
        boolean downloadCancelFlag = false;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the shared list is only added to from there;
            // onPostExecute removes the task and cancelAllTasks clears the list.
            ShortFilmFragment.StickyGrid_thumbnailTaskList.add(DownloadthumbnailTask.this);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(FileNode... params) {
            thumbview = params[0];
            URL url;
            try {
                String path = params[0].mName;
                Log.d("shortAdapter", "文件名:" + path);
                // mName must contain "SHARE". The cache file is named by the md5 of the part from
                // "SHARE" on, so the same clip maps to the same file whatever prefix its path has.
                String pathtemp[] = params[0].mName.split("SHARE");
                String file = "SHARE" + pathtemp[1];
                String filePath = "";

                filePath = ImageUtil.getCacheImgPath().concat(
                        ImageUtil.md5(file));
                LocalBitmap = ImageUtil.getImageFromLocal(filePath);

                // A bitmap already cached on disk is not returned; the task then ends with null
                // and leaves the cell as it is.
                if (LocalBitmap == null) {
                    // Example: "/SD/SHARE/a.MP4" becomes gateway + "/thumb/SHARE/a.MP4", taking
                    // the text after the last "SD". A path without "SD/" is appended whole after
                    // "/thumb".
                    if (path.indexOf("SD/") < 0)
                        url = new URL("http://" + MyApplication.DvrWifiGateway
                                + "/thumb" + path);
                    else
                        url = new URL("http://" + MyApplication.DvrWifiGateway
                                + "/thumb"
                                + params[0].mName.substring(params[0].mName
                                .lastIndexOf("SD") + 2));
                    InputStream input = new BufferedInputStream(
                            url.openStream(), 10240);
                    byte[] data_recv = new byte[1024];
                    byte[] data_out = new byte[1024 * 10];
                    int count = 0;
                    int Count = 0;
                    boolean HttpDownloading = true;

                    // data_out starts at 10240 bytes and grows for a larger thumbnail.
                    while (HttpDownloading && (count = input
                            .read(data_recv)) != -1) {
                        // Example: with 10000 bytes stored and a 1024-byte read, 11024 exceeds
                        // 10240, so the buffer is copied into one of 22048 bytes before the new
                        // bytes go in.
                        if (Count + count > data_out.length) {
                            data_out = Arrays.copyOf(data_out, 2 * (Count + count));
                        }
                        System.arraycopy(data_recv, 0, data_out, Count, count);
                        Count += count;
                        // The flag is checked after each read, so a cancelled download stops at
                        // the next chunk and returns null instead of decoding a partial image.
                        if (downloadCancelFlag) {
                            HttpDownloading = false;
                        }
                    }
                    input.close();

                    if (downloadCancelFlag) {
                        return null;
                    }
                    // Only the first Count bytes hold image data; the rest of the buffer is spare
                    // space.
                    bm = BitmapFactory.decodeByteArray(data_out, 0, Count);

                    try {
                        // Saving to filePath is what lets the next task for this clip find
                        // LocalBitmap and skip the network.
                        ImageUtil.saveImage(filePath,
                                ImageUtil.Bitmap2Bytes(bm));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bm;
                }
                LocalBitmap = null;
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                ImageView imageView = (ImageView) mGridView
                        .findViewWithTag(thumbview.mName);
                if (imageView != null) {
                    // A mutable copy is set on the view, and bm is cleared at the end of this
                    // method.
                    imageView.setImageBitmap(result.copy(result.getConfig(),
                            true));
                }
                // The grid is refreshed only after a successful download; a null result just logs.
                notifyDataSetChanged();
            } else {
                Log.d("getThumbnail", "getThumbnail = NULL");
            }
            ShortFilmFragment.StickyGrid_thumbnailTaskList
                    .remove(DownloadthumbnailTask.this);

            // While MyApplication.PhotoTabkeyNow is non-zero, each finishing task cancels every
            // other task still in the shared list.
            if (MyApplication.PhotoTabkeyNow != 0) {
                cancelAllTasks();
            }
            bm = null;
        }

        @Override
        protected void onCancelled(Bitmap result) {
            // Sets the flag the download loop polls, then runs the base no-argument cancel hook.
            this.downloadCancelFlag = true;
            onCancelled();
        }
    }

    /**
     * Starts one DownloadthumbnailTask per visible position, capped by the list size. Example:
     * first 4, count 6 and size 8 cover positions 4 through 7. execute runs these tasks one after
     * another on AsyncTask's serial executor.
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            int Size = hasHeaderIdList.size();
            for (int i = firstVisibleItem; i < firstVisibleItem
                    + visibleItemCount && i < Size; i++) {
                new DownloadthumbnailTask().execute(hasHeaderIdList.get(i)
                        .getmFileNode());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Items that return the same id are grouped by the sticky-header grid under one header.
        return hasHeaderIdList.get(position).getHeaderId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder mHeaderHolder;
        // The holder keeps the TextView so recycled header views skip findViewById.
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.gridview_header, parent,
                    false);

            mHeaderHolder.mTextView = (TextView) convertView
                    .findViewById(R.id.TV_GridView_Header);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }
        // The header text is the date of the item at the position passed in.
        mHeaderHolder.mTextView.setText(hasHeaderIdList.get(position).getmDate());
        return convertView;
    }

    @SuppressLint("DefaultLocale")
    public void setSize(double fileSize, TextView Tv_videoSide) {
        if (fileSize < 1024) {
            Tv_videoSide.setText(String.format("%.1f", fileSize) + "B");
        } else if ((fileSize = fileSize / 1024) < 1024) {
            Tv_videoSide.setText(String.format("%.1f", fileSize / 1000) + "M");
        } else if ((fileSize = fileSize / 1024) < 1024) {
            Tv_videoSide.setText(String.format("%.1f", fileSize) + "M");
        } else if ((fileSize = fileSize / 1024) < 1024) {
            Tv_videoSide.setText(String.format("%.1f", fileSize) + "G");
        } else if ((fileSize = fileSize / 1024) < 1024) {
            Tv_videoSide.setText(String.format("%.1f", fileSize) + "T");
        }
    }

    /**
     * Holds the header's TextView between rebinds of a recycled header view.
     */
    public static class HeaderViewHolder {
        public TextView mTextView;
    }

}
