/*
 * Fills a GridView with recorded video files: a thumbnail, the short file name and a selection
 * marker for each. getView reads thumbnails only from a local cache file named by the md5 of the
 * "NK_" part of the name. DownloadthumbnailTask fetches missing thumbnails over HTTP from the DVR
 * gateway, saves them to that cache and then redraws the grid. The scroll listener starts tasks
 * for the visible window when scrolling stops and cancels them while it moves. Running tasks are
 * tracked in the static VideoFragment.thumbnailTaskList, which the tasks, getView and
 * cancelAllTasks all change.
 */
package com.evsanex.neekindvr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.fragment.VideoFragment;
import com.evsanex.neekindvr.utils.ImageUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FileNode> mFileList;
    private LayoutInflater mInflater;
    private GridView mGridView;

    private ImageView mImageViewGlobal;
    private boolean isFirstEnter = true;
    /**
     * The visible window from the latest onScroll, used to load thumbnails once scrolling stops.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;

    private Bitmap bm, LocalBitmap;

    public VideoListAdapter(ArrayList<FileNode> fileList, Context context,
                            GridView gridview) {
        mFileList = fileList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mGridView = gridview;

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Downloads run only while the grid is idle, and any scrolling cancels every
                // pending task. The grid is redrawn either way so rows pick up thumbnails already
                // cached.
                if (scrollState == SCROLL_STATE_IDLE) {
                    loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
                } else {
                    cancelAllTasks();
                }
                notifyDataSetChanged();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mFirstVisibleItem = firstVisibleItem;
                mVisibleItemCount = visibleItemCount;
                // No idle state arrives before the user first scrolls, so the first onScroll that
                // reports visible items starts the initial load, just once.
                if (isFirstEnter && visibleItemCount > 0) {
                    isFirstEnter = false;
                    loadBitmaps(firstVisibleItem, visibleItemCount);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return mFileList == null ? 0 : mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileList == null ? null : mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void cancelAllTasks() {

        // cancel(false) lets a download already in doInBackground run to its end, but AsyncTask
        // then calls onCancelled instead of onPostExecute. The list is emptied afterwards, so only
        // loadBitmaps starts new work.
        for (DownloadthumbnailTask task : VideoFragment.thumbnailTaskList) {
            task.cancel(false);
        }
        VideoFragment.thumbnailTaskList.clear();
    }

    public View getView(int position, View convertView, ViewGroup viewgroup) {
        ViewTag viewTag;
        // A new row is inflated once and carries its ViewTag. A recycled row reuses its tag, and
        // the code below rebinds it for the new position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.picture_gridview_layout,
                    null);
            viewTag = new ViewTag(
                    (RoundedImageView) convertView
                            .findViewById(R.id.picture_gradview_image),
                    (TextView) convertView
                            .findViewById(R.id.picture_gradview_type),
                    mFileList.get(position),
                    (CheckedTextView) convertView
                            .findViewById(R.id.picture_gridview_checkBox),
                    (ImageView) convertView
                            .findViewById(R.id.picture_gradview_mark));

            convertView.setTag(viewTag);
        }
        {
            // Selection state is reapplied to every row. "VideoSelecteAll" = "1" checks
            // every row. Otherwise mSelected decides. "VideoSelecteCancel" = "0" hides the marker.
            // The row at "VideoSelectePositionNow" is always checked, and its default 88888
            // matches no row below that index.
            viewTag = (ViewTag) convertView.getTag();
            // The image is tagged with the full file name so a finished task can find it with
            // findViewWithTag. When a view is recycled for another file, a late result for the old
            // file finds no view.
            RoundedImageView photo = (RoundedImageView) convertView.findViewById(R.id.picture_gradview_image);
            photo.setTag(mFileList.get(position).mName);
            String selecteAllFlag = SharedPreUtils.getStringData(mContext, "VideoSelecteAll", "");
            CheckedTextView checkBox = (CheckedTextView) convertView.findViewById(R.id.picture_gridview_checkBox);
            ImageView mImageView = (ImageView) convertView.findViewById(R.id.picture_gridview_imageSelect);
            mImageView.setVisibility(View.VISIBLE);

            if (selecteAllFlag.equals("1")) {
                checkBox.setChecked(true);
                mImageView.setImageResource(R.mipmap.photos_state_yes);
            } else {
                checkBox.setChecked(false);
                mImageView.setImageResource(R.mipmap.selecte);
                if (viewTag.mFileNode.mSelected == true) {
                    checkBox.setChecked(true);
                    mImageView.setImageResource(R.mipmap.photos_state_yes);
                }
            }
            String selecteCancelFlag = SharedPreUtils.getStringData(mContext, "VideoSelecteCancel", "");
            if (selecteCancelFlag.equals("0")) {
                mImageView.setVisibility(View.GONE);
            }
            int selecteNowPosition = SharedPreUtils.getIntData(mContext, "VideoSelectePositionNow", 88888);
            if (selecteNowPosition == position) {
                checkBox.setChecked(true);
                mImageView.setImageResource(R.mipmap.photos_state_yes);
            }
            // A task still held by a recycled tag is cancelled and dropped from the shared list
            // before the view is reused.
            if (viewTag.mThumbnailTask != null) {
                viewTag.mThumbnailTask.cancel(false);
                VideoFragment.thumbnailTaskList.remove(viewTag.mThumbnailTask);
                viewTag.mThumbnailTask = null;
            }
        }
        viewTag.mMark.setVisibility(View.GONE);
        viewTag.mFileNode = mFileList.get(position);
        // For example, "/SD/Normal/NK_0001.MP4" is shown as "NK_0001.MP4"; a name without "/" is
        // shown whole because lastIndexOf returns -1.
        String filename = viewTag.mFileNode.mName.substring(viewTag.mFileNode.mName.lastIndexOf("/")+1);
        viewTag.mFilename.setText(filename);

        // Thumbnails are cached under the md5 of the "NK_..." part of the file name
        String[] pathtemp = viewTag.mFileNode.mName.split("NK_");
        // The name must contain "NK_", or pathtemp has one element and index 1 throws. If "NK_"
        // appears more than once, only the text between the first two is kept.
        String fileName = "NK_" + pathtemp[1];
        String imagePath = ImageUtil.getCacheImgPath().concat(ImageUtil.md5(fileName));
        Bitmap LocalBitmap = ImageUtil.getImageFromLocal(imagePath);
        // Only the cache is read here. A missing thumbnail shows type_all until a task saves the
        // file and the grid is redrawn.
        if (LocalBitmap != null) {
            viewTag.mThumbnail.setImageBitmap(LocalBitmap);
        } else {
            viewTag.mThumbnail.setImageResource(R.drawable.type_all);
        }
        return convertView;
    }

    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            // Each index from firstVisibleItem up to, but not including, firstVisibleItem +
            // visibleItemCount gets its own task. An index past the list end throws, and the catch
            // skips the rest.
            for (int i = firstVisibleItem; i < firstVisibleItem
                    + visibleItemCount; i++) {
                new DownloadthumbnailTask().execute(mFileList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class DownloadthumbnailTask extends
            AsyncTask<FileNode, Integer, Bitmap> {
        FileNode thumbview;


        @Override
        protected void onPreExecute() {
            // Registering the task here lets cancelAllTasks reach it. onPreExecute runs on the
            // main thread, like the other changes to this list shown here.
            VideoFragment.thumbnailTaskList.add(this);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(FileNode... params) {

            thumbview = params[0];

            URL url = null;

            try {
                String path = params[0].mName;
                String[] pathtemp = params[0].mName.split("NK_");
                String fileName = "NK_" + pathtemp[1];
                String imagePath = ImageUtil.getCacheImgPath().concat(ImageUtil.md5(fileName));
                Bitmap LocalBitmap = ImageUtil.getImageFromLocal(imagePath);

                // When the thumbnail is already cached, no download runs and null is returned, so
                // onPostExecute only logs; getView already shows the cached file.
                if (LocalBitmap == null) {
                    if (path.indexOf("SD/") < 0) {
                        url = new URL("http://" + MyApplication.DvrWifiGateway
                                + "/thumb" + path);
                    } else {
                        url = new URL("http://"
                                + MyApplication.DvrWifiGateway
                                + "/thumb"
                                + params[0].mName.substring(params[0].mName
                                .lastIndexOf("SD") + 2));
                    }
                    Log.e("video Download pic Task", "" + url);
                    InputStream input = new BufferedInputStream(url
                            .openStream(), 10240);

                    // The response is gathered into a fixed 10240-byte buffer. A larger thumbnail
                    // makes arraycopy throw, the outer catch logs it and the task returns null.
                    byte data_recv[] = new byte[1024], data_out[] = new byte[10240];
                    int count, total = 0;
                    try {
                    while ((count = input.read(data_recv)) != -1) {
                        System.arraycopy(data_recv, 0, data_out, total, count);
                        total += count;
                    }
                    } finally {
                        input.close();
                    }

                    // The bitmap is saved to the cache path before it is returned, so later
                    // getView calls find it locally. A failed save is only logged, and the bitmap
                    // is still returned.
                    bm = BitmapFactory.decodeByteArray(data_out, 0, total);
                    try {
                        ImageUtil.saveImage(imagePath,ImageUtil.Bitmap2Bytes(bm));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bm;
                }

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null) {

                // The view is found by the file-name tag set in getView and is given a mutable
                // copy of the result. notifyDataSetChanged then rebinds the rows, which read the
                // new cache file.
                ImageView image = (ImageView) mGridView.findViewWithTag(thumbview.mName);
                if (image != null) {
                    Bitmap temp = result.copy(result.getConfig(), true);
                    image.setImageBitmap(temp);
                }
                notifyDataSetChanged();
            } else {
                Log.d("getThumbnail", "getThumbnail = NULL");
            }
            // A finished task always leaves the shared list. When MyApplication.PhotoTabkeyNow is
            // not 0, every other pending task is cancelled as well.
            VideoFragment.thumbnailTaskList.remove(this);
            if (MyApplication.PhotoTabkeyNow != 0)
                cancelAllTasks();

        }

        @Override
        protected void onCancelled(Bitmap result) {
            // A cancelled task only calls the no-argument onCancelled, which AsyncTask leaves
            // empty, so it leaves the list only through cancelAllTasks or getView.
            onCancelled();

        }
    }

}
