/*
 * Shows the photo files on a dash camera reached over its Wi-Fi network as a grid grouped by date,
 * and lets the user select several files to delete or download. onResume takes the shared list
 * from SDPhotoFragment.picList. If that list is empty, openWifiRun polls until
 * MyApplication.WifiConnected is set; DownloadFileListTask and its chained ContiunedDownloadTask
 * then fetch the listing page by page, merging new nodes into sFileList and regrouping them
 * through RefreshData. Selection and view state are static, so resetChooseUI, onKeyDown and the
 * download code can run without an instance. Deletion sends one command per selected file, one
 * CameraDeleteFile task after another, while the static DownloadTask saves a single file into
 * ViewerUtils.getAppDirPIC() and posts a notification.
 */
package com.evsanex.neekindvr.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.downloadManager;
import com.evsanex.neekindvr.activity.pictureView;
import com.evsanex.neekindvr.adapter.PictureListAdapter;
import com.evsanex.neekindvr.adapter.StickyGridAdapterForPic;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.cameraviewer.CameraPeeker;
import com.evsanex.neekindvr.cameraviewer.CameraSniffer;
import com.evsanex.neekindvr.cameraviewer.filebrowser.FileBrowserPic;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ViewerUtils;
import com.vlcplayer.VlcVideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Most fields are static, so a second instance rebinds the same static views in initView and
 * shares one file list and one selection with the first.
 */
public class PictureFragment extends BaseFragment {
    public static final String TAG = "PictureFragment";
    public static final String DEFAULT_PATH = "/cgi-bin/Config.cgi";
    /**
     * Directory name passed to retrieveFileList when mDirectory is unset.
     */
    public static final String DEFAULT_DIR = "Photo";
    private static final String KEY_IP = "ip";
    private static final String KEY_PATH = "path";
    private static final String KEY_DIRECTORY = "directory";
    /**
     * stopDownloadVideoFristFramePic cancels every task in this set and then clears it.
     */
    public static Set<StickyGridAdapterForPic.DownloadthumbnailTask> StickyGrid_thumbnailTaskList = new HashSet<>();
    public static Set<PictureListAdapter.DownloadthumbnailTask> thumbnailTaskList = new HashSet<>();
    /**
     * Static so the static methods (resetChooseUI, removePicFile, downloadFile and DownloadTask)
     * can redraw the grid. It is replaced each time initView runs.
     */
    private static StickyGridAdapterForPic mFileListAdapter;
    /**
     * Flat list of photo nodes, and grid positions index into it. onResume replaces it with
     * SDPhotoFragment.picList, and DownloadFileListTask hands this same object back, so both names
     * refer to one list.
     */
    private static ArrayList<FileNode> sFileList = new ArrayList<>();
    //PictureFragment. stickyheader
    private static List<GridviewItem> nonHeaderIdList = new ArrayList<>();
    /**
     * Grid data carrying header ids. generateHeaderId returns the list it was given, so after
     * RefreshData this is the same object as nonHeaderIdList. The adapter receives whatever list
     * is here when initView runs, and RefreshData assigns a new list here afterwards.
     */
    public static List<GridviewItem> hasHeaderIdListGlobal = new ArrayList<>();
    /**
     * Files chosen in multi-select mode, in the order they were clicked. This is also the work
     * queue: downloadFile and CameraDeleteFile both take entries from index 0.
     */
    private static List<FileNode> sSelectedFiles = new LinkedList<>();
    //多选按钮
    private static TextView TV_Pic_del;//删除
    private static TextView TV_Pic_download;//下载
    private static TextView TV_Pic_select_text;//全选/取消全选文本
    private static TextView TV_Pic_haveChoosed;//已选数量文本
    private static ImageView IV_no_photos_videos;//没有照片/视频 图片
    //是否多选
    private static boolean selectPhotoFlag = false;
    private static RelativeLayout RL_PicFragment_bottom;//多选 底部 按钮 栏
    private static RelativeLayout RL_no_photos_videos;//没有照片/视频 文本
    private static TextView TV_no_photos_videos_text;//没有照片/视频 文本
    private static ProgressBar PB_loading_data;//加载中进度条
    /**
     * Written by the polling thread started in WaitForSetCommandFeedback.
     */
    private static String CommandGetFeedback = "";
    /**
     * Dialog for a multi-file delete. showDelProgress creates it, and CameraDeleteFile updates and
     * dismisses it.
     */
    private static ProgressDialog mDelProgressDialog = null;
    /**
     * Camera address. onCreate sets it from the DHCP gateway only while it is still null, and
     * openWifiRun overwrites it with MyApplication.DvrWifiGateway once Wi-Fi is reported
     * connected.
     */
    private static String mIp;
    /**
     * Node of the most recently clicked grid cell, passed to PreviewPicFromSD.
     */
    private static FileNode mFileGlobal;
    /**
     * Incremented for each download notification, so every notification gets its own id and none
     * replaces an earlier one.
     */
    private static int sNotificationCount = 0;
    /**
     * Holds the running download. It is set when a download starts and cleared in onPostExecute or
     * onCancelled; onResume and onPause use it to re-show or hide the progress dialog.
     */
    private static DownloadTask sDownloadTask = null;
    private VlcVideoView mLibVLC;
    private String mPath;
    private String mDirectory;
    private View view;
    ArrayList<FileNode> TotalList = new ArrayList<>();
    private GridView mFileListView;
    private ProgressDialog mProgDlg;
    private int mTotalFile;
    /**
     * Paging cursor returned by retrieveFileList. DownloadFileListTask restarts it from 0, and
     * each ContiunedDownloadTask resumes from the last value.
     */
    private int mfrom;
    /**
     * mWaitingState records whether a request is pending. mWaitingVisible records whether the
     * fragment is resumed, which is when the activity's indeterminate progress may be shown.
     */
    private boolean mWaitingState = false;
    private boolean mWaitingVisible = false;
    private CheckedTextView checkBox = null;
    private ImageView mImageView = null;
    /**
     * Retries left when the first listing page comes back empty. onCreateView resets it to 4, so
     * up to four extra attempts are made, one second apart, before the empty message appears.
     */
    private int asknum;
    private View noNetWork;
    /**
     * Number of files selected when the delete started; it becomes the progress dialog's maximum.
     */
    private int DelSize = 0;
    /**
     * Set by the Cancel button of the delete dialog. The next CameraDeleteFile.onPostExecute then
     * returns early, so no further delete is chained.
     */
    private boolean DelFileCancel = false;

