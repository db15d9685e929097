/*
 * Lists the event recordings kept on a Wi-Fi dashcam in a date-grouped grid and lets the user
 * preview, multi-select, download or delete them. On resume it reuses the list in
 * SDPhotoFragment.capList; when that list is empty it polls once a second until MyApplication
 * reports Wi-Fi, then fetches the listing page by page with DownloadFileListTask and its chained
 * ContiunedDownloadTask. Selection state, the bottom bar views and the adapter are static so that
 * static helpers such as resetChooseUI and onKeyDown can reach them, which means initView must
 * have run first. sSelectedFiles doubles as a work queue: downloadFile and CameraDeleteFile each
 * take its head, and deletions chain one task per file.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.MainActivityIJK;
import com.evsanex.neekindvr.activity.downloadManager;
import com.evsanex.neekindvr.adapter.CaptureListAdapter;
import com.evsanex.neekindvr.adapter.StickyGridAdapterForCap;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.cameraviewer.filebrowser.FileBrowserCap;
import com.evsanex.neekindvr.cameraviewer.filebrowser.ViewTag;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.model.GridviewItem;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ViewerUtils;
import com.vlcplayer.VlcVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CaptureFragment extends BaseFragment {

    public static final String TAG = "CaptureFragment";
    int Width;
    int Height;

    /**
     * In-flight thumbnail tasks. stopDownloadVideoFristFramePic cancels each entry in
     * StickyGrid_thumbnailTaskList and empties it before downloads, before each delete step and in
     * onPause; thumbnailTaskList is not touched in this class.
     */
    public static Set<StickyGridAdapterForCap.DownloadthumbnailTask> StickyGrid_thumbnailTaskList = new HashSet<StickyGridAdapterForCap.DownloadthumbnailTask>();
    public static Set<CaptureListAdapter.DownloadthumbnailTask> thumbnailTaskList = new HashSet<CaptureListAdapter.DownloadthumbnailTask>();
    private CheckedTextView checkBox = null;

    /**
     * These views are static so that resetChooseUI and onKeyDown, which are static, can use them;
     * they stay null until initView assigns them.
     */
    private static RelativeLayout RL_no_photos_videos;
    private static ImageView IV_no_photos_videos;
    private static TextView TV_no_photos_videos_text;
    private static ProgressBar PB_loading_data;
    private View noNetWork;

    /**
     * Bottom selection bar. Its INVISIBLE state is what onKeyDown checks to decide whether back
     * leaves select mode, so hiding it must use INVISIBLE, not GONE.
     */
    private static RelativeLayout RL_CaptureFragment_bottom;
    private static TextView TV_Capture_select_text;
    private static TextView TV_Capture_haveChoosed;
    private static TextView IV_Capture_del;
    private static TextView IV_Capture_download;

    private MediaMetadataRetriever retriever;
    /**
     * True while in multi-select mode: taps then toggle a file's selection instead of opening the
     * preview. The long press turns it on; resetChooseUI and a confirmed delete turn it off.
     */
    private static boolean selectCaptureFlag = false;

    private ImageView mImageView = null;
    private static ProgressDialog mDelProgressDialog = null;
    /**
     * Size of the delete batch at its start; CameraDeleteFile uses it as the progress maximum and
     * reports DelSize minus the files still queued as done.
     */
    private int DelSize = 0;
    /**
     * Set by the Cancel button of the delete progress dialog. CameraDeleteFile.onPostExecute then
     * does nothing, so the file in flight is still sent but no further delete is started.
     */
    private boolean DelFileCancel = false;

    /**
     * Last tapped file; the buttons in AlertDialogShow act on it.
     */
    private static FileNode mFileGlobal = null;
    /**
     * Full file list. onResume points it at the same object as SDPhotoFragment.capList, and
     * DownloadFileListTask hands it back there, so both names share one list.
     */
    private static ArrayList<FileNode> sFileList = new ArrayList<FileNode>();
    /**
     * Rebuilt by RefreshData; generateHeaderId fills in header ids in place, so after a refresh
     * this list and hasHeaderIdListGlobal are the same object.
     */
    private static List<GridviewItem> nonHeaderIdList = new ArrayList<GridviewItem>();
    public static List<GridviewItem> hasHeaderIdListGlobal = new ArrayList<GridviewItem>();

    /**
     * Argument bundle keys read back in onCreate.
     */
    private static final String KEY_IP = "ip";
    private static final String KEY_PATH = "path";
    private static final String KEY_DIRECTORY = "directory";

    /**
     * Fallbacks onCreate uses when the arguments leave the directory or request path unset.
     */
    public static final String DEFAULT_DIR = "Event";
    public static final String DEFAULT_PATH = "/cgi-bin/Config.cgi";

    private String mIp;
    private String mPath;
    private String mDirectory;
    private GridView mFileListView;
    private int mTotalFile;
    private static StickyGridAdapterForCap mFileListAdapter;
    /**
     * Selected files, in selection order. It also serves as a queue: downloadFile and
     * CameraDeleteFile remove its head, and PreviewVideoFromSD empties it after use.
     */
    private static List<FileNode> sSelectedFiles = new LinkedList<FileNode>();
    /**
     * Grows with each notification so every download result gets its own id and does not replace
     * an earlier one.
     */
    private static int sNotificationCount = 0;
    /**
     * The running download, or null when there is none. It is static so onResume can reattach its
     * progress dialog to a new fragment view; DownloadTask sets it back to null when it finishes
     * or is cancelled.
     */
    private static DownloadTask sDownloadTask = null;
    private ProgressDialog mProgDlg;
    /**
     * Paging offset: each retrieveFileList call returns the offset that the next
     * ContiunedDownloadTask passes back in.
     */
    private int mfrom;
    private VlcVideoView mLibVLC;
    /**
     * Back presses in select mode post onkeydownRun 10 ms later, so the selection reset runs after
     * the key event has been handled rather than inside it.
     */
    private static Handler onkeydownHandler = new Handler();
    private static Runnable onkeydownRun = new Runnable() {
        @Override
        public void run() {
            resetChooseUI();
        }
    };

    /**
     * Retries left when the camera returns an empty listing. onCreate sets it to 4; each empty
     * result reschedules the listing after 1 s and decrements it. The first request plus 4 retries
     * means the empty-state message appears after the fifth empty answer.
     */
    private int asknum;
    Handler openWifiHandler = new Handler();
    /**
     * Polls every second until MyApplication.WifiConnected is true, then takes the camera gateway
     * as mIp and starts the listing. If Wi-Fi is up but downloadDataFlag is false, it neither
     * starts a task nor posts itself again, so polling ends.
     */
    Runnable openWifiRun = new Runnable() {
        @Override
        public void run() {
            try {
                if (MyApplication.WifiConnected) {
                    mIp = MyApplication.DvrWifiGateway;
                    if (MyApplication.downloadDataFlag) {
                        new DownloadFileListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FileBrowserCap(new URL("http://" + mIp + mPath), 10000));
                    }
                } else {
                    openWifiHandler.postDelayed(this, 1000);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * mWaitingState records whether a listing is in progress. mWaitingVisible records whether the
     * fragment may show the activity's progress indicator, which it may only between onResume and
     * onPause.
     */
    private boolean mWaitingState = false;
    private boolean mWaitingVisible = false;
    private View view;

    Handler loadingHandler = new Handler();
    // Toggles the loading text on and off once a second
    Runnable loadingRun = new Runnable() {
        @Override
        public void run() {
            if (TV_no_photos_videos_text.getVisibility() == View.VISIBLE) {
                TV_no_photos_videos_text.setVisibility(View.GONE);
            } else {
                TV_no_photos_videos_text.setVisibility(View.VISIBLE);
            }
            loadingHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Null arguments are not stored, so onCreate falls back to the wifi gateway, DEFAULT_PATH or
     * DEFAULT_DIR for them.
     */
    public static CaptureFragment newInstance(String ip, String url, String directory) {
        CaptureFragment fragment = new CaptureFragment();
        Bundle args = new Bundle();
        if (ip != null) {
            args.putString(KEY_IP, ip);
        }
        if (url != null) {
            args.putString(KEY_PATH, url);
        }
        if (directory != null) {
            args.putString(KEY_DIRECTORY, directory);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Four retries for empty listings, counted down in DownloadFileListTask.onPostExecute; it
        // is reset only here, so a retry budget used up earlier stays used up across resumes.
        asknum = 4;
        // Released in onDestroy.
        retriever = new MediaMetadataRetriever();

        Bundle args = getArguments();
        if (args != null) {
            mIp = args.getString(KEY_IP);
            mPath = args.getString(KEY_PATH);
            mDirectory = args.getString(KEY_DIRECTORY);
        }

        // Without an ip argument, the DHCP gateway of the current Wi-Fi network is used. A gateway
        // of 0 means there is none, and mIp stays null until openWifiRun sets it.
        if (mIp == null) {
            WifiManager wifiManager = (WifiManager) MyApplication.recorderActivityGlobal.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                if (dhcpInfo.gateway != 0)
                    mIp = ViewerUtils.intToIp(dhcpInfo.gateway);
            }
        }
        if (mPath == null) {
            mPath = DEFAULT_PATH;
        }
        if (mDirectory == null) {
            mDirectory = DEFAULT_DIR;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_capture, container, false);
        // Both selection flags start at "0" each time the view is created.
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "CaptureSelecteAll", "0");
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "CaptureSelecteCancel", "0");

        initView();
        // The returned SSID is ignored; the call only swaps in the no-network view when the phone
        // is not on the camera's network. It needs noNetWork, so it has to follow initView.
        cheakwifissid();
        return view;
    }

    /**
     * Converts the DHCP server address to text and checks that it contains
     * MyApplication.DvrWifiGateway_copy. The check is a substring test, not an equality test. On
     * no match it hides the grid container, shows the no-network view and returns null; otherwise
     * it logs and returns the SSID.
     */
    private String cheakwifissid() {
        WifiManager wifiManager = (WifiManager) MyApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String wifissid = info.getSSID();
        DhcpInfo di = wifiManager.getDhcpInfo();
        String wifiAdress = null;
        if (info != null) {
            int ip = di.serverAddress;
            wifiAdress = NetworkUtil.long2ip((long) ip);
        }

        if (wifiAdress == null || wifiAdress.indexOf(MyApplication.DvrWifiGateway_copy) < 0) {
            Log.i("mylog", "wifissid null");
            view.findViewById(R.id.fragment_capture_container).setVisibility(View.GONE);
            noNetWork.setVisibility(View.VISIBLE);
            return null;
        } else {
            Log.i("mylog", "wifissid" + wifissid);
            Log.d("mylog", info.toString());
            Log.d("mylog", info.getSSID());
        }
        return wifissid;
    }

    /**
     * Compares the current gateway, formatted as a dotted string in mMask, with
     * MyApplication.DvrWifiGateway. On a mismatch it shows a dialog whose OK button opens the
     * system Wi-Fi picker, then returns false at once without waiting for the user.
     */
    public boolean checkWifiState() {
        WifiManager wm = (WifiManager) MyApplication.recorderActivityGlobal.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wm.getDhcpInfo();
        String mMask = Formatter.formatIpAddress(dhcpInfo.gateway);
        String strIp = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        String ssid = wm.getConnectionInfo().getSSID();
        ssid = wm.getConnectionInfo().getSSID();


        if (!mMask.equals(MyApplication.DvrWifiGateway)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    MyApplication.recorderActivityGlobal);
            alertDialog.setTitle(MyApplication.recorderActivityGlobal.getResources().getString(
                    R.string.PhotoChangeNetWork_Title));
            alertDialog.setPositiveButton(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                            startActivity(intent);
                        }
                    });

            alertDialog.setNegativeButton(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return false;
        }

        return true;
    }

    /**
     * Removes repeats in place and keeps the first occurrence, comparing with equals. The inner
     * loop runs from the end so that a removal never shifts an index it has yet to visit. Example:
     * [a,b,a,c,b], i=0 drops index 2 to give [a,b,c,b]; i=1 drops the last b to give [a,b,c].
     * Costs O(n²) and prints the result to standard output.
     */
    public static void removeDuplicate(List list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        System.out.println(list);
    }

    /**
     * Appends the file to the selection queue, then downloadFile downloads the head of that queue,
     * which is this file only if the queue was empty before.
     */
    public void downloadVideoFromSD(FileNode file) {
        file.mSelected = true;
        if (file.mSelected) {
            sSelectedFiles.add(file);
        } else {
            sSelectedFiles.remove(file);
        }
        if ((sSelectedFiles.size() > 0) && (sSelectedFiles.size() < 2)) {
            FileNode fileNode = sSelectedFiles.get(0);
            if (fileNode.mFormat == FileNode.Format.mov) {

            } else if (fileNode.mFormat == FileNode.Format.mp4) {

            }

        }

        downloadFile(MyApplication.recorderActivityGlobal, mIp);

    }

    /**
     * Looks up the views, wires the delete, download and select-all buttons, and sets up the
     * grid's tap and long-press handling. Every static view field and mFileListAdapter is assigned
     * here.
     */
    @Override
    public void initView() {
        noNetWork = view.findViewById(R.id.photo_no_network);
        RL_no_photos_videos = (RelativeLayout) view.findViewById(R.id.RL_no_photos_videos);
        TV_no_photos_videos_text = (TextView) view.findViewById(R.id.TV_no_photos_videos_text);
        PB_loading_data = (ProgressBar) view.findViewById(R.id.PB_loading_data);
        IV_no_photos_videos = (ImageView) view.findViewById(R.id.IV_no_photos_videos);

        RL_CaptureFragment_bottom = (RelativeLayout) view.findViewById(R.id.RL_CaptureFragment_bottom);
        // The bottom bar stays hidden until select mode is entered.
        RL_CaptureFragment_bottom.setVisibility(View.INVISIBLE);
        TV_Capture_select_text = (TextView) view.findViewById(R.id.TV_Video_select_text);
        TV_Capture_haveChoosed = (TextView) view.findViewById(R.id.TV_Video_haveChoosed);
        IV_Capture_del = (TextView) view.findViewById(R.id.IV_Video_del);
        IV_Capture_download = (TextView) view.findViewById(R.id.IV_Video_download);
        IV_Capture_del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialogConfirmToDel(MyApplication.recorderActivityGlobal);
            }
        });
        IV_Capture_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing happens when no file is selected.
                if (sSelectedFiles.size() != 0) {
                    MyApplication.serverDownLoadingList.addAll(sSelectedFiles);//将列表数据添加到待下载队列
                    // Tells the download screen that the queued files are event recordings.
                    MyApplication.downloadType = MyApplication.EVENT;
                    stopDownloadVideoFristFramePic();
                    // For each selected file, Glide fetches the camera thumbnail from
                    // /thumb/Event/ plus the name with "/SD/Event/" removed and saves it next to
                    // the downloads as that name plus ".png". Example: mName "/SD/Event/A.MP4" is
                    // fetched as .../thumb/Event/A.MP4 and saved as .../VIDEO/A.MP4.png. The
                    // callbacks run later, after the loop has finished.
                    for (final FileNode fileNode : sSelectedFiles) {
                        Glide.with(MyApplication.getAppContext())
                                .load("http://" + MyApplication.DvrWifiGateway_copy + "/thumb/Event/" + fileNode.mName.replace("/SD/Event/", ""))
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        File imgDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EvsanexDVR/VIDEO");
                                        File imgfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EvsanexDVR/VIDEO" + File.separator + fileNode.mName.replace("/SD/Event/", "") + ".png");
                                        Log.d(TAG, "紧急视频缩略图保存路径：" + imgfile.getAbsolutePath());
                                        Log.d(TAG, "Bitmap：" + resource);
                                        // Skips the save when the name resolves outside the VIDEO
                                        // folder, for example through "..", so the write can only
                                        // land inside that folder.
                                        if (!isInsideFolder(imgfile, imgDir)) {
                                            return;
                                        }
                                        // An older copy is removed so the new thumbnail replaces
                                        // it.
                                        if (imgfile.exists() && imgfile.isFile()) {
                                            imgfile.delete();
                                        }
                                        try {
                                            imgDir.mkdirs();
                                            imgfile.createNewFile();
                                            FileOutputStream fos = new FileOutputStream(imgfile);
                                            // Quality 100 is passed, but PNG is lossless and
                                            // Android ignores the quality value for it.
                                            resource.compress(Bitmap.CompressFormat.PNG, 100, fos);

                                            fos.flush();
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }

                    // Clearing is fine here because each Glide callback captured its own final
                    // fileNode.
                    sSelectedFiles.clear();
                    //跳转到下载界面
                    startActivity(new Intent(MyApplication.recorderActivityGlobal, downloadManager.class));
                    // Leaves select mode once the download screen has been started.
                    resetChooseUI();

                }
            }
        });

        // The button's label decides which branch runs: when it reads the "cancel" text everything
        // is deselected, otherwise everything is selected. The labels set in each branch keep
        // later taps alternating. The value 88888 is stored under CaptureSelectePositionNow.
        TV_Capture_select_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreUtils.saveIntData(MyApplication.recorderActivityGlobal, "CaptureSelectePositionNow", 88888);
                // Emptied first so that select-all does not add duplicates to entries already
                // queued.
                sSelectedFiles.clear();

                if (TV_Capture_select_text.getText().toString().equals(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel))) {

                    SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "CaptureSelecteAll", "0");

                    TV_Capture_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
                    TV_Capture_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(0)");

                    for (int i = 0, size = sFileList.size(); i < size; i++) {
                        sFileList.get(i).mSelected = false;

                    }
                } else {
                    SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "CaptureSelecteAll", "1");

                    TV_Capture_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
                    TV_Capture_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + sFileList.size() + ")");

                    // Every file is flagged and queued, and the counter shows sFileList.size().
                    for (int i = 0, size = sFileList.size(); i < size; i++) {
                        sFileList.get(i).mSelected = true;
                        sSelectedFiles.add(sFileList.get(i));
                    }
                }
                mFileListAdapter.notifyDataSetChanged();

                RL_CaptureFragment_bottom.setVisibility(View.VISIBLE);
            }
        });

        mFileListView = (GridView) view.findViewById(R.id.capture_gridview);
        // The adapter receives the header list as it is now, a Handler on the UI thread, and mIp.
        mFileListAdapter = new StickyGridAdapterForCap(MyApplication.recorderActivityGlobal, hasHeaderIdListGlobal, mFileListView, new Handler(), mIp);
        mFileListView.setAdapter(mFileListAdapter);
        mFileListView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cells without a ViewTag are ignored.
                ViewTag viewTag = (ViewTag) view.getTag();
                if (viewTag != null) {
                    FileNode file = viewTag.mFileNode;
                    mFileGlobal = file;
                    // In select mode a tap toggles the cell's check box and shows the matching
                    // selected or unselected mark.
                    if (selectCaptureFlag) {
                        checkBox = (CheckedTextView) view.findViewById(R.id.picture_gridview_checkBox);
                        mImageView = (ImageView) view.findViewById(R.id.picture_gridview_imageSelect);

                        checkBox.setChecked(!checkBox.isChecked());
                        file.mSelected = checkBox.isChecked();

                        // The new state is copied into sFileList at the tapped grid position,
                        // which relies on grid positions matching sFileList indexes.
                        sFileList.get(position).mSelected = file.mSelected;
                        mImageView.setVisibility(View.VISIBLE);
                        if (file.mSelected) {
                            sSelectedFiles.add(file);
                            mImageView.setImageResource(R.mipmap.photos_state_yes);
                        } else {
                            // LinkedList.remove(Object) removes the first entry equal to this
                            // file.
                            sSelectedFiles.remove(file);
                            mImageView.setImageResource(R.mipmap.selecte);
                        }
                        ShowSelectText();
                        TV_Capture_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + sSelectedFiles.size() + ")");
                    } else {
                        // Outside select mode a tap opens the recording in the player.
                        PreviewVideoFromSD(file);
                    }
                }
            }
        });

        mFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ViewTag viewTag = (ViewTag) view.getTag();
                if (viewTag != null) {
                    // Entering select mode starts from an empty selection with every file
                    // unflagged; the pressed position is only stored, not selected.
                    sSelectedFiles.clear();

                    if (!selectCaptureFlag) {
                        Fragment fragment = getParentFragment();
                        ((SDPhotoFragment) fragment).dj(true);

                        for (int i = 0, size = sFileList.size(); i < size; i++) {
                            sFileList.get(i).mSelected = false;
                        }

                        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "CaptureSelecteCancel", "1");
                        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "CaptureSelecteAll", "0");
                        SharedPreUtils.saveIntData(MyApplication.recorderActivityGlobal, "CaptureSelectePositionNow", position);
                        mFileListAdapter.notifyDataSetChanged();

                        ShowSelectText();
                        TV_Capture_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + sSelectedFiles.size() + ")");
                        RL_CaptureFragment_bottom.setVisibility(View.VISIBLE);
                        // The flag is set only after the UI has been prepared for select mode.
                        selectCaptureFlag = true;
                        TV_Capture_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
                    } else {

                        // A second long press while selecting leaves select mode through
                        // resetChooseUI.
                        Fragment fragment = getParentFragment();
                        ((SDPhotoFragment) fragment).dj(false);
                        resetChooseUI();
                    }
                }
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links, and adds a trailing
     * separator so that a sibling such as VIDEO2/x is not taken to be inside VIDEO. Returns false
     * if either path cannot be resolved.
     */
    private static boolean isInsideFolder(File file, File folder) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows "select all" while fewer files are selected than the grid holds, and "cancel" once
     * every item is selected. The select-all button reads this label back as its mode.
     */
    private void ShowSelectText() {
        if (sSelectedFiles.size() < hasHeaderIdListGlobal.size()) {
            TV_Capture_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
        } else {
            TV_Capture_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
        }
    }

    /**
     * Leaves select mode: resets both selection flags to "0", hides the bottom bar, zeroes the
     * counter and redraws the grid. The select button is set to the "cancel" label, so its next
     * tap runs the deselect branch. It does not clear sSelectedFiles or the files' mSelected
     * flags; callers that need that do it themselves.
     */
    public static void resetChooseUI() {

        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "CaptureSelecteAll", "0");
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "CaptureSelecteCancel", "0");
        RL_CaptureFragment_bottom.setVisibility(View.INVISIBLE);
        selectCaptureFlag = false;
        TV_Capture_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
        TV_Capture_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(0)");

        mFileListAdapter.notifyDataSetChanged();
    }

    /**
     * The file is queued and the player opens only if it is the sole entry, and only for mov or
     * mp4. The queue is emptied either way, so calling this with other files still selected opens
     * nothing and drops them.
     */
    public void PreviewVideoFromSD(FileNode mfile) {
        sSelectedFiles.add(mfile);
        if (sSelectedFiles.size() == 1) {
            FileNode fileNode = sSelectedFiles.get(0);
            if (fileNode.mFormat == FileNode.Format.mov || fileNode.mFormat == FileNode.Format.mp4) {
                Intent mIntent = new Intent(MyApplication.recorderActivityGlobal, MainActivityIJK.class);
                mIntent.putExtra("uri","http://" + mIp + fileNode.mName);
                Log.e("TAG","视频地址:"+"http://" + mIp + fileNode.mName);
                // The display name is "NK" plus the text between the first and second "NK".
                // Example: "/SD/Event/NK123.MP4" splits into ["/SD/Event/", "123.MP4"] and gives
                // "NK123.MP4". A name without "NK" throws ArrayIndexOutOfBoundsException.
                String[] temp=fileNode.mName.split("NK");
                String name="NK"+temp[1];
                mIntent.putExtra("FileName", name);
                mIntent.putExtra("mName", mfile.mName);//视频名称
                if (mfile.mFormat == FileNode.Format.mov) {
                    mIntent.putExtra("mFormat", "mov");//视频格式
                } else if (mfile.mFormat == FileNode.Format.mp4) {
                    mIntent.putExtra("mFormat", "mp4");//视频格式
                }
                mIntent.putExtra("mSize", mfile.mSize);
                mIntent.putExtra("mAttr", mfile.mAttr);
                mIntent.putExtra("mTime", mfile.mTime);
                mIntent.putExtra("mSelected", mfile.mSelected);//标示是否选中

                mIntent.putExtra("mWidthHeight", mfile.mWidthHeight);
                startActivity(mIntent);
            }
        }
        sSelectedFiles.clear();
    }

    private static void downloadFile(Context context, String ip) {
        FileNode fileNode;
        String filename;
        String urlString;

        if (sSelectedFiles.size() != 0) {
            fileNode = sSelectedFiles.remove(0);
            fileNode.mSelected = false;
            mFileListAdapter.notifyDataSetChanged();
            filename = fileNode.mName.substring(fileNode.mName.lastIndexOf("/") + 1);
            urlString = "http://" + ip + fileNode.mName;
            File appDir = ViewerUtils.getAppDirSOS();
            final File file = new File(appDir, filename);

            Log.i("Path", appDir.getPath() + File.separator + filename);

            // An existing local copy is replaced only after the user confirms; Cancel leaves it
            // and starts no download.
            if (file.exists()) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(filename);
                alertDialog.setMessage(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_file_exit));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                file.delete();
                                try {
                                    sDownloadTask = new DownloadTask(context);
                                    sDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL(urlString));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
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

    /**
     * Releases the metadata retriever, swallowing any failure, and stops the Wi-Fi polling so it
     * cannot run after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        mLibVLC = null;
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        openWifiHandler.removeCallbacks(openWifiRun);
        super.onDestroy();
    }

    /**
     * Clickability follows the waiting state on every call, but the indicator is only updated when
     * the state actually changes.
     */
    private void setWaitingState(boolean waiting) {
        mFileListView.setClickable(!waiting);

        if (mWaitingState != waiting) {
            mWaitingState = waiting;
            setWaitingIndicator(mWaitingState, mWaitingVisible);
        }
    }

    /**
     * Drives the activity's indeterminate title-bar progress; it does nothing while the fragment
     * is not allowed to show it.
     */
    private void setWaitingIndicator(boolean waiting, boolean visible) {
        if (visible) {
            Activity activity = MyApplication.recorderActivityGlobal;
            if (activity != null) {
                activity.setProgressBarIndeterminate(true);
                activity.setProgressBarIndeterminateVisibility(waiting);
            }
        }
    }

    /**
     * Hides the indicator but keeps mWaitingState, so restoreWaitingIndicator can show it again on
     * resume.
     */
    private void clearWaitingIndicator() {
        mWaitingVisible = false;
        setWaitingIndicator(false, true);
    }

    private void restoreWaitingIndicator() {
        mWaitingVisible = true;
        setWaitingIndicator(mWaitingState, true);
    }

    /**
     * Offers two actions for mFileGlobal: the negative button previews it, the positive button
     * downloads it.
     */
    public void AlertDialogShow(Context mContext) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_liveOnline),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreviewVideoFromSD(mFileGlobal);
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_downLoadNow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadVideoFromSD(mFileGlobal);
                    }
                });
        alertDialog.show();
    }

    /**
     * After the user confirms, leaves select mode, records the batch size, shows the progress
     * dialog and starts the first CameraDeleteFile with no URLs, because that task reads its file
     * from sSelectedFiles. An empty selection only shows a toast.
     */
    public void AlertDialogConfirmToDel(Context mContext) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_del_all));

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.discoverChangeNetWork_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.discoverChangeNetWork_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (sSelectedFiles.size() == 0) {
                            ToastUtil.showShort(MyApplication.recorderActivityGlobal, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_plsChooseSomething));
                        } else {
                            stopDownloadVideoFristFramePic();

                            SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "CaptureSelecteAll", "0");
                            SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "CaptureSelecteCancel", "0");
                            RL_CaptureFragment_bottom.setVisibility(View.INVISIBLE);
                            selectCaptureFlag = false;

                            DelSize = sSelectedFiles.size();
                            showDelProgress(MyApplication.recorderActivityGlobal);
                            new CameraDeleteFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{});
                        }
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onResume() {
        if (mFileListAdapter != null) {
            // Lets the adapter resume the work that onStop paused.
            mFileListAdapter.setRun(true);
        }

        mLibVLC = new VlcVideoView(getActivity());
        if (mLibVLC != null) {

            mLibVLC.onStop();
        }

        restoreWaitingIndicator();
        // Reuses the list SDPhotoFragment already holds.
        sFileList = SDPhotoFragment.capList;
        // The grid is shown only when files exist and CaptureFragmentOpenFlag is set. Otherwise
        // the loading state is shown and polling restarts; the callback is removed before posting
        // so that only one poll is ever pending.
        if (sFileList.size() > 0 && MyApplication.CaptureFragmentOpenFlag) {//当有数据并且选择了第二个碎片则显示列表
            RL_no_photos_videos.setVisibility(View.GONE);
            mFileListView.setVisibility(View.VISIBLE);
        } else {
            RL_no_photos_videos.setVisibility(View.VISIBLE);
            mFileListView.setVisibility(View.GONE);

            IV_no_photos_videos.setVisibility(View.GONE);
            PB_loading_data.setVisibility(View.VISIBLE);
            TV_no_photos_videos_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.xlistview_header_hint_loading));

            openWifiHandler.removeCallbacks(openWifiRun);
            openWifiHandler.post(openWifiRun);
        }

        // A download still running from an earlier view gets a new progress dialog on this
        // activity. With no download, the first resume sets CaptureFragmentOpenFlag so later
        // resumes may show a cached list.
        if (sDownloadTask != null) {
            sDownloadTask.showProgress(MyApplication.recorderActivityGlobal);
        } else if (!MyApplication.CaptureFragmentOpenFlag) {
            MyApplication.CaptureFragmentOpenFlag = true;

        }

        Log.d(TAG, "onResume");
        // Every resume starts outside select mode.
        resetChooseUI();
        super.onResume();
    }



    @Override
    public void onPause() {
        // Hides the indicator, stops polling, detaches the download dialog while the download
        // keeps running, and cancels thumbnail loads.
        clearWaitingIndicator();
        openWifiHandler.removeCallbacks(openWifiRun);
        if (sDownloadTask != null) {
            sDownloadTask.hideProgress();
        }
        stopDownloadVideoFristFramePic();

        super.onPause();
    }

    /**
     * cancel(false) does not interrupt a task that is already running; the set is emptied even so.
     */
    private void stopDownloadVideoFristFramePic() {
        for (StickyGridAdapterForCap.DownloadthumbnailTask i : StickyGrid_thumbnailTaskList) {
            i.cancel(false);
        }
        StickyGrid_thumbnailTaskList.clear();
    }

    /**
     * Static so the hosting activity can forward key presses. Back is passed on (false) only when
     * the bottom bar is INVISIBLE; otherwise it is consumed and the selection reset is posted. Any
     * other key also returns true.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (RL_CaptureFragment_bottom.getVisibility() == View.INVISIBLE) {
                return false;
            } else {
                onkeydownHandler.postDelayed(onkeydownRun,10);
                Log.e("CaptureFragment", "VideoFragmet事件");
            }
        }
        return true;
    }


    /**
     * Replaces any delete dialog still showing and clears DelFileCancel for the new batch. The
     * dialog cannot be closed with back; its Cancel button sets DelFileCancel and dismisses it.
     */
    void showDelProgress(Context context) {
        if ((mDelProgressDialog != null) && mDelProgressDialog.isShowing()) {
            mDelProgressDialog.dismiss();
        }

        DelFileCancel = false;
        mDelProgressDialog = new ProgressDialog(context);
        mDelProgressDialog.setTitle(context.getResources().getString(R.string.label_DelingFiles));
        mDelProgressDialog.setCancelable(false);

        mDelProgressDialog.setMax(DelSize);
        mDelProgressDialog.setProgress(0);
        mDelProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDelProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mDelProgressDialog.dismiss();
                        DelFileCancel = true;
                    }
                });

        mDelProgressDialog.show();
    }

    /**
     * Sleeps for the given number of milliseconds and swallows an interruption.
     */
    private static void Delay_1sec(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps each FileNode in a GridviewItem whose date key is the first ten characters of mTime,
     * so files whose times share those characters fall under one header. mTime must be at least
     * ten characters or substring throws. An empty input gives an empty list.
     */
    public static List<GridviewItem> FileNode_To_nonHeaderIdList(List<FileNode> xFileNodeList) {
        List<GridviewItem> noHeaderIdList = new ArrayList<GridviewItem>();
        FileNode mFileNode = null;
        int index = 0;
        if (xFileNodeList.size() != 0) {
            for (FileNode xFileNode : xFileNodeList) {
                // The null node and fixed date string are overwritten on the next two lines.
                GridviewItem gridviewItem = new GridviewItem(mFileNode, "2016-88-99");
                noHeaderIdList.add(gridviewItem);
                noHeaderIdList.get(index).setmFileNode(xFileNode);
                noHeaderIdList.get(index).setmDate(xFileNode.mTime.substring(0, 10));
                index++;
            }
        }
        return noHeaderIdList;
    }

    /**
     * Gives each distinct date a header id in order of first appearance, starting at 1, and reuses
     * that id for later items with the same date. Example: dates A, A, B, A get ids 1, 1, 2, 1.
     * Items are neither sorted nor copied; the input list is changed in place and returned.
     */
    private List<GridviewItem> generateHeaderId(List<GridviewItem> nonHeaderIdList) {
        Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
        int mHeaderId = 1;
        ListIterator<GridviewItem> it = nonHeaderIdList.listIterator();
        while (it.hasNext()) {
            GridviewItem mGridItem = (GridviewItem) it.next();
            String ymd = mGridItem.getmDate();
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItem.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId++;  //之后再分别设置相应的headId
            } else {
                mGridItem.setHeaderId(mHeaderIdMap.get(ymd).intValue());
            }
        }
        List<GridviewItem> hasHeaderIdList = nonHeaderIdList;
        return hasHeaderIdList;
    }

    /**
     * Rebuilds the grid items and their header ids from sFileList; callers must call
     * notifyDataSetChanged afterwards.
     */
    private void RefreshData() {
        nonHeaderIdList = FileNode_To_nonHeaderIdList(sFileList);
        hasHeaderIdListGlobal = generateHeaderId(nonHeaderIdList);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mFileListAdapter != null) {
            mFileListAdapter.setRun(false);
        }
    }

    /**
     * Called from outside this class to leave select mode.
     */
    public void dj() {
        resetChooseUI();

    }

    /**
     * Deletes one file per task, always the head of sSelectedFiles. onPostExecute removes that
     * head and starts a new task while entries remain, so a batch of N files runs N tasks in a
     * row.
     */
    private class CameraDeleteFile extends AsyncTask<URL, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {

            // Progress is reported before the request. Example: with DelSize 3 the first task
            // reports 0/3, and the next task, with 2 files left, reports 1/3.
            publishProgress(DelSize, DelSize - sSelectedFiles.size());
            // The head is only read here; onPostExecute removes it.
            FileNode fileNode = sSelectedFiles.get(0);
            String response = null;
            URL xUrl = CameraCommand.commandSetdeletesinglefileUrl(fileNode.mName);
            // A null command URL leaves response null, which onPostExecute treats as a failure.
            if (xUrl != null) {
                response = CameraCommand.sendRequest(xUrl);
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mDelProgressDialog != null) {
                final long max = values[0];
                final long progress = values[1];
                mDelProgressDialog.setMax((int) max);
                mDelProgressDialog.setProgress((int) progress);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // After a cancel nothing is updated: the file in flight stays at the head of
            // sSelectedFiles and no further task is started.
            if (!DelFileCancel) {
                Activity activity = MyApplication.recorderActivityGlobal;
                FileNode fileNode;
                fileNode = sSelectedFiles.remove(0);
                // A null response or one exactly equal to "709\n?" counts as a failure. The whole
                // batch then stops with a toast, and any remaining files stay in sSelectedFiles.
                if ((result == null) || (result.equals("709\n?"))) {
                    if (activity != null) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.message_command_failed), Toast.LENGTH_SHORT).show();
                        setWaitingState(false);
                    }
                    resetChooseUI();
                    mDelProgressDialog.dismiss();
                } else {
                    // On success the file leaves sFileList and the grid data is rebuilt before the
                    // next file is tried.
                    fileNode.mSelected = false;
                    sFileList.remove(fileNode);
                    RefreshData();
                    mFileListAdapter.notifyDataSetChanged();


                    // Thumbnail tasks are cancelled again before each further delete.
                    if (sSelectedFiles.size() > 0) {
                        stopDownloadVideoFristFramePic();
                        new CameraDeleteFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{});
                    } else {
                        ToastUtil.showShort(MyApplication.recorderActivityGlobal, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_del_all_done));
                        setWaitingState(false);
                        resetChooseUI();

                        mDelProgressDialog.dismiss();
                    }
                }
                super.onPostExecute(result);
            }
        }
    }



    /**
     * Fetches the first page of the listing from offset 0 and, while the camera reports more,
     * chains ContiunedDownloadTask for the rest. The list, the selection and the offset are
     * cleared first so the grid starts empty.
     */
    private class DownloadFileListTask extends AsyncTask<FileBrowserCap, Integer, FileBrowserCap> {

        @Override
        protected void onPreExecute() {
            setWaitingState(true);
            sFileList.clear();
            mFileListAdapter.notifyDataSetChanged();
            sSelectedFiles.clear();
            mfrom = 0;
            super.onPreExecute();
        }

        @Override
        protected FileBrowserCap doInBackground(FileBrowserCap... browsers) {
            Log.i("Browser Cap", "From:" + mfrom);
            sFileList.clear();
            // Stores the offset returned by retrieveFileList for the next page.
            mfrom = browsers[0].retrieveFileList(mDirectory, FileNode.Format.all, 0);

            return browsers[0];
        }

        @Override
        protected void onPostExecute(FileBrowserCap result) {
            Activity activity = MyApplication.recorderActivityGlobal;
            if (activity != null) {
                List<FileNode> fileList = result.getFileList();
                // Drops entries already present (by equals) and appends the rest, so repeated
                // pages do not duplicate files. removeAll changes the browser's own list.
                fileList.removeAll(sFileList);
                sFileList.addAll(fileList);
                RefreshData();
                mFileListAdapter.notifyDataSetChanged();
                if (sFileList.size() > 0) {
                    // Makes the list available to SDPhotoFragment so a later onResume can show it
                    // without asking the camera again.
                    SDPhotoFragment.capList = sFileList;
                    RL_no_photos_videos.setVisibility(View.GONE);
                    mFileListView.setVisibility(View.VISIBLE);
                    openWifiHandler.removeCallbacks(openWifiRun);
                    // Paging goes on only while downloadDataFlag is set; with the flag off, an
                    // incomplete listing stays partial and the waiting state stays on.
                    if (!result.isCompletedCapture()) {
                        if (MyApplication.downloadDataFlag) {
                            new ContiunedDownloadTask().execute(result);
                        }
                    } else {
                        setWaitingState(false);
                    }
                } else if (asknum != 0) {
                    openWifiHandler.postDelayed(openWifiRun, 1000);
                    asknum--;
                } else {
                    // Out of retries: shows the no-video state, but still pages further if the
                    // camera reports more.
                    RL_no_photos_videos.setVisibility(View.VISIBLE);
                    mFileListView.setVisibility(View.GONE);
                    TV_no_photos_videos_text.setText(activity.getResources().getString(R.string.label_no_video_text));
                    IV_no_photos_videos.setVisibility(View.VISIBLE);
                    PB_loading_data.setVisibility(View.GONE);
                    if (result.isCompletedCapture()) {
                        openWifiHandler.removeCallbacks(openWifiRun);
                    }
                    if (!result.isCompletedCapture()) {
                        if (MyApplication.downloadDataFlag) {
                            new ContiunedDownloadTask().execute(result);
                        }
                    } else {
                        setWaitingState(false);

                    }
                }
            }
        }

        /**
         * Fetches the next page from mfrom, merges it the same way, and starts another instance
         * until isCompletedCapture is true or downloadDataFlag turns off. execute() runs it on
         * AsyncTask's default serial executor.
         */
        private class ContiunedDownloadTask extends AsyncTask<FileBrowserCap, Integer, FileBrowserCap> {

            @Override
            protected FileBrowserCap doInBackground(FileBrowserCap... browsers) {
                Log.i("Browser Cap", "From:" + mfrom);
                mfrom = browsers[0].retrieveFileList(mDirectory, FileNode.Format.all, mfrom);
                return browsers[0];
            }

            @Override
            protected void onPostExecute(FileBrowserCap result) {
                Activity activity = MyApplication.recorderActivityGlobal;
                if (activity != null) {
                    List<FileNode> fileList = result.getFileList();
                    fileList.removeAll(sFileList);
                    sFileList.addAll(fileList);
                    RefreshData();
                    mFileListAdapter.notifyDataSetChanged();
                    if (!result.isCompletedCapture()) {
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
     * Downloads one file into ViewerUtils.getAppDirSOS() and reports the result as a notification.
     * It is static and kept in sDownloadTask so that it outlives a fragment view; onResume
     * reattaches its dialog with showProgress. A Wi-Fi lock and a wake lock are held from
     * onPreExecute until onPostExecute or onCancelled.
     */
    private static class DownloadTask extends AsyncTask<URL, Long, Boolean> {
        String mIp;
        String mFileName;
        boolean mCancelled;
        Context mContext;
        WifiManager.WifiLock mWifiLock;
        PowerManager.WakeLock mWakeLock;
        private ProgressDialog mProgressDialog;

        /**
         * This context is replaced each time showProgress is called.
         */
        DownloadTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            Log.i("DownloadTask", "onPreExecute");
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

            // A full-mode Wi-Fi lock keeps the radio on; the wake lock turns the screen on and
            // keeps it dim for the whole transfer.
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadTask");
            mWifiLock.acquire();

            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP
                    , "DownloadTask");
            mWakeLock.acquire();

            // The cancel flag is reset before the dialog whose Cancel button can set it is shown.
            mCancelled = false;
            showProgress(mContext);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(URL... Url) {
            Log.i("DownloadTask", "doInBackground " + Url[0]);
            try {
                mIp = Url[0].getHost();
                HttpURLConnection urlConnection = (HttpURLConnection) Url[0].openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(3 * 1000);
                urlConnection.setReadTimeout(10 * 1000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                // Asking for identity encoding stops Android's HttpURLConnection from requesting
                // gzip, so the content length stays valid and matches the bytes written.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();

                // The local name is the part of the URL path after the last separator.
                mFileName = Url[0].getFile().substring(Url[0].getFile().lastIndexOf(File.separator) + 1);
                File appDir = ViewerUtils.getAppDirSOS();
                File file = new File(appDir, mFileName);
                Log.i("Path", appDir.getPath() + File.separator + mFileName);

                FileOutputStream fileOutput;
                try {
                    // Any previous copy is replaced. If the file cannot be created, the connection
                    // is closed before the exception reaches the outer catch, which returns false.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fileOutput = new FileOutputStream(file);
                } catch (IOException e) {
                    inputStream.close();
                    urlConnection.disconnect();
                    throw e;
                }
                // Reads in chunks of up to 100 KB.
                byte[] buffer = new byte[100 * 1024];

                try {
                    Log.i("progress", "Content-Length: " + urlConnection.getContentLength());
                    while (true) {
                        int bufferLength = inputStream.read(buffer);
                        if (bufferLength <= 0) {
                            break;
                        } else {
                            // Progress is published before each chunk is written, so file.length()
                            // trails by one chunk. The content length is -1 when the server sends
                            // none.
                            publishProgress(Long.valueOf(urlConnection.getContentLength()),
                                            Long.valueOf(file.length()));
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                        // Checked once per chunk, so a cancel takes effect after the current read.
                        if (mCancelled) {
                            break;
                        }
                    }
                    urlConnection.disconnect();
                } finally {
                    inputStream.close();
                    fileOutput.close();
                    urlConnection.disconnect();
                }

                // A cancelled download's partial file is deleted.
                if (mCancelled && file.exists()) {
                    file.delete();
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            if (mProgressDialog != null) {
                long max = progress[0].intValue();
                long count = progress[1].intValue();
                String unit = "Bytes";

                mProgressDialog.setMessage(mFileName + "\n" + mContext.getResources().getString(R.string.label_Please_wait));
                if (max != -1) {
                    if (max > 1024) {
                        max = max / 1024;
                        count = count / 1024;
                        unit = "KB";
                    }
                    if (max > 1024) {
                        max = max / 1024;
                        count = count / 1024;
                        unit = "MB";
                    }
                } else {
                    if (count > 1024) {
                        count = count / 1024;
                        unit = "KB";
                    }
                    max = count * 2;
                }
                Log.i("Progress", "Progress " + count);
                mProgressDialog.setMax((int) max);
                mProgressDialog.setProgress((int) (count));
                // ProgressDialog fills the first placeholder with the progress and the second with
                // the maximum.
                mProgressDialog.setProgressNumberFormat("%1d/%2d " + unit);
            }
            super.onProgressUpdate(progress);
        }

        /**
         * Runs on the UI thread from the dialog's Cancel button. The transfer loop sees mCancelled
         * after its current chunk; queued files are unflagged and dropped so no further download
         * follows.
         */
        private void cancelDownload() {
            mCancelled = true;
            for (FileNode fileNode : sSelectedFiles) {
                fileNode.mSelected = false;
            }

            sSelectedFiles.clear();
            mFileListAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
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
            int nIcon;

            Log.i("DownloadTask", "onPostExecute " + mFileName + " " + (mCancelled ? "CANCELLED" : (result ? "SUCCESS" : "FAIL")));
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            sDownloadTask = null;
            mWakeLock.release();
            mWifiLock.release();

            if (mContext != null) {
                String ext = mFileName.substring(mFileName.lastIndexOf(".") + 1).toLowerCase(Locale.US);
                if (ext.equalsIgnoreCase("jpg")) {
                    nIcon = R.drawable.type_photo;
                } else {
                    nIcon = R.drawable.type_video;
                }

                if (!result) {
                    if (!mCancelled) {
                        Notification notification = new Notification.Builder(mContext)
                                .setContentTitle(mFileName)
                                .setSmallIcon(nIcon)
                                .setContentText("Download Failed")
                                .getNotification();

                        NotificationManager notificationManager =
                                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
                        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(sNotificationCount++, notification);
                    } else {
                        Notification notification = new Notification.Builder(mContext)
                                .setContentTitle(mFileName)
                                .setSmallIcon(nIcon)
                                .setContentText("Download Cancelled")
                                .getNotification();

                        NotificationManager notificationManager =
                                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(sNotificationCount++, notification);
                    }
                } else {
                    // On success, tapping the notification opens the file with ACTION_VIEW and the
                    // MIME type looked up from its extension; that lookup returns null for
                    // extensions it does not know.
                    Uri uri = Uri.parse("file://" + ViewerUtils.getAppDirSOS() + File.separator + mFileName);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    Log.i("MIME", ext + "  ==>  " + mimeType);

                    Log.i("Path", uri.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

                    Notification notification = new Notification.Builder(mContext)
                            .setContentTitle(mFileName)
                            .setSmallIcon(nIcon)
                            .setContentText("Download Completed")
                            .setContentIntent(pIntent)
                            .getNotification();

                    NotificationManager notificationManager =
                            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(sNotificationCount++, notification);
                }
            }
            super.onPostExecute(result);
        }

        /**
         * Rebuilds the progress dialog on the given context, closing any one still showing, which
         * lets onResume move it to a new activity. It cannot be closed with back; its Cancel
         * button calls cancelDownload.
         */
        void showProgress(Context context) {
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
            mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelDownload();
                            dialog.dismiss();
                        }
                    });

            mProgressDialog.show();
        }

        /**
         * While mProgressDialog is null, onProgressUpdate skips all updates until showProgress is
         * called again.
         */
        void hideProgress() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

}
