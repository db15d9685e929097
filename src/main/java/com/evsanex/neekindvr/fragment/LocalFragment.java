/*
 * Builds and shows a grid of locally stored MP4 videos or JPG pictures, grouped under day headers,
 * and lets the user open items or multi-select and delete them. onResume runs LocalFileListTask,
 * which scans the folder chosen by workMode; CreatFileNodeFiles then turns each matching file into
 * a FileNode, taking its time from the file name and its size and duration from the file, its
 * metadata or a companion info text file. onPostExecute filters the nodes into mFileList, and
 * RefreshData derives hasHeaderIdListGlobal, which the adapter shows newest first. A long press
 * enters select mode with a bottom bar, and confirmed deletion runs delRunnable, which removes
 * each selected file with its thumbnail and info file. The views, lists and select flag are static
 * and shared, so static helpers such as resetChooseUI and onKeyDown need initView to have run
 * first, and the selection state is also mirrored in SharedPreUtils keys.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.MainActivityIJK;
import com.evsanex.neekindvr.activity.PictureViewLocal;
import com.evsanex.neekindvr.adapter.StickyGridAdapterForLocal;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.VideoPlayerActivity;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileBrowserModel;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ViewerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Fragment holding the local media grid; its instance fields cover the work mode, the loading
 * indicator and the grid view, while list data and bottom-bar views live in static fields.
 */