    public PictureFragment() {

    }

    public static PictureFragment newInstance(String ip, String path, String directory) {
        // Each non-null argument is stored under its key in the arguments bundle. Null arguments
        // are left out rather than stored as null.
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        if (ip != null) {
            args.putString(KEY_IP, ip);
        }
        if (path != null) {
            args.putString(KEY_PATH, path);
        }
        if (directory != null) {
            args.putString(KEY_DIRECTORY, directory);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Allows four retries for an empty listing; see asknum.
        asknum = 4;
        view = inflater.inflate(R.layout.fragment_picture, container, false);
        // Resets the select-all and cancel flags persisted in preferences to "0" before the grid
        // is built.
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "PicSelecteAll", "0");
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "PicSelecteCancel", "0");

        // initView must run before cheakwifissid, which uses the view and noNetWork found there.
        initView();
        cheakwifissid();
        return view;
    }

    private String cheakwifissid() {
        WifiManager wifiManager = (WifiManager) MyApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //获取wifi连接信息
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        String wifissid = wifiinfo.getSSID();

        // The DHCP server address is turned into dotted text by NetworkUtil.long2ip and compared
        // with MyApplication.DvrWifiGateway_copy as a substring. If it does not match, the grid
        // container is hidden, the no-network view is shown, and null is returned instead of the
        // SSID.
        DhcpInfo di = wifiManager.getDhcpInfo();
        String msg = null;
        if (wifiinfo != null) {
            msg = NetworkUtil.long2ip(di.serverAddress);
        }

        //判断是否连接到记录仪的wifi
        if (msg != null && msg.indexOf(MyApplication.DvrWifiGateway_copy) >= 0) {
            Log.i("mylog", "wifissid" + wifissid);
            Log.d("mylog", wifiinfo.toString());
            Log.d("mylog", wifiinfo.getSSID());
        } else {
            wifissid = null;
            Log.i("mylog", "wifissid null");
            view.findViewById(R.id.fragment_picture_container).setVisibility(View.GONE);
            noNetWork.setVisibility(View.VISIBLE);
        }

        return wifissid;
    }

    public boolean checkWifiState() {
        WifiManager wifiManager = (WifiManager) MyApplication.recorderActivityGlobal.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String gateWay = Formatter.formatIpAddress(dhcpInfo.gateway);
        Formatter.formatIpAddress(dhcpInfo.ipAddress);
        wifiManager.getConnectionInfo();
        wifiManager.getConnectionInfo().getSSID();
        boolean WifiReConnect;
        // Returns true only when the DHCP gateway, formatted as dotted text, equals
        // MyApplication.DvrWifiGateway exactly. Otherwise it shows a dialog whose OK button opens
        // the system Wi-Fi picker, and returns false at once without waiting for the user's
        // answer.
        if (!gateWay.equals(MyApplication.DvrWifiGateway)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyApplication.recorderActivityGlobal);
            alertDialog.setTitle(MyApplication.recorderActivityGlobal.getResources().getString(R.string.PhotoChangeNetWork_Title));
            alertDialog.setPositiveButton(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                    startActivity(intent);
                }
            });
            alertDialog.setNegativeButton(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return WifiReConnect = false;
        }
        return WifiReConnect = true;
    }

    public void PreviewPicFromSD(FileNode mfile) {
        //外部调用pictureView
        Intent mIntent = new Intent(MyApplication.recorderActivityGlobal, pictureView.class);
        // The node's fields are copied into extras one by one, since the FileNode itself is not
        // put in the intent. Any format other than jpeg is sent as "mp4".
        mIntent.putExtra("mName", mfile.mName);
        if (mfile.mFormat == FileNode.Format.jpeg) {
            mIntent.putExtra("mFormat", "jpeg");
        } else {
            mIntent.putExtra("mFormat", "mp4");
        }
        mIntent.putExtra("mSize", mfile.mSize);
        mIntent.putExtra("mAttr", mfile.mAttr);
        mIntent.putExtra("mTime", mfile.mTime);
        mIntent.putExtra("mSelected", mfile.mSelected);
        mIntent.putExtra("mWidthHeight", mfile.mWidthHeight);
        startActivity(mIntent);
    }


    /*
    * 外部调用下载图片接口
    *
    * */
    public static void downloadPicForPictureView(Context mContext, FileNode file) {
        // Because mSelected is set just before the check, the node is pushed to the front of
        // sSelectedFiles. downloadFile then removes it from index 0 and downloads it using the
        // shared mIp.
        file.mSelected = true;
        if (file.mSelected) {
            sSelectedFiles.add(0, file);
        } else {
            sSelectedFiles.remove(file);
        }
        downloadFile(mContext, mIp);
    }

    @Override
    public void initView() {
        noNetWork = view.findViewById(R.id.photo_no_network);
        RL_no_photos_videos = (RelativeLayout) view.findViewById(R.id.RL_no_photos_videos);
        TV_no_photos_videos_text = (TextView) view.findViewById(R.id.TV_no_photos_videos_text);

        PB_loading_data = (ProgressBar) view.findViewById(R.id.PB_loading_data);
        IV_no_photos_videos = (ImageView) view.findViewById(R.id.IV_no_photos_videos);


        RL_PicFragment_bottom = (RelativeLayout) view.findViewById(R.id.RL_PicFragment_bottom);
        // The bottom bar starts hidden, and only multi-select mode shows it.
        RL_PicFragment_bottom.setVisibility(View.INVISIBLE);

        // The select, delete, download and count views are looked up with ids named for the video
        // layout.
        TV_Pic_select_text = (TextView) view.findViewById(R.id.TV_Video_select_text);

        TV_Pic_del = (TextView) view.findViewById(R.id.IV_Video_del);
        TV_Pic_download = (TextView) view.findViewById(R.id.IV_Video_download);
        TV_Pic_haveChoosed = (TextView) view.findViewById(R.id.TV_Video_haveChoosed);

        TV_Pic_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogConfirmToDel(MyApplication.recorderActivityGlobal);
            }
        });
        TV_Pic_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queued files move to MyApplication.serverDownLoadingList, and the
                // downloadManager activity performs the transfer. Thumbnail tasks are cancelled
                // first. An empty selection does nothing.
                if (sSelectedFiles.size() != 0) {
                    //先拷贝选中列表进下载列表 再启动下载列表界面
                    MyApplication.serverDownLoadingList.addAll(sSelectedFiles);
                    sSelectedFiles.clear();
                    stopDownloadVideoFristFramePic();
                    startActivity(new Intent(MyApplication.recorderActivityGlobal, downloadManager.class));
                    resetChooseUI();
                }
            }
        });
        TV_Pic_select_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles select-all, and the button text decides the branch, so the text and the
                // state must stay in step. The position preference gets 88888 here rather than an
                // item position.
                SharedPreUtils.saveIntData(MyApplication.recorderActivityGlobal, "PicSelectePositionNow", 88888);
                // The selection is rebuilt from scratch: cleared here, then either left empty or
                // refilled with every node of sFileList in list order, so no node is added twice.
                sSelectedFiles.clear();
                if (TV_Pic_select_text.getText().toString().equals(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel))) {
                    SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "PicSelecteAll", "0");
                    TV_Pic_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
                    TV_Pic_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(0)");
                    int size = sFileList.size();
                    for (int i = 0; i < size; i++) {
                        FileNode fileNode = sFileList.get(i);
                        fileNode.mSelected = false;
                    }
                } else {
                    SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "PicSelecteAll", "1");
                    TV_Pic_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
                    TV_Pic_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + sFileList.size() + ")");
                    int size = sFileList.size();
                    for (int i = 0; i < size; i++) {
                        FileNode fileNode = sFileList.get(i);
                        fileNode.mSelected = true;
                        sSelectedFiles.add(sFileList.get(i));
                    }
                }
                // Both branches change mSelected on the nodes themselves, so the adapter must
                // redraw to show the new check marks.
                mFileListAdapter.notifyDataSetChanged();
                RL_PicFragment_bottom.setVisibility(View.VISIBLE);
            }
        });
        mFileListView = (GridView) view.findViewById(R.id.picture_gridview);

        mFileListAdapter = new StickyGridAdapterForPic(MyApplication.recorderActivityGlobal, hasHeaderIdListGlobal, mFileListView);
        mFileListView.setAdapter(mFileListAdapter);

        // The click handler below keeps selection in each cell's CheckedTextView and in
        // FileNode.mSelected, and also in sSelectedFiles.
        mFileListView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //position  代表列表中数据位置
                FileNode node = sFileList.get(position);
                // The cell's ViewTag carries the node shown in it. Selection works on that node
                // and mirrors the flag onto the sFileList entry at the same position.
                ViewTag viewTag = (ViewTag) view.getTag();
                FileNode file = viewTag.mFileNode;
                mFileGlobal = file;
                if (viewTag != null) {
                    if (selectPhotoFlag) {
                        checkBox = (CheckedTextView) view.findViewById(R.id.picture_gridview_checkBox);
                        mImageView = (ImageView) view.findViewById(R.id.picture_gridview_imageSelect);
                        // The flipped checked state becomes the node's mSelected. It decides
                        // whether the node is appended to sSelectedFiles or removed from it, so
                        // each node appears at most once per selection round.
                        checkBox.setChecked(!checkBox.isChecked());
                        file.mSelected = checkBox.isChecked();
                        sFileList.get(position).mSelected = file.mSelected;
                        mImageView.setVisibility(View.VISIBLE);
                        if (file.mSelected) {
                            sSelectedFiles.add(file);
                            mImageView.setImageResource(R.mipmap.photos_state_yes);
                        } else {
                            sSelectedFiles.remove(file);
                            mImageView.setImageResource(R.mipmap.selecte);
                        }
                        // The button label and the count are updated after every toggle so they
                        // match sSelectedFiles.
                        ShowSelectText();
                        TV_Pic_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + sSelectedFiles.size() + ")");
                    } else {
                        // Outside multi-select mode, a click opens the photo viewer for the tapped
                        // node.
                        PreviewPicFromSD(mFileGlobal);
                    }
                }
            }
        });
        mFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long click toggles multi-select mode. A null node at that position consumes
                // the press without any change.
                FileNode fileNode = sFileList.get(position);
                if (fileNode == null) {
                    return true;
                }
                ViewTag viewTag = (ViewTag) view.getTag();
                if (viewTag != null) {
                    // Entering the mode clears the queue and every node's flag and stores the
                    // pressed position in preferences; the long-pressed item itself is not
                    // selected. The parent fragment must be an SDPhotoFragment, or the cast throws
                    // ClassCastException.
                    sSelectedFiles.clear();
                    if (!selectPhotoFlag) {
                        //进入多选模式
                        Fragment fragment = getParentFragment();
                        ((SDPhotoFragment) fragment).dj(true);
                        //清除选中状态
                        int size = sFileList.size();

                        for (int i = 0; i < size; i++) {
                            FileNode node = sFileList.get(i);
                            node.mSelected = false;
                        }
                        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "PicSelecteCancel", "1");
                        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "PicSelecteAll", "0");
                        SharedPreUtils.saveIntData(MyApplication.recorderActivityGlobal, "PicSelectePositionNow", position);
                        mFileListAdapter.notifyDataSetChanged();
                        ShowSelectText();
                        TV_Pic_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + sSelectedFiles.size() + ")");
                        RL_PicFragment_bottom.setVisibility(View.VISIBLE);
                        selectPhotoFlag = true;
                        TV_Pic_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
                    } else {
                        //退出多选模式
                        Fragment fragment = getParentFragment();
                        ((SDPhotoFragment) fragment).dj(false);
                        // Leaving the mode goes through resetChooseUI, which hides the bar and
                        // resets the label and count.
                        resetChooseUI();
                    }
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
                return true;
            }
        });
    }

    private void ShowSelectText() {
        // Shows "select all" while fewer files are selected than there are grid items in
        // hasHeaderIdListGlobal, and "cancel" once the counts are equal. For example, 3 of 5
        // selected shows "select all", and 5 of 5 shows "cancel".
        if (sSelectedFiles.size() < hasHeaderIdListGlobal.size()) {
            TV_Pic_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
        } else {
            TV_Pic_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
        }
    }

    public static void resetChooseUI() {
        // Needs initView to have run at least once, since every static view and the adapter
        // touched here are set there. It does not clear sSelectedFiles or the nodes' mSelected
        // flags.
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "PicSelecteAll", "0");
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "PicSelecteCancel", "0");
        RL_PicFragment_bottom.setVisibility(View.INVISIBLE);
        selectPhotoFlag = false;
        TV_Pic_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
        TV_Pic_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(0)");
        mFileListAdapter.notifyDataSetChanged();

    }


    /**
     * Receives strings from MyPeeker.Update and does nothing with them.
     */
    public void Reception(String reply) {
    }

    public void dj() {
        // Lets the parent fragment leave multi-select mode; the effect is the same as
        // resetChooseUI.
        resetChooseUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mIp is static, so the gateway is looked up only while it is still null and later
        // instances keep the earlier value. A gateway of 0 leaves it null.
        if (mIp == null) {
            WifiManager wifiManager = (WifiManager) MyApplication.recorderActivityGlobal.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null && dhcpInfo.gateway != 0) {
                mIp = ViewerUtils.intToIp(dhcpInfo.gateway);
            }
        }

        // mPath and mDirectory fall back to DEFAULT_PATH and DEFAULT_DIR when unset.
        if (mPath == null) {
            mPath = DEFAULT_PATH;
        }

        if (mDirectory == null) {
            mDirectory = DEFAULT_DIR;
        }
        Log.i("mylog", "mIp:" + mIp);
        Log.i("mylog", "mPath:" + mPath);
        Log.i("mylog", "mDirectory:" + mDirectory);
    }

    private static void downloadFile(Context context, String ip) {
        if (sSelectedFiles.size() != 0) {
            FileNode node = sSelectedFiles.remove(0);

            node.mSelected = false;
            mFileListAdapter.notifyDataSetChanged();

            final String filename = node.mName.substring(node.mName.lastIndexOf("/") + 1);
            String urlString = "http://" + ip + node.mName;
            Log.i("mylog", "urlString:" + urlString);
            File appDir = ViewerUtils.getAppDirPIC();
            final File file = new File(appDir, filename);
            Log.i("Path", appDir.getPath() + File.separator + filename);
            // If a local file with that name exists, a dialog asks first. OK deletes it and starts
            // the download. Cancel just closes the dialog, and the node has already left the
            // queue.
            if (file.exists()) {
                AlertDialog dlg = new AlertDialog.Builder(context).create();
                dlg.setTitle(filename);
                dlg.setMessage(context.getResources().getString(R.string.label_file_exit));
                dlg.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        file.delete();
                        try {
                            sDownloadTask = new DownloadTask(context);
                            // Runs on the thread pool, so it does not wait behind other AsyncTasks
                            // on the default serial executor.
                            sDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL(urlString));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                dlg.show();
            } else {
                try {
                    sDownloadTask = new DownloadTask(context);
                    sDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL(urlString));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // The VLC view created in onResume is dropped, and a fresh CameraSniffer gets a null
        // peeker.
        mLibVLC = null;
        CameraSniffer sniffer = new CameraSniffer();
        sniffer.SetPeeker(null);
        super.onDestroy();
    }

    private void setWaitingState(boolean waiting) {
        // Blocks clicks on the grid while waiting. The indicator is touched only when the state
        // actually changes.
        mFileListView.setClickable(!waiting);
        if (mWaitingState != waiting) {
            mWaitingState = waiting;
            setWaitingIndicator(mWaitingState, mWaitingVisible);
        }
    }

    private void setWaitingIndicator(boolean waiting, boolean visible) {
        // The indicator is shown only while mWaitingVisible is true, which is between onResume and
        // onPause.
        if (visible) {
            Activity act = MyApplication.recorderActivityGlobal;
            if (act != null) {
                act.setProgressBarIndeterminate(true);
                act.setProgressBarIndeterminateVisibility(waiting);
            }
        }
    }

    private void clearWaitingIndicator() {
        // Passes true for visible so the indicator is forced off even though mWaitingVisible is
        // now false.
        mWaitingVisible = false;
        setWaitingIndicator(false, true);
    }

    private void restoreWaitingIndicator() {
        // Re-applies the pending waiting state once the fragment is visible again.
        mWaitingVisible = true;
        setWaitingIndicator(mWaitingState, true);
    }

    /**
     * Wraps a camera command so the waiting state covers the request: it is set before sending and
     * cleared when the reply arrives.
     */
    private class CameraSettingsSendRequest extends CameraCommand.SendRequest {
        @Override
        protected void onPreExecute() {
            setWaitingState(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String reply) {
            //Finish waiting for ack
            setWaitingState(false);
            super.onPostExecute(reply);
        }
    }

    public String WaitForSetCommandFeedback() {
        // The thread polls the "CommandGetFeedback" preference every two seconds and ends only
        // when it holds a non-empty value. The caller is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommandGetFeedback = "";
                while (CommandGetFeedback.equals("")) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CommandGetFeedback = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "CommandGetFeedback", "");
                }
            }
        }).start();
        return CommandGetFeedback;
    }

    private void SetToPlaybackMode() {
        // The command URL comes from CameraCommand.commandSetVideoUrl and is sent only if
        // non-null; the toast appears either way.
        URL url = CameraCommand.commandSetVideoUrl(3, null);
        if (url != null) {
            new CameraSettingsSendRequest().execute(url);
        }
        ToastUtil.showShort(MyApplication.recorderActivityGlobal, "设置PLAYBACK模式");
    }

    public static void removePicFile(FileNode mfileNode) {
        // Removes the node from sFileList, matched with equals, and redraws. The header-id list is
        // left as it is until the next RefreshData.
        sFileList.remove(mfileNode);
        mFileListAdapter.notifyDataSetChanged();
    }

    public void AlertDialogConfirmToDel(Context mContext) {
        AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.setTitle(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_del_all));
        dlg.setButton(AlertDialog.BUTTON_NEGATIVE,
                MyApplication.recorderActivityGlobal.getResources().getString(R.string.discoverChangeNetWork_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dlg.setButton(AlertDialog.BUTTON_POSITIVE,
                MyApplication.recorderActivityGlobal.getResources().getString(R.string.discoverChangeNetWork_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // An empty selection only shows a toast. Otherwise thumbnail loading
                        // stops, multi-select state is reset by hand, and the first
                        // CameraDeleteFile starts; each task chains the next. DelSize must be set
                        // before showDelProgress, which uses it as the dialog's maximum.
                        if (sSelectedFiles.size() == 0) {
                            ToastUtil.showShort(MyApplication.recorderActivityGlobal, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_plsChooseSomething));
                        } else {
                            stopDownloadVideoFristFramePic();
                            SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "PicSelecteAll", "0");
                            SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "PicSelecteCancel", "0");
                            RL_PicFragment_bottom.setVisibility(View.INVISIBLE);
                            selectPhotoFlag = false;
                            DelSize = sSelectedFiles.size();
                            showDelProgress(MyApplication.recorderActivityGlobal);
                            new CameraDeleteFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
        dlg.show();
    }

    @Override
    public void onResume() {
        // A new VlcVideoView is created and stopped on every resume.
        mLibVLC = new VlcVideoView(getActivity());
        if (mLibVLC != null) {
            mLibVLC.onStop();
        }
        restoreWaitingIndicator();

        // Adopts SDPhotoFragment's list. If it has items and the fragment was opened before, the
        // grid shows at once. Otherwise the loading view shows and openWifiRun starts fetching.
        sFileList = SDPhotoFragment.picList;


        if (sFileList.size() > 0 && MyApplication.PictureFragmentOpenFlag) {
            RL_no_photos_videos.setVisibility(View.GONE);
            mFileListView.setVisibility(View.VISIBLE);
        } else {
            //列表为空时显示加载中并等待wifi连接后获取数据
            RL_no_photos_videos.setVisibility(View.VISIBLE);
            mFileListView.setVisibility(View.GONE);
            PB_loading_data.setVisibility(View.VISIBLE);
            IV_no_photos_videos.setVisibility(View.GONE);
            TV_no_photos_videos_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.xlistview_header_hint_loading));

            openWifiHandler.post(openWifiRun);
        }
        // A download still running gets a new progress dialog on the current activity. Otherwise
        // the opened flag is set, so a later resume with a non-empty list skips the fetch.
        if (sDownloadTask != null) {
            sDownloadTask.showProgress(MyApplication.recorderActivityGlobal);
        } else {
            if (!MyApplication.PictureFragmentOpenFlag) {
                MyApplication.PictureFragmentOpenFlag = true;
            }

        }
        Log.d(TAG, "onResume");
        // Every resume leaves multi-select mode.
        resetChooseUI();

        super.onResume();
    }

    Handler openWifiHandler = new Handler();
    /**
     * Polls once a second until MyApplication.WifiConnected is true. It then takes the camera
     * address from DvrWifiGateway and starts the listing, but only while
     * MyApplication.downloadDataFlag is set. DownloadFileListTask removes pending runs once files
     * arrive and posts this runnable again to retry an empty listing.
     */
    Runnable openWifiRun = new Runnable() {
        @Override
        public void run() {
            try {
                if (MyApplication.WifiConnected == true) {
                    mIp = MyApplication.DvrWifiGateway;
                    if (MyApplication.downloadDataFlag) {
                        new DownloadFileListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FileBrowserPic(new URL("http://" + mIp + mPath), 10000));
                    }
                } else {
                    openWifiHandler.postDelayed(this, 1000);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        // Hides the indicator and the download dialog without cancelling the download, and cancels
        // thumbnail tasks.
        clearWaitingIndicator();
        if (sDownloadTask != null) {
            sDownloadTask.hideProgress();
        }
        stopDownloadVideoFristFramePic();
        super.onPause();
    }

    private void stopDownloadVideoFristFramePic() {
        // cancel(false) does not interrupt a thumbnail task that is already running. The set is
        // emptied so the cancelled tasks are no longer referenced.
        for (StickyGridAdapterForPic.DownloadthumbnailTask task : StickyGrid_thumbnailTaskList) {
            task.cancel(false);
        }
        StickyGrid_thumbnailTaskList.clear();
    }

    Handler delPicHandler = new Handler();
    Runnable delPicRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    Handler loadingHandler = new Handler();
    //让提示文本每秒闪烁一次
    Runnable loadingRun = new Runnable() {
        @Override
        public void run() {
            // Toggles the hint text every second and re-posts itself, so it keeps running until it
            // is removed from loadingHandler.
            if (TV_no_photos_videos_text.getVisibility() == View.VISIBLE) {
                TV_no_photos_videos_text.setVisibility(View.GONE);
            } else {
                TV_no_photos_videos_text.setVisibility(View.VISIBLE);
            }
            loadingHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Static so the static onKeyDown can post to it. resetChooseUI then runs 10 ms later rather
     * than inside key dispatch.
     */
    private static Handler onkeydownHandler = new Handler();
    private static Runnable onkeydownRun = new Runnable() {
        @Override
        public void run() {
            resetChooseUI();
        }
    };

    public static boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back with the bar hidden returns false, so other listeners handle it. Back with the bar
        // shown schedules the reset and returns true, and every other key is reported as handled
        // as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断多选栏显示状态
            if (RL_PicFragment_bottom.getVisibility() == View.INVISIBLE) {
                //返回false :   onKey() was not handled and should be propagated to other listeners.
                return false;

            }
            onkeydownHandler.postDelayed(onkeydownRun, 10);

            Log.e(TAG, "VideoFragmet事件");
        }
        //返回true:   onKey() handled the event for whatever reason and no other listeners should receive it.
        return true;
    }

    void showDelProgress(Context context) {
        // Replaces any dialog still showing and resets DelFileCancel. The dialog is not
        // cancelable, so only its Cancel button closes it; that sets DelFileCancel, which stops
        // the chain after the delete in flight.
        if (mDelProgressDialog != null && mDelProgressDialog.isShowing()) {
            mDelProgressDialog.dismiss();
        }
        DelFileCancel = false;
        mDelProgressDialog = new ProgressDialog(context);
        mDelProgressDialog.setTitle(context.getResources().getString(R.string.label_DelingFiles));

        mDelProgressDialog.setCancelable(false);
        mDelProgressDialog.setMax(DelSize);
        mDelProgressDialog.setProgress(0);
        mDelProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDelProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDelProgressDialog.dismiss();
                DelFileCancel = true;
            }
        });
        mDelProgressDialog.show();
    }

    private void RefreshData() {
        // Rebuilds the grid data from sFileList by wrapping each node with its date and then
        // numbering the dates. It must run after every change to sFileList so the adapter's
        // positions and headers match.
        nonHeaderIdList = FileNode_To_nonHeaderIdList(sFileList);
        hasHeaderIdListGlobal = generateHeaderId(nonHeaderIdList);
    }

    public static List<GridviewItem> FileNode_To_nonHeaderIdList(List<FileNode> xFileNodeList) {
        List<GridviewItem> noHeaderIdList = new ArrayList<>();
        FileNode mFileNode = null;
        int index = 0;
        // An empty input returns an empty list.
        if (xFileNodeList.size() != 0) {
            for (FileNode xFileNode : xFileNodeList) {
                // The constructor values are overwritten two lines below with the node and the
                // first 10 characters of mTime. For example, an mTime of "2017-03-05 14:20:11"
                // gives the date "2017-03-05". An mTime shorter than 10 characters throws
                // StringIndexOutOfBoundsException.
                GridviewItem gridviewItem = new GridviewItem(mFileNode, "2016-88-99");
                noHeaderIdList.add(gridviewItem);
                noHeaderIdList.get(index).setmFileNode(xFileNode);
                noHeaderIdList.get(index).setmDate(xFileNode.mTime.substring(0, 10));
                index++;
            }
        }
        return noHeaderIdList;
    }

    /*
    * 将数据源的GridItem的信息转换为带有HeaderId信息的GridItem信息
    * headerId是从1开始的
    * 日期相同的GridItem使用同一个HeaderId
    *
    * */
    private List<GridviewItem> generateHeaderId(List<GridviewItem> nonHeaderIdList) {
        // Numbers distinct dates from 1 in order of first appearance and gives every item with the
        // same date that number, changing the items in place and returning the same list. For
        // example, dates A, A, B, A give ids 1, 1, 2, 1, so items with one date need not be
        // adjacent to share an id.
        Map<String, Integer> mHeaderIdMap = new HashMap<>();
        int mHeaderId = 1;
        ListIterator<GridviewItem> it = nonHeaderIdList.listIterator();
        while (it.hasNext()) {
            GridviewItem mGridItem = it.next();
            //1.查看mHeaderIdMap中有无该日期这个键,如果有,则取值并设为HeaderId值;
            //2.如果没有,则添加这个键
            String ymd = mGridItem.getmDate();
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItem.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId += 1;
            } else {
                mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
            }
        }
        List<GridviewItem> hasHeaderIdList = nonHeaderIdList;
        return hasHeaderIdList;
    }


    /**
     * Deletes one file per task: the head of sSelectedFiles. doInBackground only reads the head;
     * onPostExecute removes it and starts the next task, so deletions run strictly one at a time.
     */
    private class CameraDeleteFile extends AsyncTask<URL, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mDelProgressDialog != null) {
                // The values are the total and the number done. For example, DelSize 5 with 3
                // files still queued shows 2 of 5.
                long size = values[0];
                long downloadedSize = values[1];
                long max = size;
                long progress = downloadedSize;
                mDelProgressDialog.setMax((int) max);
                mDelProgressDialog.setProgress((int) progress);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(URL... params) {
            // Progress is published before the request, so the bar counts the files finished
            // before this one.
            publishProgress(DelSize, DelSize - sSelectedFiles.size());
            // get(0) throws on an empty list. AlertDialogConfirmToDel and the chain start a task
            // only when the list holds at least one file.
            FileNode fileNode = sSelectedFiles.get(0);
            String reply = null;
            URL url = CameraCommand.commandSetdeletesinglefileUrl(fileNode.mName);
            if (url != null) {
                reply = CameraCommand.sendRequest(url);
            }
            return reply;
        }

        @Override
        protected void onPostExecute(String reply) {
            // After Cancel, the file in flight stays at the head of sSelectedFiles and no next
            // task is started.
            if (DelFileCancel) {
                return;
            }
            Activity act = MyApplication.recorderActivityGlobal;
            FileNode fileNode = sSelectedFiles.remove(0);
            // A null reply or the reply "709\n?" counts as failure: the dialog closes and the
            // remaining files stay queued.
            if (reply == null || reply.equals("709\n?")) {
                if (act != null) {
                    Toast.makeText(act, act.getResources().getString(R.string.message_command_failed), Toast.LENGTH_SHORT)
                            .show();
                    setWaitingState(false);
                }
                mDelProgressDialog.dismiss();
            } else {
                // On success the node leaves sFileList, and the grid data is rebuilt and redrawn
                // before the next delete starts.
                fileNode.mSelected = false;
                sFileList.remove(fileNode);

                RefreshData();
                //不然的话 列表 position 会错
                mFileListAdapter.notifyDataSetChanged();

                // With files left, thumbnail loading is stopped again and the next task is
                // chained. With none left, a toast reports completion, multi-select is reset, and
                // the dialog closes.
                if (sSelectedFiles.size() > 0) {
                    stopDownloadVideoFristFramePic();
                    new CameraDeleteFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    //Delete procedure finish
                    ToastUtil.showShort(MyApplication.recorderActivityGlobal, act.getResources().getString(R.string.label_del_all_done));
                    setWaitingState(false);
                    resetChooseUI();
                    mDelProgressDialog.dismiss();
                }
            }
            super.onPostExecute(reply);
        }
    }


    /**
     * Downloads one file over HTTP into ViewerUtils.getAppDirPIC(). It holds Wi-Fi and wake locks
     * from onPreExecute until onPostExecute or onCancelled releases them. It is a static class so
     * it does not hold the fragment; the fragment re-attaches its dialog through showProgress and
     * hideProgress.
     */
    private static class DownloadTask extends AsyncTask<URL, Long, Boolean> {

        private ProgressDialog mProgressDialog;
        String mFileName;
        /**
         * Set on the UI thread by cancelDownload and read in the copy loop. AsyncTask.cancel is
         * never called for it, so onPostExecute still runs.
         */
        boolean mCancelled;
        String mIp;
        Context mContext;
        PowerManager.WakeLock mWakeLock;
        WifiManager.WifiLock mWifiLock;

        DownloadTask(Context context) {
            mContext = context;
        }

        @Override
        @SuppressLint("InvalidWakeLockTag")
        protected void onPreExecute() {
            Log.i("DownloadTask", "onPreExecute");

            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // A full Wi-Fi lock keeps the radio up for the transfer.
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadTask");
            mWifiLock.acquire();

            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A dim screen lock that also wakes the screen keeps the device awake while the
            // download runs.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DownloadTask");
            mWakeLock.acquire();

            mCancelled = false;
            showProgress(mContext);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(URL... params) {
            Log.i("DownloadTask", "doInBackground " + params[0]);
            boolean success = true;
            try {
                mIp = params[0].getHost();
                mFileName = params[0].getFile().substring(params[0].getFile().lastIndexOf(File.separator) + 1);
                HttpURLConnection urlConnection = (HttpURLConnection) params[0].openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                // Asks for identity encoding so the reported Content-Length matches the bytes
                // written.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                File appDir = ViewerUtils.getAppDirPIC();
                File file = new File(appDir, mFileName);

                Log.i("Path", appDir.getPath() + File.separator + mFileName);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream outputStream;
                try {
                    file.createNewFile();
                    outputStream = new FileOutputStream(file);
                } catch (IOException e) {
                    inputStream.close();
                    urlConnection.disconnect();
                    throw e;
                }
                // Reads in 100 KB chunks; a read returning 0 or -1 ends the loop.
                byte[] buffer = new byte[100 * 1024];
                int bufferLength;
                try {
                    Log.i("progress", "Content-Length: " + urlConnection.getContentLength());
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        // Progress is published before the write, so file.length() trails by one
                        // chunk. getContentLength is -1 when the server sends no length.
                        publishProgress((long) urlConnection.getContentLength(), file.length());
                        outputStream.write(buffer, 0, bufferLength);

                        // A cancelled download stops after the current chunk, and the partial file
                        // is deleted below.
                        if (mCancelled) {
                            break;
                        }
                    }
                    urlConnection.disconnect();
                } finally {
                    inputStream.close();
                    outputStream.close();
                    urlConnection.disconnect();
                }
                try {
                    // The file is registered in the media store and scanned before the
                    // cancellation check below runs.
                    MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), mFileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                if (mCancelled && file.exists()) {
                    file.delete();
                    success = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }

            return success;
        }


        /**
         * Shows the progress in Bytes, KB or MB depending on the size.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            // The values are total length and bytes so far. Above 1024 bytes both numbers switch
            // to KB, and above 1024 KB to MB, using integer division. For example, 3,500,000 bytes
            // gives 3417 KB and then a maximum of 3 MB. With an unknown length of -1, the bar
            // shows KB received against twice that, so it sits at half.
            if (mProgressDialog != null) {
                long size = values[0].intValue();
                long downloadedSize = values[1].intValue();
                long max = size;
                long progress = downloadedSize;
                String unit = "Bytes";
                mProgressDialog.setMessage(mFileName + "\n" + mContext.getResources().getString(R.string.label_Please_wait));
                if (size != -1) {
                    if (max > 1024) {
                        max = max / 1024;
                        progress = progress / 1024;
                        unit = "KB";
                        if (max > 1024) {
                            max = max / 1024;
                            progress = progress / 1024;
                            unit = "MB";
                        }
                    }
                } else {
                    progress = progress / 1024;
                    max = progress * 2;
                    unit = "KB";
                }
                Log.i("Progress", "Progress " + progress);
                mProgressDialog.setMax((int) max);
                mProgressDialog.setProgress((int) progress);
                mProgressDialog.setProgressNumberFormat("%1d/%2d " + unit);
            }

            super.onProgressUpdate(values);
        }

        private void cancelDownload() {
            // Marks the task cancelled and drops every queued selection, clearing each node's
            // flag, so no further file is taken after this one.
            mCancelled = true;
            Iterator iterator = sSelectedFiles.iterator();
            while (iterator.hasNext()) {
                FileNode node = (FileNode) iterator.next();
                node.mSelected = false;
            }
            sSelectedFiles.clear();
            mFileListAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            // Runs only if AsyncTask.cancel is called. It releases the locks and clears
            // sDownloadTask in the same way onPostExecute does.
            Log.i("DownloadTask", "onCancelled");
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            sDownloadTask = null;
            mWakeLock.release();
            mWifiLock.release();

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i("DownloadTask", "onPostExecute " + mFileName + " " + (mCancelled ? "CANCELLED" : (result ? "SUCCESS" : "FAIL")));

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // Clearing sDownloadTask tells onResume and onPause there is no download dialog to
            // show.
            sDownloadTask = null;
            mWakeLock.release();
            mWifiLock.release();

            if (mContext != null) {
                // The icon is chosen by extension: "jpg" gets the photo icon and anything else the
                // video icon. Failure and cancellation post text-only notifications. Success adds
                // a tap action that opens the saved file with the MIME type taken from its
                // extension.
                String ext = mFileName.substring(mFileName.lastIndexOf(".") + 1).toLowerCase(Locale.US);
                int nIcon = ext.equalsIgnoreCase("jpg") ? R.drawable.type_photo : R.drawable.type_video;
                if (!result) {
                    if (!mCancelled) {
                        Notification notification = new Notification.Builder(mContext)
                                .setContentTitle(mFileName)
                                .setSmallIcon(nIcon)
                                .setContentText("Download Failed")
                                .getNotification();
                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(sNotificationCount++, notification);
                    } else {
                        Notification notification = new Notification.Builder(mContext)
                                .setContentTitle(mFileName)
                                .setSmallIcon(nIcon)
                                .setContentText("Download Cancelled")
                                .getNotification();
                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(sNotificationCount++, notification);
                    }
                } else {
                    // Built from the app directory and mFileName, which name the same path the
                    // file was written to.
                    Uri uri = Uri.parse("file://" + ViewerUtils.getAppDirPIC() + File.separator + mFileName);
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

                    Log.i("MIME", ext + "  ==>  " + mime);
                    Log.i("Path", uri.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mime);
                    PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                    Notification notification = new Notification.Builder(mContext)
                            .setContentTitle(mFileName)
                            .setSmallIcon(nIcon)
                            .setContentText("Download Completed")
                            .setContentIntent(pIntent)
                            .getNotification();
                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(sNotificationCount++, notification);
                }
            }
            super.onPostExecute(result);
        }

        void showProgress(Context context) {
            // Rebinds the task to the given context and builds a fresh dialog there, dismissing
            // one still showing. onResume calls this so a running download gets a dialog on the
            // current activity.
            mContext = context;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle(mContext.getResources().getString(R.string.label_downloading));
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.label_Please_wait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(0);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel stops the copy loop through cancelDownload and also empties the rest
                    // of the selection.
                    cancelDownload();
                    dialog.dismiss();
                }
            });
            mProgressDialog.show();
        }

        void hideProgress() {
            // Dismisses without cancelling. The download continues, and progress updates are
            // skipped while mProgressDialog is null.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /*
    *
    * 数据获取*/
    private class DownloadFileListTask extends AsyncTask<FileBrowserPic, Integer, FileBrowserPic> {

        @Override
        protected void onPreExecute() {
            // Empties the list and the selection and restarts paging at 0 before the first page is
            // requested.
            setWaitingState(true);
            sFileList.clear();
            mFileListAdapter.notifyDataSetChanged();
            sSelectedFiles.clear();
            mfrom = 0;
            super.onPreExecute();
        }

        @Override
        protected FileBrowserPic doInBackground(FileBrowserPic... params) {
            Log.i("Browser Pic", "From:" + mfrom);
            sFileList.clear();
            // retrieveFileList returns the cursor for the next page, which is kept in mfrom for
            // ContiunedDownloadTask.
            mfrom = params[0].retrieveFileList(mDirectory, FileNode.Format.all, 0);
            return params[0];
        }

        @Override
        protected void onPostExecute(FileBrowserPic result) {
            Activity act = MyApplication.recorderActivityGlobal;
            if (act != null) {
                List<FileNode> list = result.getFileList();
                // Nodes already in sFileList, compared with equals, are removed from the result
                // before appending, so a repeated page adds no duplicates.
                list.removeAll(sFileList);
                sFileList.addAll(list);
                RefreshData();
                mFileListAdapter.notifyDataSetChanged();
                if (sFileList.size() > 0) {
                    // SDPhotoFragment.picList gets the same list object, not a copy.
                    SDPhotoFragment.picList = sFileList;
                    RL_no_photos_videos.setVisibility(View.GONE);
                    mFileListView.setVisibility(View.VISIBLE);


                    // Files have arrived, so pending retries of openWifiRun are removed. More
                    // pages follow through ContiunedDownloadTask until isCompletedPicture is true,
                    // provided downloadDataFlag allows it.
                    openWifiHandler.removeCallbacks(openWifiRun);
                    if (!result.isCompletedPicture()) {
                        if (MyApplication.downloadDataFlag) {
                            new ContiunedDownloadTask().execute(result);
                        }
                    } else {
                        setWaitingState(false);
                    }
                } else {
                    // An empty first page is retried up to asknum times, one second apart, before
                    // the no-photo message appears. With asknum at 4 the listing is tried five
                    // times in all.
                    if (asknum != 0) {
                        Log.i("PictureFragment", "aslsum:" + asknum);
                        openWifiHandler.postDelayed(openWifiRun, 1000);
                        asknum--;
                    } else {
                        mFileListView.setVisibility(View.GONE);
                        RL_no_photos_videos.setVisibility(View.VISIBLE);
                        PB_loading_data.setVisibility(View.GONE);
                        IV_no_photos_videos.setVisibility(View.VISIBLE);
                        TV_no_photos_videos_text.setText(act.getResources().getString(R.string.label_no_photo_text));

                        if (result.isCompletedPicture()) {
                            openWifiHandler.removeCallbacks(openWifiRun);
                        }
                        if (!result.isCompletedPicture()) {
                            if (MyApplication.downloadDataFlag) {
                                new ContiunedDownloadTask().execute(result);
                            }
                        } else {
                            setWaitingState(false);
                        }
                    }
                }
            }
        }

        /**
         * Fetches the next page from mfrom and appends only new nodes. It then starts itself again
         * until the browser reports the listing complete or downloadDataFlag is off.
         */
        private class ContiunedDownloadTask extends AsyncTask<FileBrowserPic, Integer, FileBrowserPic> {
            @Override
            protected FileBrowserPic doInBackground(FileBrowserPic... params) {
                Log.i("Browser Pic", "From:" + mfrom);
                mfrom = params[0].retrieveFileList(mDirectory, FileNode.Format.all, mfrom);
                Log.i("PictureFragment", "doInBackground: " + mfrom);
                return params[0];
            }

            @Override
            protected void onPostExecute(FileBrowserPic result) {
                Activity act = MyApplication.recorderActivityGlobal;

                if (act != null && act != null) {
                    List<FileNode> list = result.getFileList();
                    for (FileNode fileNode : list) {
                        Log.i("PictureFragment", "onPostExecute: " + fileNode);
                    }
                    Log.i("PictureFragment", "onPostExecute: " + list.size());
                    // The same duplicate removal as on the first page keeps nodes unique across
                    // pages.
                    list.removeAll(sFileList);

                    sFileList.addAll(list);
                    RefreshData();
                    mFileListAdapter.notifyDataSetChanged();
                    if (!result.isCompletedPicture()) {
                        if (MyApplication.downloadDataFlag) {
                            new ContiunedDownloadTask().execute(result);
                        }
                    } else {
                        setWaitingState(false);
                    }
                }
            }
        }
    }

    /**
     * Forwards strings passed to CameraPeeker.Update on to Reception of the fragment given to the
     * constructor.
     */
    class MyPeeker extends CameraPeeker {
        PictureFragment theFrag;

        MyPeeker(PictureFragment frag) {
            theFrag = frag;
        }

        @Override
        public void Update(String s) {
            theFrag.Reception(s);
        }
    }
}
