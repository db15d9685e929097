/*
 * Backs a sticky-header grid of photos stored on a camera reached over Wi-Fi. Each cell shows the
 * time of day, file size, dimensions and a selection mark, and Picasso loads its picture from the
 * gateway address. Items with the same header id are grouped under a header that shows the item's
 * date. notifyDataSetChanged reloads the list from PictureFragment's static global list and copies
 * it into MyApplication's list. The inner DownloadthumbnailTask fetches a "/thumb" image, saves it
 * under an md5-named cache file, and records itself in PictureFragment's static task list so that
 * cancelAllTasks can stop every pending task.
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
import com.evsanex.neekindvr.fragment.PictureFragment;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.neekindvr.utils.ImageUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class StickyGridAdapterForPic extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    private Context mContext;
    private List<GridviewItem> hasHeaderIdList;
    private LayoutInflater mInflater;
    private GridView mGridView;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Shared by every task: each one stores its decoded thumbnail here, and onPostExecute sets it
     * back to null.
     */
    private static Bitmap bm = null;
    /**
     * Holds the result of the cache lookup in doInBackground; both getView and that lookup set it
     * back to null afterwards.
     */
    private static Bitmap LocalBitmap = null;
    private boolean isFirstEnter = true;


    public StickyGridAdapterForPic(Context context,
                                   List<GridviewItem> hasHeaderIdList, GridView mmGridView) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mGridView = mmGridView;
        this.hasHeaderIdList = hasHeaderIdList;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so the grid stays empty instead of failing.
        return hasHeaderIdList == null ? 0 : hasHeaderIdList.size();
    }

    @Override
    public Object getItem(int position) {
        return hasHeaderIdList == null ? null : hasHeaderIdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // From here on the adapter reads whatever PictureFragment.hasHeaderIdListGlobal holds, not
        // the list passed to the constructor. Clearing MyApplication's list before addAll leaves
        // it holding the same items in the same order.
        hasHeaderIdList = PictureFragment.hasHeaderIdListGlobal;
        MyApplication.hasHeaderIdList.clear();
        MyApplication.hasHeaderIdList.addAll(PictureFragment.hasHeaderIdListGlobal);
        super.notifyDataSetChanged();
    }

    public void cancelAllTasks() {
        // cancel(false) does not interrupt a running doInBackground. A cancelled task skips
        // onPostExecute, so it never sets an image or calls notifyDataSetChanged.
        for (DownloadthumbnailTask task : PictureFragment.StickyGrid_thumbnailTaskList) {
            task.cancel(false);
        }
        PictureFragment.StickyGrid_thumbnailTaskList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag viewTag;

        // A new cell is inflated once and its views are kept in a ViewTag, so recycled cells skip
        // the lookups. The tag's file node is set again for every position further down.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.picture_gridview_layout_local, null);

            viewTag = new ViewTag(
                    (RoundedImageView) convertView
                            .findViewById(R.id.picture_gradview_image),
                    (TextView) convertView
                            .findViewById(R.id.picture_gradview_type),
                    hasHeaderIdList.get(position).getmFileNode(),
                    (CheckedTextView) convertView
                            .findViewById(R.id.picture_gridview_checkBox),
                    (ImageView) convertView
                            .findViewById(R.id.picture_gradview_mark));
            convertView.setTag(viewTag);
        } else {
            viewTag = (ViewTag) convertView.getTag();
        }
        convertView.findViewById(R.id.TV_pixels).setVisibility(View.GONE);
        RoundedImageView photo = (RoundedImageView) convertView
                .findViewById(R.id.picture_gradview_image);
        // Tagging the image view with the file name lets onPostExecute find it with
        // findViewWithTag. Re-tagging a recycled cell stops a late task for an earlier file from
        // matching it.
        photo.setTag(hasHeaderIdList.get(position).getmFileNode().mName);
        String selecteAllFlag = SharedPreUtils.getStringData(mContext, "PicSelecteAll", "");
        CheckedTextView checkBox = (CheckedTextView) convertView.findViewById(R.id.picture_gridview_checkBox);
        ImageView mImageView = (ImageView) convertView.findViewById(R.id.picture_gridview_imageSelect);

        mImageView.setVisibility(View.VISIBLE);

        // A select-all flag of "1" checks every cell; otherwise the node's own mSelected decides.
        if (selecteAllFlag.equals("1")) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
            if (hasHeaderIdList.get(position).getmFileNode().mSelected) {
                checkBox.setChecked(true);
            }
        }

        String selecteCancelFlag = SharedPreUtils.getStringData(mContext, "PicSelecteCancel", "");
        // A cancel flag of "0" hides the selection indicator image.
        if (selecteCancelFlag.equals("0")) {
            mImageView.setVisibility(View.GONE);
        }
        // Only the cell whose index equals the stored value is forced to checked. When nothing is
        // stored, the default 88888 is compared instead.
        int selecteNowPosition = SharedPreUtils.getIntData(mContext, "PicSelectePositionNow", 88888);
        if (selecteNowPosition == position) {
            checkBox.setChecked(true);
        }

        // The indicator image follows mSelected alone, whatever the select-all flag says.
        if (hasHeaderIdList.get(position).getmFileNode().mSelected) {
            mImageView.setImageResource(R.mipmap.photos_state_yes);
        } else {
            mImageView.setImageResource(R.mipmap.selecte);
        }

        viewTag.mMark.setVisibility(View.GONE);

        viewTag.mFileNode = hasHeaderIdList.get(position).getmFileNode();
        viewTag.mFileNode.mName.substring(viewTag.mFileNode.mName
                .lastIndexOf("/") + 1);
        // mTime is split on spaces and its second token is shown, so "A B" shows "B". A value with
        // no space throws here.
        String temp[] = viewTag.mFileNode.mTime.split(" ");
        viewTag.mFilename.setText(temp[1]);

        TextView videoSide = (TextView) convertView.findViewById(R.id.TV_video_Side);
        setSize(viewTag.mFileNode.mSize, videoSide);
        TextView videoWidthHeight = (TextView) convertView.findViewById(R.id.TV_video_Time);
        videoWidthHeight.setText(viewTag.mFileNode.mWidthHeight + "/");
        // The name must contain "NK_", or pathtemp[1] throws. For example, "/dir/NK_a.jpg" gives
        // "NK_a.jpg".
        String[] pathtemp = viewTag.mFileNode.mName.split("NK_");
        String fileName = "NK_" + pathtemp[1];
        ImageUtil.getCacheImgPath().concat(
                ImageUtil.md5(fileName));
        String imgurl = "http://" + MyApplication.DvrWifiGateway + hasHeaderIdList.get(position).getmFileNode().mName;
        // The placeholder icon is set first so a recycled cell does not keep its old picture while
        // Picasso loads. NO_CACHE makes Picasso skip its own cache and fetch again each time.
        viewTag.mThumbnail.setImageResource(R.mipmap.video_icon);
        Picasso.with(mContext).load(imgurl).resize(384, 216).networkPolicy(NetworkPolicy.NO_CACHE).into(viewTag.mThumbnail);
        LocalBitmap = null;
        return convertView;
    }

    /**
     * One task loads the thumbnail of one FileNode. It is registered in onPreExecute, then removed
     * from the list in onPostExecute.
     */
    public class DownloadthumbnailTask extends
            AsyncTask<FileNode, Integer, Bitmap> {
        FileNode thumbview;
        boolean downloadCancelFlag = false;

        @Override
        protected void onPreExecute() {
            PictureFragment.StickyGrid_thumbnailTaskList.add(this);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(FileNode... params) {
            // The node is kept so onPostExecute can find the matching image view by its name.
            thumbview = params[0];
            Bitmap bitmap = null;
            try {
                String path = params[0].mName;

                String[] pathtemp = params[0].mName.split("NK_");
                String fileName = "NK_" + pathtemp[1];
                String imagePath = ImageUtil.getCacheImgPath().concat(
                        ImageUtil.md5(fileName));
                // A thumbnail already cached locally is not downloaded again
                LocalBitmap = ImageUtil.getImageFromLocal(imagePath);
                // On a cache hit the method returns null, so onPostExecute only logs and sets no
                // image.
                if (LocalBitmap != null) {
                    LocalBitmap = null;
                    return bitmap;
                } else {
                    URL url;
                    // A path without "SD/" is appended to "/thumb" unchanged. Otherwise only the
                    // text after the last "SD" is used, so "/x/SD/NK_a.jpg" becomes
                    // "/thumb/NK_a.jpg".
                    if (path.indexOf("SD/") < 0) {
                        url = new URL("http://" + MyApplication.DvrWifiGateway
                                + "/thumb" + path);
                    } else {
                        url = new URL(("http://" + MyApplication.DvrWifiGateway
                                + "/thumb" + params[0].mName.substring(params[0].mName
                                .lastIndexOf("SD") + 2)));
                    }

                    Log.e("video Download pic Task", url + "");
                    InputStream input = new BufferedInputStream(
                            url.openStream(), 10 * 1024);

                    // Data is read in 1 KB chunks into a buffer that starts at 10 KB, and total
                    // counts the bytes received.
                    byte[] data_recv = new byte[1024];
                    ByteArrayOutputStream data_out = new ByteArrayOutputStream(10 * 1024);

                    int total = 0;
                    int count;
                    boolean HttpDownloading = true;

                    // The loop ends at end of stream, or after the chunk in which the cancel flag
                    // is seen.
                    while (HttpDownloading == true && (count = input.read(data_recv)) != -1) {
                        data_out.write(data_recv, 0, count);
                        total = total + count;
                        if (downloadCancelFlag == true) {
                            HttpDownloading = false;
                        }
                    }
                    input.close();
                    // Once the cancel flag is set, the partial data is dropped and nothing is
                    // cached.
                    if (downloadCancelFlag == true) {
                        return null;
                    }
                    bm = BitmapFactory.decodeByteArray(data_out.toByteArray(), 0, total);

                    try {
                        // Saving makes later tasks for the same file take the cache branch. A
                        // failed save is only printed, and the bitmap is still returned.
                        ImageUtil.saveImage(
                                imagePath,
                                ImageUtil.Bitmap2Bytes(bm));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return bm;
                }
            } catch (Exception e) {
                // Any failure, such as a network error or a name without "NK_", is logged and the
                // task yields null.
                Log.e("Error: ", "" + e.getMessage());
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // If the cell has scrolled away or now shows another file, no view matches and no
                // image is set. A mutable copy is shown, not the shared bitmap itself.
                ImageView imageView = (ImageView) mGridView.findViewWithTag(thumbview.mName);
                if (imageView != null) {
                    imageView.setImageBitmap(result.copy(result.getConfig(), true));
                }
                notifyDataSetChanged();
            } else {
                Log.d("getThumbnail", "getThumbnail = NULL");
            }
            PictureFragment.StickyGrid_thumbnailTaskList.remove(this);
            // When PhotoTabkeyNow is not 1, the finishing task cancels every other pending task.
            if (MyApplication.PhotoTabkeyNow != 1) {
                cancelAllTasks();
            }
            bm = null;
        }

        @Override
        protected void onCancelled(Bitmap result) {
            // The flag is set before the no-argument onCancelled runs.
            downloadCancelFlag = true;
            onCancelled();
        }
    }

    /**
     * Starts one task per index in the visible window, clipped to the list size. With first 10,
     * count 6 and 13 items, only indexes 10 to 12 get a task.
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            int bitmapCount = hasHeaderIdList.size();
            for (int i = firstVisibleItem; i < firstVisibleItem
                    + visibleItemCount; i++) {
                if (i < bitmapCount) {
                    new DownloadthumbnailTask()
                            .execute(hasHeaderIdList.get(i).getmFileNode());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent items that return the same id share one header.
        return hasHeaderIdList.get(position).getHeaderId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder mHeaderHolder;
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.gridview_header, parent,
                    false);
            mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.TV_GridView_Header);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }
        mHeaderHolder.mTextView.setText(hasHeaderIdList.get(position).getmDate());
        return convertView;
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
    }

    /**
     * Divides by 1024 until the value drops below 1024. For 3145728 bytes: divide once to get
     * 3072, divide again to get 3.0, and the text is "3.0M". Values of 1024 T or more set no text,
     * so the view keeps its old text.
     */
    public void setSize(double size, TextView textView) {
        if (size < 1024) {
            textView.setText(String.format("%.1f", size) + "B");
        }else {
            size = size / 1024;               //kb
            if (size < 1024) {
                textView.setText(String.format("%.1f",size / 1000) + "M");
            }else {
                size = size / 1024;               //M
                if (size < 1024) {
                    textView.setText(String.format("%.1f",size) + "M");
                } else {
                    size = size / 1024;            //G
                    if (size < 1024) {
                        textView.setText(String.format("%.1f",size) + "G");
                    } else {
                        size = size / 1024;        //T
                        if (size < 1024) {
                            textView.setText(String.format("%.1f",size) + "T");
                        }
                    }
                }
            }
        }
    }
}
