/*
 * Lists the app's recorded video files as a grid grouped by day and lets the user pick one to
 * share before moving on to the edit screen. Each onResume starts LocalFileListTask, which scans
 * the video directory off the UI thread through CreatFileNodeFiles. Back on the UI thread,
 * RefreshData turns the FileNodes into GridviewItems, gives items of the same day a shared header
 * id and sorts them newest first. A tap stores the chosen file's name and size string in
 * MyApplication fields and its grid position in shared preferences, and the Next button only
 * proceeds once that name is non-empty. The file and item lists are static, so every instance of
 * the activity shares them.
 */
package com.evsanex.neekindvr.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.adapter.StickyGridAdapterForVideoShare;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileBrowserModel;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ViewerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SelectVideoToShareActivity extends ActionBarActivity {
    private static final String TAG = "SelectVideoToShareActivity";
    private GridView mFileListView;
    private StickyGridAdapterForVideoShare mFileListAdapter;
    /**
     * Static, so the scanned files outlive a single activity instance; LocalFileListTask clears it
     * before each rescan and refills it with its result.
     */
    private static ArrayList<FileNode> mFileList = new ArrayList<FileNode>();
    private static List<FileNode> mSelectedFiles = new LinkedList<FileNode>();
    private LinearLayout titlebar_left_icon;
    private TextView titlebar_name;
    private TextView titlebar_right_tv;
    private CheckedTextView checkBox = null;
    private ImageView mImageView = null;


    /**
     * Intermediate GridviewItem list built from mFileList; generateHeaderId fills in its header
     * ids, and that same list object then becomes hasHeaderIdListGlobal.
     */
    private static java.util.List<GridviewItem> nonHeaderIdList = new ArrayList<GridviewItem>();
    /**
     * Public and static: the grid's click handler indexes it by grid position, and RefreshData
     * replaces it with a newly built, sorted list after each scan.
     */
    public static java.util.List<GridviewItem> hasHeaderIdListGlobal = new ArrayList<GridviewItem>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_video_to_share);
        MyApplication.addDestoryActivity(SelectVideoToShareActivity.this,"SelectVideoToShareActivity");

        // The title bar is set up first; initGridview builds the adapter over whatever
        // hasHeaderIdListGlobal holds at that moment.
        initView();
        initGridview();
    }

    private void initView() {
        titlebar_left_icon = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        titlebar_left_icon.setVisibility(View.VISIBLE);

        titlebar_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setText(getString(R.string.label_SelectVideoToShare));

        titlebar_right_tv = (TextView) findViewById(R.id.titlebar_right_tv);
        titlebar_right_tv.setVisibility(View.VISIBLE);
        titlebar_right_tv.setText(getString(R.string.label_Next));
        titlebar_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty FilePathForVideoShare means no item has been picked yet, so the user
                // gets the title text as a reminder instead of moving on; the grid's click handler
                // sets this value.
                if(MyApplication.FilePathForVideoShare.equals("")){
                    ToastUtil.showShort(SelectVideoToShareActivity.this,getString(R.string.label_SelectVideoToShare));
                }else {
                    Intent mIntent = new Intent(SelectVideoToShareActivity.this,SelectVideoToEditActivity.class);
                    startActivity(mIntent);
                }

            }
        });
    }

    private void initGridview(){
        // Stores 88888 under the 'VideoShowSelectePositionNow' key each time the grid is built;
        // the click handler later overwrites the key with the tapped position.
        SharedPreUtils.saveIntData(this, "VideoShowSelectePositionNow", 88888);

        mFileListView = (GridView) this.findViewById(R.id.Sticky_Gridview_show_video);
        mFileListAdapter = new StickyGridAdapterForVideoShare(this, hasHeaderIdListGlobal, mFileListView);
        mFileListView.setAdapter(mFileListAdapter);

        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes hasHeaderIdListGlobal directly, and items without a
                // FileNode ignore the tap.
                FileNode fileNode = hasHeaderIdListGlobal.get(position).getmFileNode();
                if (fileNode == null) return;
                else {

                    // The file data comes from the tapped view's ViewTag rather than from the list
                    // item; if the view has no tag, nothing is selected.
                    ViewTag viewTag = (ViewTag) view.getTag();
                    if (viewTag != null) {
                        // Saved through the application-wide recorderActivityGlobal context rather
                        // than through this activity.
                        SharedPreUtils.saveIntData(MyApplication.recorderActivityGlobal, "VideoShowSelectePositionNow", position);
                        MyApplication.FilePathForVideoShare = viewTag.mFileNode.mName;
                        Log.e("Select", MyApplication.FilePathForVideoShare);
                        MyApplication.videoWidthHeight = viewTag.mFileNode.mWidthHeight;
                        // Redraws the grid so the adapter can show the new selection.
                        mFileListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        mFileListAdapter.notifyDataSetChanged();
    }
    /**
     * Rescans the video directory in three steps: onPreExecute empties the lists on the UI thread,
     * doInBackground builds FileNodes off it, and onPostExecute stores them and rebuilds the grid
     * data.
     */
    private class LocalFileListTask extends AsyncTask<Integer, Integer, ArrayList<FileNode>> {
        @Override
        protected void onPreExecute() {
            mFileList.clear();
            mSelectedFiles.clear();
            mFileListAdapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<FileNode> doInBackground(Integer... params) {
            ArrayList<FileNode> LocalFileList = new ArrayList<FileNode>();
            File directory = ViewerUtils.getAppDirVID();

            File[] files = directory.listFiles();
            LocalFileList.addAll(CreatFileNodeFiles(files));
            return LocalFileList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileNode> result) {
            mFileList.addAll(result);
            // RefreshData must run after mFileList has been filled, because it converts that list
            // into the grid's items.
            RefreshData();
            mFileListAdapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the thread pool executor on every resume, so each return to this screen rescans
        // the directory.
        new LocalFileListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Builds a FileNode for each directory entry whose name contains 'NK_' and not the uppercase
     * '.JPG'. Each node gets the size, read/write flags, a timestamp parsed from the name, and a
     * duration and dimensions taken from the companion text file or from the media itself. Entries
     * whose extension is not jpg, jpeg, avi, mp4, mov or 3gp (in any case) are skipped, as are
     * entries whose FileNode constructor throws.
     */
    public static ArrayList<FileNode> CreatFileNodeFiles(File[] files) {

        ArrayList<FileNode> fileListHere = new ArrayList<FileNode>();

        // A single retriever is reused for every file and released once, after the loop.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        for (File file : files) {
            // Names containing the uppercase '.JPG' are excluded here, so the jpeg branch below
            // only sees other casings such as '.jpg' or '.jpeg'.
            if (file.getName().contains("NK_") && !file.getName().contains(".JPG")) {
                String WidthHeight = null;
                String RecorderTime = null;
                String name = file.getName();
                String ext = name.substring(name.lastIndexOf(".") + 1);
                // The attribute string is 'rw', 'r', 'w' or empty, depending on the current read
                // and write permissions.
                String attr = (file.canRead() ? "r" : "") + (file.canWrite() ? "w" : "");

                long size = file.length();
                // The timestamp is the part after the first 'NK_' with the marker letters and
                // underscores stripped. Only its first fourteen characters are kept, reformatted
                // as yyyy-MM-dd HH:mm:ss. For 'NK_D12345678_901234.MP4' the stripping leaves
                // '12345678901234.M4', and the result is '1234-56-78 90:12:34'. If fewer than
                // fourteen characters remain, substring throws StringIndexOutOfBoundsException.
                String time = name.split("NK_")[1];
                time = time.replaceAll("D", "");
                time = time.replaceAll("P", "");
                time = time.replaceAll("S", "");
                time = time.replaceAll("H", "");
                time = time.replaceAll("A", "");
                time = time.replaceAll("R", "");
                time = time.replaceAll("E", "");
                time = time.replaceAll("_", "");
                time = time.replaceAll(".JPG", "");
                time = time.replaceAll(".MP4", "");
                time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);

                // Drops the extension so the companion '<name>.txt' can be read from the
                // file-message directory; its '#'-separated fields feed the branches below.
                String fileName = name.substring(0, name.lastIndexOf(".")); // 获得不带后缀的
                String fileData = GetFileMsg(fileName + ".txt");

                FileNode.Format format = FileNode.Format.all;

                if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg")) {
                    format = FileNode.Format.jpeg;
                    // GetFileMsg's fallback text contains '88:88:88', so this branch detects a
                    // missing companion file and reads the image's own size instead.
                    // inJustDecodeBounds fills outWidth and outHeight without decoding any pixels.
                    if (fileData.contains("88:88:88")) {
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                            int width = opts.outWidth;
                            int height = opts.outHeight;
                            int[] xTestWidthHeight = new int[]{width, height};
                            WidthHeight = xTestWidthHeight[0] + "x" + xTestWidthHeight[1];
                            Log.e("SelectVideoToShare", "拿不到 --- " + xTestWidthHeight[0] + " x " + xTestWidthHeight[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Photo data keeps the size in its second '#' field, so 'time#2560x1920'
                        // gives '2560x1920'.
                        WidthHeight = fileData.split("#")[1];
                        Log.e("SelectVideoToShare", "拿得到 --- " + WidthHeight);
                    }
                } else if (ext.equalsIgnoreCase("avi")) {
                    format = FileNode.Format.avi;
                    // AVI data, like the MOV and 3GP branch below, keeps the recording time in
                    // field 1 and the size in field 2, so 'time#60#1920x1080' gives '60' and
                    // '1920x1080'.
                    RecorderTime = fileData.split("#")[1];
                    WidthHeight = fileData.split("#")[2];

                } else if (ext.equalsIgnoreCase("mp4")) {
                    format = FileNode.Format.mp4;
                    // Names containing 'NK_P' keep a null duration and size; every other MP4 reads
                    // both from the file itself.
                    if (!name.contains("NK_P")) {// 不是照片

                        fileData.split("#");
                        try {
                            mmr.setDataSource(file.getAbsolutePath());
                            String str = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                            // The duration metadata is in milliseconds, so 12345 becomes 12.3
                            // seconds through '%.1f'. Any failure here is logged and leaves the
                            // values that are still unset as null.
                            float m = Integer.valueOf(str) / 1000f;
                            RecorderTime = String.format("%.1f", m);

                            WidthHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            Log.d("SelectVideoToShare", "视频长度:" + RecorderTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("3gp")) {
                    format = FileNode.Format.mov;
                    RecorderTime = fileData.split("#")[1];
                    WidthHeight = fileData.split("#")[2];
                }

                // Any other extension leaves the format at 'all', and such files are left out.
                if (format == FileNode.Format.all) {
                    continue;
                }

                try {
                    FileNode fileNode = new FileNode(file.getPath(), format, size, attr, time, WidthHeight, RecorderTime);
                    fileListHere.add(fileNode);
                } catch (FileBrowserModel.ModelException e) {
                    e.printStackTrace();
                }

            }
        }
        try {
            // The release call is wrapped so that a failure there cannot stop the list from being
            // returned.
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileListHere;

    }

    /**
     * Reads up to 125 bytes of '<fileName>' from the file-message directory as a '#'-separated
     * metadata string. If the file is missing, empty or unreadable, it returns a fixed fallback
     * instead: a two-field photo form for names containing 'NK_P', otherwise a three-field video
     * form. Both fallback forms contain '88:88:88', which CreatFileNodeFiles checks for, and the
     * result is never null.
     */
    private static String GetFileMsg(String fileName) {

        String mData = null;
        File file = ViewerUtils.getAppDirFileMsg();
        try {
            File check = new File(file.getPath() + "/" + fileName);
            if (check.exists()) {
                FileInputStream Input = new FileInputStream(file.getPath() + "/" + fileName);
                try {
                    byte[] buffer = new byte[125];
                    int len = Input.read(buffer);
                    // For an empty file, read returns -1 and this constructor throws; the catch
                    // logs it, and the null check below supplies the fallback.
                    mData = new String(buffer, 0, len);
                } finally {
                    Input.close();
                }
            } else {
                if (fileName.contains("NK_P")) {
                    mData = "2015-08-88 88:88:88#2560x1920";
                } else {
                    mData = "2015-08-88 88:88:88#60#1920x1080";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mData == null) {
            mData = fileName.contains("NK_P") ? "2015-08-88 88:88:88#2560x1920" : "2015-08-88 88:88:88#60#1920x1080";
        }
        return mData;
    }
    /**
     * Rebuilds the grid data from mFileList by converting the files to items, assigning day header
     * ids and then sorting newest first.
     */
    private void RefreshData(){
        nonHeaderIdList = FileNode_To_nonHeaderIdList(mFileList);
        hasHeaderIdListGlobal = generateHeaderId(nonHeaderIdList);
        // Sorting after the header ids are set still keeps each day's items together, because the
        // sort key begins with the date.
        Collections.sort(hasHeaderIdListGlobal, new YMDComparator());

    }
    /**
     * Gives each item the header id of its date, numbering the dates 1, 2, 3 in the order they
     * first appear; for dates A, B, A the ids are 1, 2, 1. The items are changed in place, and the
     * same list is returned.
     */
    private java.util.List<GridviewItem> generateHeaderId(java.util.List<GridviewItem> nonHeaderIdList) {
        // 此处开始，生成带有HeaderId的数据对象list。并为里面每条数据生成适宜的HeaderId
        java.util.List<GridviewItem> hasHeaderIdList;
        Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
        int mHeaderId = 1;
        ListIterator<GridviewItem> it = nonHeaderIdList.listIterator();
        while (it.hasNext()) {
            GridviewItem mGridItem = it.next();
            String ymd = mGridItem.getmDate();
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItem.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId++;
            } else {
                mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
            }
        }
        hasHeaderIdList = nonHeaderIdList;
        // 到此为止，生成带有HeaderId的数据对象list。并为里面每条数据生成适宜的HeaderId
        return hasHeaderIdList;
    }

    // 此处，由FileNode的列表生成一个GridviewItem的列表list，供之后使用
    public static List<GridviewItem> FileNode_To_nonHeaderIdList(List<FileNode> xFileNodeList) {
        // Each item is created with a null node and a placeholder date, and both are overwritten
        // at once by the real FileNode and the first ten characters of its mTime, which is the
        // yyyy-MM-dd part.
        List<GridviewItem> noHeaderIdList = new ArrayList<GridviewItem>();

        String s = "2016-88-99";
        FileNode mFileNode = null;
        int index = 0;
        if (xFileNodeList.size() != 0) {
            for (FileNode xFileNode : xFileNodeList) {
                GridviewItem gridviewItem = new GridviewItem(mFileNode, s);
                noHeaderIdList.add(gridviewItem);
                noHeaderIdList.get(index).setmFileNode(xFileNode);
                noHeaderIdList.get(index).setmDate(xFileNode.mTime.substring(0, 10));
                index++;
            }

        }

        return noHeaderIdList;
    }

    // 此处开始，用于排序，以使显示在Gridview上的数据按照日期排序。
    public class YMDComparator implements Comparator<GridviewItem> {
        /**
         * Compares its two arguments for order.
         *
         * @param o1
         * @param o2
         * @return Returns a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
         */
        @Override
        public int compare(GridviewItem o1, GridviewItem o2) {

            // mTime has the form 'yyyy-MM-dd HH:mm:ss', so string order matches time order, and
            // comparing o2 with o1 puts the newest first.
            return o2.getmFileNode().mTime.compareTo(o1.getmFileNode().mTime);
        }
    }
    // 此处结束，用于排序，以使显示在Gridview上的数据按照日期排序。

}