public class LocalFragment extends BaseFragment {
    // UI Objects
    public static List<GridviewItem> hasHeaderIdListGlobal = new ArrayList();
    /**
     * Bottom action bar (select all, selected count, delete), visible only in select mode;
     * setLayoutParams moves its bottom margin along with it.
     */
    private static RelativeLayout RL_LocalFragment_bottom;
    /**
     * Empty-state panel, shown in place of the grid whenever mFileList is empty.
     */
    private static RelativeLayout RL_no_photos_videos;
    private static TextView TV_Local_del;
    private static TextView TV_Local_haveChoosed;
    private static TextView TV_Local_select_text;
    private static TextView TV_no_photos_videos_text;
    /**
     * Files currently ticked for deletion. Every entry also has mSelected set on its FileNode, and
     * delRunnable drains this list from the head.
     */
    private static List<FileNode> mSelectedFiles = new LinkedList();
    /**
     * True while the grid is in select mode, where a tap toggles a tick instead of opening the
     * file.
     */
    private static boolean selectLocalFlag = false;
    private String TAG = "LocalFragment";
    private CheckedTextView checkBox = null;
    /**
     * Main-thread handler used to run delRunnable a short delay after the confirm dialog closes.
     */
    Handler delHandler = new Handler();
    /**
     * Deletes every selected file. Each pass works on the head of mSelectedFiles and then removes
     * it, so the count is read once up front and index 0 is always the next file.
     */
    Runnable delRunnable = new Runnable() {
        public void run() {
            File fileBitMap;
            // Captured before the loop because mSelectedFiles shrinks by one on each pass.
            int selectedItemCount = LocalFragment.mSelectedFiles.size();
            for (int i = 0; i < selectedItemCount; i++) {
                if (((FileNode) LocalFragment.mSelectedFiles.get(0)).mName.contains("NK_D")) {
                    ViewerUtils.getAppDirDVR();
                } else if (((FileNode) LocalFragment.mSelectedFiles.get(0)).mName.contains("NK_S")) {
                    ViewerUtils.getAppDirSOS();
                } else {
                    ViewerUtils.getAppDirPIC();
                }
                // Bare file name after the last '/', used to derive the thumbnail and info-file
                // names; for example "/x/NK_D1.MP4" gives "NK_D1.MP4".
                String delFileName = ((FileNode) LocalFragment.mSelectedFiles.get(0)).mName.substring(((FileNode) LocalFragment.mSelectedFiles.get(0)).mName.lastIndexOf("/") + 1);
                File file = new File(((FileNode) LocalFragment.mSelectedFiles.get(0)).mName);
                Log.d(LocalFragment.this.TAG, "要删除的文件名：" + delFileName);
                // The media file is deleted only if it still exists, so a file already gone does
                // not stop its thumbnail and info file from being cleaned up.
                if (file.exists()) {
                    file.delete();
                }
                // Thumbnails live in EvsanexDVR/VIDEO and are named after the media file plus
                // ".png". For "NK_SHARE" files the thumbnail name is the file name with "NK_SHARE"
                // replaced by "SHARE", and no ".png" is added.
                String bitmapName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EvsanexDVR/VIDEO" + File.separator + delFileName + ".png";
                if (delFileName.contains("NK_SHARE")) {
                    fileBitMap = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EvsanexDVR/VIDEO" + File.separator + delFileName.replace("NK_SHARE", "SHARE"));
                } else {
                    fileBitMap = new File(bitmapName);
                }
                Log.d(LocalFragment.this.TAG, "要删除的缩略图：" + fileBitMap.getAbsolutePath());
                if (fileBitMap.exists())
                {
                    fileBitMap.delete();
                }
                // Drops the node from the backing list so the RefreshData call after the loop
                // rebuilds the grid without it.
                LocalFragment.mFileList.remove(LocalFragment.mSelectedFiles.get(0));
                //删除显示列表项
                LocalFragment.mSelectedFiles.remove(0);
                //删除备份列表项
                String[] mFileMessage=delFileName.split("\\.");
                // The info file is named by the text before the first '.', so "NK_D1.MP4" maps to
                // "NK_D1.txt" in the info folder.
                File file1=ViewerUtils.getAppDirFileMsg();
                File file2=new File(file1,mFileMessage[0]+".txt");
                if (file2.exists()) file2.delete();//删除文件
            }
            // Rebuilds the grid lists from the trimmed mFileList, then leaves select mode and
            // clears the stored select flags.
            LocalFragment.this.RefreshData();
            LocalFragment.RL_LocalFragment_bottom.setVisibility(View.GONE);
            LocalFragment.setLayoutParams(0);
            LocalFragment.mFileListAdapter.notifyDataSetChanged();
            ToastUtil.showShort(MyApplication.recorderActivityGlobal,MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_del_all_done));
            SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "LocalSelecteAll", "0");
            SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "LocalSelecteCancel", "0");
            LocalFragment.selectLocalFlag = false;
            LocalFragment.resetChooseUI();
        }
    };
    private GridView mFileListView;
    /**
     * Layout params of the bottom bar, cached by setLayoutParams; the cast there requires the
     * bar's parent to be a LinearLayout.
     */
    private static LinearLayout.LayoutParams LL_VideoFragment_bottom_params = null;
    private ImageView mImageView = null;
    /**
     * 当前布局的内容为图片或者或视频
     */
    private String workMode = "video";

    /**
     * "video" makes the list task scan the video folder and keep MP4 files; any other value, null
     * included, scans the picture folder and keeps JPG files. The value takes effect on the next
     * onResume.
     */
    public void setWorkMode(String workMode) {
        Log.i(TAG, "setWorkMode: " + workMode);
        this.workMode = workMode;
    }

    private Context mContext;
    private View view;
    private static StickyGridAdapterForLocal mFileListAdapter;

    public static Set<StickyGridAdapterForLocal.DownloadthumbnailTask> StickyGrid_thumbnailTaskList = new HashSet();
    /**
     * Nodes that passed the work-mode filter. It is cleared and refilled only in the task's
     * main-thread callbacks, and delRunnable removes deleted entries.
     */
    private static ArrayList<FileNode> mFileList = new ArrayList();
    /**
     * Intermediate grid items built from mFileList before header ids are assigned.
     */
    private static List<GridviewItem> nonHeaderIdList = new ArrayList();


    /**
     * Handler and task used by onKeyDown to reset the select UI shortly after a back press.
     */
    private static Handler onkeydownHandler = new Handler();
    private static Runnable onkeydownRun = new Runnable() {
        public void run() {
            LocalFragment.resetChooseUI();
        }
    };


    /**
     * Whether a file scan is in progress; setWaitingState changes the indicator only when this
     * flips.
     */
    private boolean mWaitingState = false;
    /**
     * Whether the fragment is resumed. A scan state change shows or hides the indicator only while
     * this is true.
     */
    private boolean mWaitingVisible = false;
    /**
     * Self reference used inside the anonymous listeners to reach the parent fragment.
     */
    private LocalFragment mFragment;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mContext = getActivity();
        this.mFragment = this;
    }

    /**
     * Inflates the shared layout and resets both stored select flags to "0" before initView wires
     * the views, so the adapter starts with no selection.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_download, viewGroup, false);
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "LocalSelecteAll", "0");
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "LocalSelecteCancel", "0");
        initView();
        return this.view;
    }

    /**
     * Sets the bottom bar's bottom margin: 0 when the bar is hidden,
     * MyApplication.MainActivityBottonHeigh when it is shown.
     */
    public static void setLayoutParams(int bottomMarginHeigh) {
        LL_VideoFragment_bottom_params = (LinearLayout.LayoutParams) RL_LocalFragment_bottom.getLayoutParams();
        LL_VideoFragment_bottom_params.bottomMargin = bottomMarginHeigh;
        RL_LocalFragment_bottom.setLayoutParams(LL_VideoFragment_bottom_params);
    }

    /**
     * Binds the static views, hides the bottom bar, creates the adapter over hasHeaderIdListGlobal
     * and installs the click, long-click and button listeners. It has to run before any static
     * helper that touches these views.
     */
    public void initView() {
        RL_no_photos_videos = (RelativeLayout) this.view.findViewById(R.id.RL_no_photos_videos);
        TV_no_photos_videos_text = (TextView) this.view.findViewById(R.id.TV_no_photos_videos_text);
        RL_LocalFragment_bottom = (RelativeLayout) this.view.findViewById(R.id.RL_LocalFragment_bottom);
        RL_LocalFragment_bottom.setVisibility(View.GONE);
        setLayoutParams(0);
        TV_Local_select_text = (TextView) this.view.findViewById(R.id.TV_Local_select_text);
        TV_Local_haveChoosed = (TextView) this.view.findViewById(R.id.TV_Local_haveChoosed);
        TV_Local_del = (TextView) this.view.findViewById(R.id.IV_Local_del);
        TV_Local_del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LocalFragment.this.AlertDialogConfirmToDel(MyApplication.recorderActivityGlobal);
            }
        });
        // Select-all toggle. The button's current text picks the branch: if it reads "cancel",
        // every tick is cleared; otherwise every item is ticked and added to mSelectedFiles.
        TV_Local_select_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Overwrites the stored position with a fixed value, replacing the position saved
                // by a long press.
                SharedPreUtils.saveIntData(MyApplication.recorderActivityGlobal, "LocalSelectePositionNow", 88888);
                LocalFragment.mSelectedFiles.clear();
                if (LocalFragment.TV_Local_select_text.getText().toString().equals(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel))) {
                    SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "LocalSelecteAll", "0");
                    LocalFragment.TV_Local_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
                    LocalFragment.TV_Local_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(0)");
                    // Loops over mFileList's size but indexes hasHeaderIdListGlobal, so both lists
                    // must have the same length, which RefreshData ensures.
                    int localFileListSize = LocalFragment.mFileList.size();
                    for (int i = 0; i < localFileListSize; i++) {
                        LocalFragment.hasHeaderIdListGlobal.get(i).getmFileNode().mSelected = false;
                    }
                    LocalFragment.mSelectedFiles.clear();
                } else {
                    SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "LocalSelecteAll", "1");
                    LocalFragment.TV_Local_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
                    LocalFragment.TV_Local_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + LocalFragment.mFileList.size() + ")");
                    // Select all: the count label shows the full list size, and each item's node
                    // is both flagged and added to the selection.
                    int localFileListSize = LocalFragment.mFileList.size();
                    for (int i = 0; i < localFileListSize; i++) {
                        LocalFragment.hasHeaderIdListGlobal.get(i).getmFileNode().mSelected = true;
                        LocalFragment.mSelectedFiles.add(LocalFragment.hasHeaderIdListGlobal.get(i).getmFileNode());
                    }
                }
                // Redraws the grid and keeps the bottom bar raised above the main activity's
                // bottom area.
                LocalFragment.mFileListAdapter.notifyDataSetChanged();
                LocalFragment.RL_LocalFragment_bottom.setVisibility(View.VISIBLE);
                LocalFragment.setLayoutParams(MyApplication.MainActivityBottonHeigh);
            }
        });
        this.mFileListView = (GridView) this.view.findViewById(R.id.download_gridview);
        // The adapter uses the app-wide activity when one is registered and falls back to this
        // fragment's context otherwise.
        if (MyApplication.recorderActivityGlobal == null) {
            mFileListAdapter = new StickyGridAdapterForLocal(this.mContext, hasHeaderIdListGlobal, this.mFileListView);
        } else {
            mFileListAdapter = new StickyGridAdapterForLocal(MyApplication.recorderActivityGlobal, hasHeaderIdListGlobal, this.mFileListView);
        }
        Log.e("copycat","hasHeaderIdListGlobal size:"+hasHeaderIdListGlobal.size());
        this.mFileListView.setAdapter(mFileListAdapter);
        // In select mode a tap toggles the tapped cell's tick; otherwise it opens the file with a
        // viewer chosen by its format.
        this.mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes hasHeaderIdListGlobal, so it has to match the adapter's
                // current data.
                FileNode file = hasHeaderIdListGlobal.get(position).getmFileNode();
                if (file != null) {
                    ViewTag tag = (ViewTag) view.getTag();
                    if (tag != null) {
                        FileNode file2 = tag.mFileNode;
                        // The checkbox in the tapped cell is the source of truth: its new state is
                        // copied into the node's mSelected and decides whether the node joins or
                        // leaves mSelectedFiles.
                        if (LocalFragment.selectLocalFlag) {
                            LocalFragment.this.checkBox = (CheckedTextView) view.findViewById(R.id.picture_gridview_checkBox);
                            LocalFragment.this.mImageView = (ImageView) view.findViewById(R.id.picture_gridview_imageSelect);
                            LocalFragment.this.checkBox.setChecked(!LocalFragment.this.checkBox.isChecked());
                            file2.mSelected = LocalFragment.this.checkBox.isChecked();
                            LocalFragment.this.mImageView.setVisibility(View.VISIBLE);
                            if (file2.mSelected) {
                                LocalFragment.mSelectedFiles.add(file2);
                                LocalFragment.this.mImageView.setImageResource(R.mipmap.photos_state_yes);
                            } else {
                                LocalFragment.mSelectedFiles.remove(file2);
                                LocalFragment.this.mImageView.setImageResource(R.mipmap.selecte);
                            }
                            LocalFragment.this.ShowSelectText();
                            LocalFragment.TV_Local_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + LocalFragment.mSelectedFiles.size() + ")");
                            return;
                        }
                        // Not in select mode: mov goes to the system viewer, mp4 to
                        // MainActivityIJK, avi to VideoPlayerActivity and jpeg to
                        // PreviewPicFromSD; any other format does nothing.
                        File file3 = new File(file.mName);
                        Intent intent = new Intent("android.intent.action.VIEW");
                        if (file.mFormat == FileNode.Format.mov) {
                            intent.setDataAndType(Uri.fromFile(file3), "video/mov");
                            LocalFragment.this.startActivity(intent);
                        } else if (file.mFormat == FileNode.Format.mp4) {
                            // The player activity gets the path and node fields as extras.
                            // FLAG_ACTIVITY_NEW_TASK is set because it is started from the
                            // application-wide activity reference.
                            Intent Local_intent = new Intent(MyApplication.recorderActivityGlobal, MainActivityIJK.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Local_intent.putExtra("uri", file.mName);
                            Log.i("mylog", file.mName);
                            // FileName is "NK" plus the text between the first and second "NK" in
                            // the path; for example "/x/NK_D1.MP4" gives "NK_D1.MP4".
                            String[] pathName = file.mName.split("NK");
                            String mFileName = "NK" + pathName[1];
                            Local_intent.putExtra("FileName", mFileName);
                            Local_intent.putExtra("mName", file.mName);
                            if (file.mFormat == FileNode.Format.mov) {
                                Local_intent.putExtra("mFormat", "mov");
                            } else if (file.mFormat == FileNode.Format.mp4) {
                                Local_intent.putExtra("mFormat", "mp4");
                            }
                            Local_intent.putExtra("mSize", file.mSize);
                            Local_intent.putExtra("mAttr", file.mAttr);
                            Local_intent.putExtra("mTime", file.mTime);
                            Local_intent.putExtra("mSelected", file.mSelected);
                            LocalFragment.this.startActivity(Local_intent);
                        } else if (file.mFormat == FileNode.Format.avi) {
                            VideoPlayerActivity.start(MyApplication.recorderActivityGlobal, "file://" + file.mName);
                        } else if (file.mFormat == FileNode.Format.jpeg) {
                            LocalFragment.this.PreviewPicFromSD(file);
                        }
                    }
                }
            }
        });

        // Long press switches select mode. Entering it clears the selection, flags the mode in
        // prefs, shows the bar and calls the parent's dj(true); a long press while in select mode
        // calls dj(false) and resets the UI.
        this.mFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Casting the parent to PhotoFragment means this fragment has to be hosted inside
                // one.
                FileNode file = hasHeaderIdListGlobal.get(position).getmFileNode();
                if (file != null) {
                    ViewTag tag = (ViewTag) view.getTag();
                    if (tag != null) {
                        // The selection always starts empty here, so the long-pressed item itself
                        // is not ticked and the count shows (0).
                        LocalFragment.mSelectedFiles.clear();
                        if (!LocalFragment.selectLocalFlag) {
                            Fragment fragment = LocalFragment.this.mFragment.getParentFragment();
                            PhotoFragment smf=(PhotoFragment)fragment;
                            smf.dj(true);
                            SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "LocalSelecteCancel", "1");
                            SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "LocalSelecteAll", "0");
                            // The long-pressed position is saved under LocalSelectePositionNow in
                            // prefs.
                            SharedPreUtils.saveIntData(MyApplication.recorderActivityGlobal, "LocalSelectePositionNow", position);
                            LocalFragment.mFileListAdapter.notifyDataSetChanged();
                            LocalFragment.this.ShowSelectText();
                            LocalFragment.TV_Local_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + LocalFragment.mSelectedFiles.size() + ")");
                            LocalFragment.RL_LocalFragment_bottom.setVisibility(View.VISIBLE);
                            LocalFragment.setLayoutParams(MyApplication.MainActivityBottonHeigh);
                            LocalFragment.selectLocalFlag = true;
                            LocalFragment.TV_Local_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
                            return true;
                        }

                        // Already in select mode: leaves it and clears every tick through
                        // resetChooseUI.
                        Fragment fragment = LocalFragment.this.mFragment.getParentFragment();
                        PhotoFragment smf=(PhotoFragment)fragment;
                        smf.dj(false);
                        LocalFragment.resetChooseUI();
                    }
                }
               return true;//ps：返回ture时onItemClick不执行

            }
        });
    }

    /**
     * The button offers "select all" while fewer files are selected than the grid holds, and
     * "cancel" once every item is selected.
     */
    private void ShowSelectText() {
        if (mSelectedFiles.size() < hasHeaderIdListGlobal.size()) {
            TV_Local_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
        } else {
            TV_Local_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
        }
    }

    /**
     * Leaves select mode: clears both stored flags, hides the bar, resets the labels, unticks
     * every node and redraws. It is static and needs initView to have bound the views.
     */
    public static void resetChooseUI() {
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "LocalSelecteAll", "0");
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "LocalSelecteCancel", "0");
        RL_LocalFragment_bottom.setVisibility(View.GONE);
        setLayoutParams(0);
        selectLocalFlag = false;
        TV_Local_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
        TV_Local_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(0)");
        for (GridviewItem gridItem : hasHeaderIdListGlobal) {
            gridItem.getmFileNode().mSelected = false;
        }
        mFileListAdapter.notifyDataSetChanged();
    }

    /**
     * Turns a directory listing into FileNodes. Only names containing "NK_" with a jpeg, jpg, avi,
     * mp4, mov or 3gp extension (case ignored) become nodes, in listing order. One
     * MediaMetadataRetriever is reused for all files and released in the finally block.
     */
    public static ArrayList<FileNode> CreatFileNodeFiles(File[] files) {
        ArrayList<FileNode> mFileListHere = new ArrayList<>();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
        for (File file : files) {
            // Files without "NK_" in their name are skipped entirely.
            if (file.getName().contains("NK_")) {
                String mWidthHeight = null;
                String mRecorderTime = null;
                String name = file.getName();
                String ext = name.substring(name.lastIndexOf(".") + 1);
                // Attribute string built from access checks: "rw", "r", "w" or "".
                String attr = (file.canRead() ? "r" : "") + (file.canWrite() ? "w" : "");
                long size = file.length();

                Log.i("localggg", "CreatFileNodeFiles:name " + name + "  ext= " + ext + "  attr= " + attr + " size= " + size);

                // The timestamp comes from the name: marker letters, underscores and the extension
                // are stripped, leaving digits. For "NK_D20200101_120000.MP4" this gives
                // "20200101120000" and then "2020-01-01 12:00:00".
                String time1= name.split("NK_")[1];
                time1 = time1.replaceAll("D", "");
                time1 = time1.replaceAll("P", "");
                time1 = time1.replaceAll("S", "");
                time1 = time1.replaceAll("H", "");
                time1 = time1.replaceAll("A", "");
                time1 = time1.replaceAll("R", "");
                time1 = time1.replaceAll("E", "");
                time1 = time1.replaceAll("_", "");
                time1 = time1.replaceAll(".JPG", "");
                time1 = time1.replaceAll(".MP4", "");
                // Needs at least 14 characters left after stripping; a shorter remainder makes
                // substring throw, and the exception leaves the method because nothing here
                // catches it.
                String time = time1.substring(0, 4) + "-" + time1.substring(4, 6) + "-" + time1.substring(6, 8) + " " +
                        time1.substring(8, 10) + ":" + time1.substring(10, 12)
                        + ":" + time1.substring(12, 14);

                /**
                 * 从文件信息txt中获取日期和分辨率信息
                 */
                String fileName = name.substring(0, name.lastIndexOf("."));
                // The companion info file shares the base name: "NK_D1.MP4" maps to "NK_D1.txt".
                String fileNameMsg = fileName + ".txt";
                String strMsg = GetFileMsg(fileNameMsg);
                /**
                 * 至此，获取到所需信息
                 */


                FileNode.Format mFormat = FileNode.Format.all;
                // For pictures, the size comes from decoding only the image bounds. If that
                // throws, it falls back to the second '#' field of the info text, and then to
                // 2560x1920.
                if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg")) {
                    mFormat = FileNode.Format.jpeg;

                    //获取图片宽度和高度
                    try {
                        // inJustDecodeBounds fills outWidth and outHeight without allocating the
                        // pixels.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;

                        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                        int picWidth = opts.outWidth;
                        int picHeight = opts.outHeight;
                        mWidthHeight = picWidth + "x" + picHeight;
                        Log.i("localggg", "CreatFileNodeFiles:图片1 " + mWidthHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            // Picture info text holds two '#'-separated fields, with the size
                            // second; a size without 'x' is replaced by the default.
                            String[] strmsg = strMsg.split("#");
                            String[] strmsg_size = strmsg[1].split("x");
                            if (strmsg_size.length <= 1) {
                                mWidthHeight = "2560x1920";
                            } else {
                                mWidthHeight = strmsg[1];
                            }
                            Log.i("localggg", "CreatFileNodeFiles:图片2 " + mWidthHeight);
                        } catch (Exception e1) {
                            mWidthHeight = "2560x1920";
                        }
                    }
                } else if (ext.equalsIgnoreCase("avi")) {
                    mFormat = FileNode.Format.avi;
                } else if (ext.equalsIgnoreCase("mp4")) {
                    mFormat = FileNode.Format.mp4;

                    // MP4s whose name contains "NK_P" skip the metadata lookup, so their size and
                    // duration stay null.
                    if (!name.contains("NK_P")) {
                        //获取视频文件的时长和分辨率
                        try {
                            // Reads duration and frame size from the container. Any failure,
                            // including a missing duration, falls through to the info text.
                            mmr.setDataSource(file.getAbsolutePath());
                            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            //视频长度
                            float f1 = Integer.valueOf(duration) / 1000f;
                            mRecorderTime = String.format("%.1f", f1);
                            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            //视频宽度
                            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            //视频高度
                            mWidthHeight = width + "x" + height;
                            Log.d("localggg", "视频长度:" + mRecorderTime);
                        } catch (Exception e) {
                            try {
                                // Video info text holds three '#'-separated fields: duration
                                // second and size third. For "x#60#1920x1080" this gives duration
                                // "60" and size "1920x1080".
                                String[] strmsg = strMsg.split("#");
                                Log.i("localggg", "CreatFileNodeFiles:视频 " + strmsg[1] + "   " + strmsg[2] + "  " + Arrays.toString(strmsg));
                                Log.e("localggg", "CreatFileNodeFiles: " + Arrays.toString(strmsg));
                                mRecorderTime = strmsg[1];
                                String[] strmsg_size = strmsg[2].split("x");
                                Log.e("localggg", "  CreatFileNodeFiles:=== " +  Arrays.toString(strmsg_size) + "     " + strmsg_size.length+"  ");
                                if (strmsg_size.length <= 1) {
                                    mWidthHeight="1920x1080";
                                } else {
                                    mWidthHeight = strmsg[2];
                                }
                                Log.e("localggg", mRecorderTime + "  CreatFileNodeFiles: " + mWidthHeight + "   " + time);
                            } catch (Exception e1) {
                                Log.e("localggg", "CreatFileNodeFiles: ============================");
                                // Last fallback: duration 60.0 unless it was already set, and size
                                // 1920x1080.
                                if (mRecorderTime == null) {
                                    mRecorderTime = "60.0";
                                }
                                mWidthHeight = "1920x1080";
                            }
                        }
                    }
                } else if (ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("3gp")) {
                    // mov and 3gp share the mov format, which the item-click handler sends to the
                    // system viewer.
                    mFormat = FileNode.Format.mov;
                }
                // Any other extension keeps Format.all and produces no node.
                if (mFormat != FileNode.Format.all) {
                    try {
                        FileNode fileNode = new FileNode(file.getPath(), mFormat, size, attr, time, mWidthHeight, mRecorderTime);
                        mFileListHere.add(fileNode);
                    } catch (FileBrowserModel.ModelException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        } finally {
            // Release runs even if a bad name throws during the loop.
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mFileListHere;
    }

    /**
     * Returns the contents of a file in the app's info folder. A missing file gives a fixed
     * default string: two fields for "NK_P" names, three otherwise. Read or decode errors are
     * logged and give null.
     */
    private static String GetFileMsg(String fileName) {
        String Data = null;
        File file = ViewerUtils.getAppDirFileMsg();
        FileInputStream inStream = null;
        try {
            File newfile = new File(file.getPath() + "/" + fileName);
            // The default for a missing file mirrors the field layout the callers split on '#'.
            if (!newfile.exists()) {
                if (fileName.contains("NK_P")) {
                    Data = "2015-08-88 88:88:88#2560x1920";
                } else {
                    Data = "2015-08-88 88:88:88#60#1920x1080";
                }
                return Data;
            }

            inStream = new FileInputStream(file.getPath() + "/" + fileName);
            // A single read of at most 125 bytes, so only that much of the file is used. An empty
            // file makes read return -1, the String constructor throws, and null is returned.
            byte[] buffer = new byte[125];
            int length = inStream.read(buffer);
            Data = new String(buffer, 0, length);
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Data;
    }

    /**
     * Records the scan state and pushes it to the indicator only when it changes; the indicator
     * stays untouched while the fragment is not resumed.
     */
    private void setWaitingState(boolean waiting) {
        if (this.mWaitingState != waiting) {
            this.mWaitingState = waiting;
            setWaitingIndicator(this.mWaitingState, this.mWaitingVisible);
        }
    }

    /**
     * Shows or hides the activity's indeterminate progress indicator, but only when the caller
     * says the fragment is resumed and an app-wide activity exists.
     */
    private void setWaitingIndicator(boolean waiting, boolean activityResumed) {
        if (activityResumed) {
            Activity activity = MyApplication.recorderActivityGlobal;
            if (activity != null) {
                activity.setProgressBarIndeterminate(true);
                activity.setProgressBarIndeterminateVisibility(waiting);
            }
        }
    }

    /**
     * On pause: marks the fragment hidden and forces the indicator off.
     */
    private void clearWaitingIndicator() {
        this.mWaitingVisible = false;
        setWaitingIndicator(false, true);
    }

    /**
     * On resume: marks the fragment visible and shows the indicator again if a scan is still
     * running.
     */
    private void restoreWaitingIndicator() {
        this.mWaitingVisible = true;
        setWaitingIndicator(this.mWaitingState, true);
    }

    /**
     * Rebuilds the grid data from mFileList: wraps nodes into items dated by the first ten
     * characters of mTime, numbers the distinct dates, then sorts newest first. Same-day items
     * stay together after the sort because the date is a prefix of the sort key.
     */
    private void RefreshData() {
        nonHeaderIdList = FileNode_To_nonHeaderIdList(mFileList);
        // Replaces the static list object, so anything holding the previous instance keeps the old
        // contents.
        hasHeaderIdListGlobal = generateHeaderId(nonHeaderIdList);
        Collections.sort(hasHeaderIdListGlobal, new YMDComparator());
    }

    /**
     * Removes a picture through MediaStore when it has a row whose _data equals the path, counting
     * success as exactly one deleted row; otherwise it deletes the file directly. A toast shows
     * only on success.
     */
    private void DeleteImage(String path) {
        ContentResolver contentResolver = getActivity().getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        boolean b = false;
        Cursor cursor = MediaStore.Images.Media.query(contentResolver, uri, new String[]{"_id"}, "_data=?", new String[]{path}, null);
        if (cursor.moveToFirst()) {
            b = getActivity().getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)), (String) null, (String[]) null) == 1;
        } else {
            b = new File(path).delete();
        }
        if (b) {
            ToastUtil.showShort(getActivity(), "删除成功");
        }
    }

    /**
     * Confirmation dialog for deletion; -2 and -1 are the negative and positive dialog button ids.
     */
    public void AlertDialogConfirmToDel(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_del_all));
        alertDialog.setButton(-2, MyApplication.recorderActivityGlobal.getResources().getString(R.string.discoverChangeNetWork_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton(-1, MyApplication.recorderActivityGlobal.getResources().getString(R.string.discoverChangeNetWork_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming with nothing selected only shows a hint; otherwise deletion starts
                // 100 ms later on the main thread.
                if (LocalFragment.mSelectedFiles.size() == 0) {
                    ToastUtil.showShort(MyApplication.recorderActivityGlobal, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_plsChooseSomething));
                } else {
                    LocalFragment.this.delHandler.postDelayed(LocalFragment.this.delRunnable, 100);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Scans the mode's folder off the main thread. The static lists are changed only in
     * onPreExecute and onPostExecute, which run on the main thread.
     */
    private class LocalFileListTask extends AsyncTask<Integer, Integer, ArrayList<FileNode>> {
        protected void onPreExecute() {

            // Empties the grid and the selection before the scan so no stale items stay clickable
            // while it runs.
            mFileList.clear();
            mSelectedFiles.clear();
            mFileListAdapter.notifyDataSetChanged();
            LocalFragment.this.setWaitingState(true);
            super.onPreExecute();
        }

        /**
         * Builds a fresh local list in the background; the result reaches mFileList only in
         * onPostExecute.
         */
        protected ArrayList<FileNode> doInBackground(Integer... integers) {
           ArrayList<FileNode> LocalFileList = new ArrayList<>();
            Log.i("LocalFragment", "backgroundLocalFileListTask");

            final File folder;
            if (workMode != null && workMode.equals("video")) {
                folder = ViewerUtils.getAppDirVID();
            } else {
                folder = ViewerUtils.getAppDirPIC();
            }
            // The folder has to exist and be listable, since listFiles returns null otherwise and
            // the next line reads its length.
            File[] files = folder.listFiles();
            Log.i(TAG, "doInBackground:ddd " + files.length);
            LocalFileList.addAll(CreatFileNodeFiles(files));

            return LocalFileList;
        }

        /**
         * Keeps only names ending in "MP4" (video mode) or "JPG" (picture mode), matched
         * case-sensitively, then rebuilds the grid and switches between grid and empty panel.
         */
        protected void onPostExecute(ArrayList<FileNode> nodeArrayList) {
            Log.i("LocalFragment", "post exec");

            /**
             * 过滤掉跟当前mode无关的文件
             */
            if (workMode != null && workMode.equals("video")) {
                for (FileNode node : nodeArrayList) {
                    if (node.mName.endsWith("MP4")) {
                        mFileList.add(node);
                    }
                }
            } else {
                for (FileNode node : nodeArrayList) {
                    if (node.mName.endsWith("JPG")) {
                        mFileList.add(node);
                    }
                }
            }

            // Runs after filtering so the header ids and sort cover exactly the kept files.
            LocalFragment.this.RefreshData();
            mFileListAdapter.notifyDataSetChanged();
            LocalFragment.this.setWaitingState(false);
            if (mFileList.size() > 0) {
                RL_no_photos_videos.setVisibility(View.GONE);
                LocalFragment.this.mFileListView.setVisibility(View.VISIBLE);
            } else {
                RL_no_photos_videos.setVisibility(View.VISIBLE);
                LocalFragment.this.mFileListView.setVisibility(View.GONE);
            }
            super.onPostExecute(nodeArrayList);
        }
    }

    /**
     * Restores the indicator, shows the grid or empty panel for the current list, starts a new
     * scan on the thread pool and leaves select mode. Each resume rescans the folder.
     */
    public void onResume() {
        restoreWaitingIndicator();
        if (mFileList.size() > 0) {
            RL_no_photos_videos.setVisibility(View.GONE);
            this.mFileListView.setVisibility(View.VISIBLE);
        } else {
            RL_no_photos_videos.setVisibility(View.VISIBLE);
            this.mFileListView.setVisibility(View.GONE);
        }

        // THREAD_POOL_EXECUTOR lets the scan run in parallel with other AsyncTasks.
        new LocalFileListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);

        Log.d(TAG, "onResume");
        resetChooseUI();
        super.onResume();
    }

    /**
     * Hides the progress indicator while the fragment is not visible.
     */
    public void onPause() {
        clearWaitingIndicator();
        super.onPause();
    }

    /**
     * Static key hook. Non-back keys (back is key code 4) return true. A back press always
     * schedules a UI reset 10 ms later and returns false when the bottom bar was hidden, true when
     * it was showing.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != 4) {
            return true;
        }

        if (RL_LocalFragment_bottom.getVisibility() == View.GONE) {
            onkeydownHandler.postDelayed(onkeydownRun, 10);
            return false;
        }
        onkeydownHandler.postDelayed(onkeydownRun, 10);
        return true;
    }

    /**
     * Opens PictureViewLocal with the node's fields as extras; the format extra is "jpeg" for jpeg
     * nodes and "mp4" for anything else.
     */
    public void PreviewPicFromSD(FileNode mfile) {
        Intent Local_intent = new Intent(MyApplication.recorderActivityGlobal, PictureViewLocal.class);
        Local_intent.putExtra("mName", mfile.mName);
        if (mfile.mFormat == FileNode.Format.jpeg) {
            Local_intent.putExtra("mFormat", "jpeg");
        } else {
            Local_intent.putExtra("mFormat", "mp4");
        }

        Local_intent.putExtra("mSize", mfile.mSize);
        Local_intent.putExtra("mAttr", mfile.mAttr);
        Local_intent.putExtra("mTime", mfile.mTime);
        Local_intent.putExtra("mSelected", mfile.mSelected);
        Local_intent.putExtra("mWidthHeight", mfile.mWidthHeight);
        startActivity(Local_intent);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wraps each node in a GridviewItem dated by mTime's first ten characters ("2020-01-01
     * 12:00:00" gives "2020-01-01"). An empty input gives an empty list.
     */
    public static List<GridviewItem> FileNode_To_nonHeaderIdList(List<FileNode> xFileNodeList) {
        int i = 0;
        List<GridviewItem> noHeaderIdList = new ArrayList<>();
        FileNode mFileNode = null;
        if (xFileNodeList.size() != 0) {
            for (FileNode xFileNode : xFileNodeList) {
                // Each item is created with a null node and a fixed date, and both are overwritten
                // two lines below.
                GridviewItem gridviewItem = new GridviewItem(mFileNode, "2016-88-99");
                noHeaderIdList.add(gridviewItem);
                noHeaderIdList.get(i).setmFileNode(xFileNode);
                noHeaderIdList.get(i).setmDate(xFileNode.mTime.substring(0, 10));
                i++;
            }
        }
        return noHeaderIdList;
    }

    /**
     * Gives items the same header id when they share a date, numbering dates from 1 in first-seen
     * order; dates 01-02, 01-01, 01-02 get ids 1, 2, 1. The input list is modified in place and
     * returned.
     */
    private List<GridviewItem> generateHeaderId(List<GridviewItem> nonHeaderIdList) {
        Map<String, Integer> mHeaderIdMap = new HashMap<>();
        int mHeaderId = 1;
        ListIterator<GridviewItem> it = nonHeaderIdList.listIterator();
        while (it.hasNext()) {
            GridviewItem mGridItem = it.next();
            String ymd = mGridItem.getmDate();
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItem.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, Integer.valueOf(mHeaderId));
                mHeaderId++;
            } else {
                mGridItem.setHeaderId(mHeaderIdMap.get(ymd).intValue());
            }
        }
        List<GridviewItem> hasHeaderIdList = nonHeaderIdList;
        return hasHeaderIdList;
    }

    /**
     * Orders grid items by mTime, newest first.
     */
    public class YMDComparator implements Comparator<GridviewItem> {
        public YMDComparator() {
        }

        public int compare(GridviewItem gridviewLeft, GridviewItem gridviewRight) {
            // Arguments are swapped to sort descending; the zero-padded "yyyy-MM-dd HH:mm:ss"
            // strings compare in the same order as the times they show.
            return gridviewRight.getmFileNode().mTime.compareTo(gridviewLeft.getmFileNode().mTime);
        }
    }

    /**
     * Delegates to resetChooseUI.
     */
    public void dj() {
        resetChooseUI();
    }
}
