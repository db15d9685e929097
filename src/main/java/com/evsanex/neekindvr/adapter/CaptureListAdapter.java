/*
 * Grid adapter that shows file nodes with a cached thumbnail, a file name and a selection mark
 * whose state comes from SharedPreUtils flags. A scroll listener on the grid starts one
 * DownloadthumbnailTask per visible position when scrolling goes idle, and cancels all tasks while
 * the grid moves. Tasks register in the static CaptureFragment.thumbnailTaskList, which
 * cancelAllTasks empties. Each task fetches a thumbnail over HTTP from
 * MyApplication.DvrWifiGateway and writes it to the image cache under an md5 key. It then finds
 * the grid cell tagged with the file's name and sets the image there.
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
import com.evsanex.neekindvr.fragment.CaptureFragment;
import com.evsanex.neekindvr.utils.ImageUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class CaptureListAdapter extends BaseAdapter{
	
    /**
     * May be null, in which case getCount reports 0; getView indexes it without a null check.
     */
    private ArrayList<FileNode> mFileList;
    private Context mContext;
    private LayoutInflater mInflater;
    private GridView mGridView;
    /**
     * While true, every onScroll call with visible rows starts downloads, so thumbnails load
     * before the user ever scrolls.
     */
    private boolean isFirstEnter = true;
    /**
     * The latest visible window from onScroll, used when the scroll state returns to idle.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * bm is written by each task's doInBackground; the LocalBitmap field is shadowed by locals of
     * the same name in getView and the task.
     */
    private Bitmap bm,LocalBitmap;
	private ImageView mImageViewGlobal;

    
    public CaptureListAdapter(ArrayList<FileNode> fileList, Context context,GridView gridview) {
        this.mFileList = fileList;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mGridView = gridview;   
        this.mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {         
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        // Idle loads the window captured by the last onScroll; flinging or
                        // touch-scrolling cancels pending downloads so rows that only pass by
                        // queue no requests.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
                        } else {
                            cancelAllTasks();
                        }
                        // Rebinding after every state change rereads the cache, so thumbnails
                        // saved while scrolling show up.
                        CaptureListAdapter.this.notifyDataSetChanged();
                    }
                    
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                        mFirstVisibleItem = firstVisibleItem;
                        mVisibleItemCount = visibleItemCount;
                        // Requiring visibleItemCount > 0 skips the calls made before the grid has
                        // laid out any rows.
                        if (isFirstEnter && visibleItemCount > 0) {
                            loadBitmaps(firstVisibleItem, visibleItemCount);
                        }
                    }
            });
    }
    
    
	@Override
    public int getCount() {
        return this.mFileList == null ? 0 : this.mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return (this.mFileList == null) ? null : this.mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewTag viewTag;
        
		// A new row gets its ViewTag built and its image view tagged with the node's name;
		// recycled rows reuse the tag read back below.
		if (convertView == null) { 
            convertView = this.mInflater.inflate(R.layout.picture_gridview_layout_sos, null);
            viewTag = new ViewTag(
                    (RoundedImageView)convertView.findViewById(R.id.picture_gradview_image),
                    (TextView)convertView.findViewById(R.id.picture_gradview_type),
                    this.mFileList.get(position),
                    (CheckedTextView)convertView.findViewById(R.id.picture_gridview_checkBox),
                    (ImageView)convertView.findViewById(R.id.picture_gradview_mark));
           convertView.setTag(viewTag);

            RoundedImageView photo = (RoundedImageView) convertView.findViewById(R.id.picture_gradview_image);
            photo.setTag(viewTag.mFileNode.mName);
		 }
	            viewTag = (ViewTag)convertView.getTag(); 
		 {
	            // A "CaptureSelecteAll" value of "1" checks every row; otherwise a row is checked
	            // only when its node's mSelected is true.
	            String selecteAllFlag = SharedPreUtils.getStringData(mContext, "CaptureSelecteAll", "");
				CheckedTextView checkBox = (CheckedTextView) convertView
				.findViewById(R.id.picture_gridview_checkBox);
				ImageView mImageView = (ImageView) convertView
				.findViewById(R.id.picture_gridview_imageSelect);
				mImageView.setVisibility(View.VISIBLE);
				if (selecteAllFlag.equals("1")) {							
					checkBox.setChecked(true);
					mImageView.setImageResource(R.mipmap.photos_state_yes);
				}else{
					checkBox.setChecked(false);
					mImageView.setImageResource(R.mipmap.selecte);
					if(viewTag.mFileNode.mSelected)
					{
						checkBox.setChecked(true);
						mImageView.setImageResource(R.mipmap.photos_state_yes);
					}
				}
	            // A "CaptureSelecteCancel" value of "0" hides the selection image, but the
	            // checkbox state above is still set.
	            String selecteCancelFlag = SharedPreUtils.getStringData(mContext, "CaptureSelecteCancel", "");
	            if (selecteCancelFlag.equals("0")) {
	            	mImageView.setVisibility(View.GONE);
				}
	            //列表在滑动的时候保持之前选中的状态
				int selecteNowPosition = SharedPreUtils.getIntData(mContext,
						"CaptureSelectePositionNow", 88888);
				// The row at the stored "CaptureSelectePositionNow" position is forced to checked,
				// overriding the flags above.
				if (selecteNowPosition == position) {
					checkBox.setChecked(true);
					mImageView.setImageResource(R.mipmap.photos_state_yes);
				}
	            // A recycled row's earlier task is cancelled and dropped from the shared list
	            // before the row is rebound to another file.
	            if (viewTag.mThumbnailTask != null) {
	                viewTag.mThumbnailTask.cancel(false);
	                CaptureFragment.thumbnailTaskList.remove(viewTag.mThumbnailTask);
	                viewTag.mThumbnailTask = null;
	            }
	        }
        
        viewTag.mMark.setVisibility(View.GONE);
        
        // The node is reassigned because a recycled ViewTag still holds the node it was built
        // with; retagging the thumbnail lets onPostExecute find the row now showing this file.
        viewTag.mFileNode = this.mFileList.get(position);
        viewTag.mThumbnail.setTag(viewTag.mFileNode.mName);
        // Shows the text after the last "/", e.g. "/SD/Photo/NK_0001.JPG" gives "NK_0001.JPG".
        String filename = viewTag.mFileNode.mName.substring(viewTag.mFileNode.mName.lastIndexOf("/")+1);  
        viewTag.mFilename.setText(filename);
        
        // 拼接截取的图片路径
		String[] pathtemp = viewTag.mFileNode.mName.split("NK_");
		// The cache key is the md5 of "NK_" plus the text after the first "NK_":
		// "/SD/Photo/NK_0001.JPG" splits into "/SD/Photo/" and "0001.JPG", giving
		// md5("NK_0001.JPG"); a name without "NK_" makes pathtemp[1] throw.
		String fileName = "NK_" + pathtemp[1];
		String imagePath = ImageUtil.getCacheImgPath().concat(
				ImageUtil.md5(fileName));
		//设置缓存的图片
        Bitmap LocalBitmap = ImageUtil.getImageFromLocal(imagePath);
        // Until a download has cached this file, the row shows the video_icon placeholder.
        if(LocalBitmap != null)
        {
        	viewTag.mThumbnail.setImageBitmap(LocalBitmap);
        }
        else
        {
        	viewTag.mThumbnail.setImageResource(R.mipmap.video_icon);
        }
        
        return convertView;
    }
	/**
	 * 开始异步下载缩略图  
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 */
      private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
            try {
                // Starts a task for every visible position, cached or not; an index past the list
                // end throws, the catch ends the loop, and tasks already started keep running.
                for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                    DownloadthumbnailTask thumbnailTask = new DownloadthumbnailTask();
                    thumbnailTask.execute(this.mFileList.get(i));               
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

	/**
	 * 清除正在下载的异步图片任务
	 */
	public void cancelAllTasks() {
		// cancel(false) does not interrupt a running download, but onPostExecute is not run for a
		// cancelled task.
		for (DownloadthumbnailTask thumbnailTask : CaptureFragment.thumbnailTaskList) {
			thumbnailTask.cancel(false);
		}
		CaptureFragment.thumbnailTaskList.clear();
	}
   
	public class DownloadthumbnailTask extends AsyncTask<FileNode, Integer, Bitmap> {

        private FileNode thumbview;
        
        @Override
        protected void onPreExecute() {
   
            // Registering on the UI thread before the background work starts means cancelAllTasks
            // can reach this task.
            CaptureFragment.thumbnailTaskList.add(this);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(FileNode... params) {
        	
		// Kept so onPostExecute can find the grid cell tagged with this node's name.
		thumbview = params[0];
		try 
		{
			String path = params[0].mName;
			// 拼接截取的图片路径
			String[] pathtemp = params[0].mName.split("NK_");
			String fileName = "NK_"+pathtemp[1];
			String imagePath = ImageUtil.getCacheImgPath().concat(
					ImageUtil.md5(fileName));
			//已缓存则不再下载
            Bitmap LocalBitmap = ImageUtil.getImageFromLocal(imagePath);
			// Already cached: returning null makes onPostExecute only log and unregister the task.
			if (LocalBitmap != null) {
				return null;
			}
			URL url = null;
			// Names without "SD/" are appended as they are; otherwise only the part after the last
			// "SD" is used, so "/SD/Photo/NK_0001.JPG" requests "/thumb/Photo/NK_0001.JPG".
			if (path.indexOf("SD/") < 0) {
				url = new URL("http://"+MyApplication.DvrWifiGateway +"/thumb"+ path);
						
			} else  {
				url = new URL("http://"+MyApplication.DvrWifiGateway+"/thumb"  
						+ params[0].mName.substring(params[0].mName.lastIndexOf("SD") + 2));
			}
			Log.e("Cap Download pic Task", ""+url);
			// 根据url下载图片
			InputStream input = new BufferedInputStream(url.openStream(), 10240);

			// The whole response is read into memory in 1024-byte chunks, and total_len counts the
			// bytes that are decoded below.
			byte[] data_recv = new byte[1024]; // 读取到的数据
			ByteArrayOutputStream data_out = new ByteArrayOutputStream(10240); // 保存图片数据
			int length = 0; //读取的长度
			int total_len = 0; //总长度
			try {
				while (( length = input.read(data_recv) ) != -1) {
					data_out.write(data_recv, 0, length);
					total_len += length;
				}
			} finally {
				// Closing in finally releases the stream even when a read throws.
				input.close();
			}
			bm = BitmapFactory.decodeByteArray(data_out.toByteArray(), 0, total_len);
				
			// 缓存网络图片
			try {
				// A failed save is only logged; the decoded bitmap is still returned and shown,
				// and a later bind finds no cache entry and shows the placeholder.
				ImageUtil.saveImage(imagePath, ImageUtil.Bitmap2Bytes(bm));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bm;
		
		} catch (Exception e) {
			// Any other failure (bad URL, network error, a name without "NK_") is logged, and the
			// task yields null.
			Log.e("Error: ", "" + e.getMessage());
		}
		return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			
			 super.onPostExecute(result);
	            if(result != null)
	            {      
	                // If the cell has been rebound to another file, no view carries this tag and
	                // the image is not set; the rebinding below then reads it from the cache.
	                ImageView imageView = (ImageView) mGridView.findViewWithTag(thumbview.mName);
	                if (imageView != null) {
	                    // A mutable copy of the bitmap is set, not the returned object itself.
	                    imageView.setImageBitmap(result.copy(result.getConfig(),true));       
	                }
	        		CaptureListAdapter.this.notifyDataSetChanged();
	            }
	            else
	            {
	                Log.d("getThumbnail", "getThumbnail = NULL");
	            }
	            CaptureFragment.thumbnailTaskList.remove(this);
				// Any PhotoTabkeyNow value other than 2 cancels every remaining download once this
				// one finishes.
				if (MyApplication.PhotoTabkeyNow != 2) {
					cancelAllTasks();
				}
		}

		@Override
        protected void onCancelled(Bitmap result) {
	
			// A cancelled task is not removed from the shared list here; it stays there until
			// cancelAllTasks clears the list or getView removes it.
			onCancelled();
		}
	}
}
