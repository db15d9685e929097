/*
 * Lists the short videos stored on a dashcam's SD card over Wi‑Fi in a date‑grouped grid, and lets
 * the user preview, multi‑select, delete and download them. On resume it reuses
 * SDPhotoFragment.shortList, or shows a loading view and posts openWifiRun, which waits for
 * MyApplication.WifiConnected and then runs DownloadFileListTask against the camera's CGI path;
 * results merge into sFileList and RefreshData rebuilds the headered items the adapter shows.
 * Selection lives in static fields (sSelectedFiles, selectVideoFlag and the bottom‑bar views),
 * which the static resetChooseUI, downloadFile and onKeyDown also touch, so initView must have run
 * first. Deletes run CameraDeleteFile once per selected file, each task starting the next, and
 * single downloads run DownloadTask with Wi‑Fi and wake locks and end in a notification.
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
import com.evsanex.neekindvr.adapter.StickyGridAdapterForShort;
import com.evsanex.neekindvr.adapter.VideoListAdapter;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.cameraviewer.CameraPeeker;
import com.evsanex.neekindvr.cameraviewer.filebrowser.FileBrowser;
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

public class ShortFilmFragment extends BaseFragment {
    public static final String TAG = "ShortFilmFragment";
    public static final String DEFAULT_PATH = "/cgi-bin/Config.cgi";
    public static final String DEFAULT_DIR = "Share";
    private static final String KEY_IP = "ip";
    private static final String KEY_PATH = "path";
    private static final String KEY_DIRECTORY = "directory";
    /**
     * Static so the static helpers (downloadFile, resetChooseUI, DownloadTask.cancelDownload) can
     * reach the grid and adapter; both are null until initView runs, so those helpers must not be
     * called before then.
     */
    private static GridView mFileListView;
    private static StickyGridAdapterForShort mFileListAdapter;
    /**
     * stopDownloadVideoFristFramePic cancels every task in this set and empties it; that happens
     * before a delete or download starts and on pause, so thumbnail requests do not compete with
     * those transfers.
     */
    public static Set<StickyGridAdapterForShort.DownloadthumbnailTask> StickyGrid_thumbnailTaskList = new HashSet<StickyGridAdapterForShort.DownloadthumbnailTask>();

    public static Set<VideoListAdapter.DownloadthumbnailTask> thumbnailTaskList = new HashSet<VideoListAdapter.DownloadthumbnailTask>();
    /**
     * True while the grid is in multi‑select mode: a tap then toggles the item's checkbox instead
     * of opening the player. A long press sets it; resetChooseUI and the delete confirmation clear
     * it.
     */
    private static boolean selectVideoFlag = false;
    private static ProgressDialog mDelProgressDialog = null;
    /**
     * onResume replaces this with the very list object held in SDPhotoFragment.shortList, so
     * removals made by a delete are seen by that field too. The item click handler indexes it by
     * grid position.
     */
    private static ArrayList<FileNode> sFileList = new ArrayList<FileNode>();
    private static List<GridviewItem> nonHeaderIdList = new ArrayList<GridviewItem>();
    /**
     * RefreshData assigns a newly built list here; ShowSelectText compares the selection count
     * against its size to decide the select‑all label.
     */
    public static List<GridviewItem> hasHeaderIdListGlobal = new ArrayList<GridviewItem>();
    /**
     * Ordered queue of chosen files: taps append in tap order, and downloadFile and
     * CameraDeleteFile each take the head (index 0), one file per step, so a LinkedList keeps
     * remove(0) cheap.
     */
    private static List<FileNode> sSelectedFiles = new LinkedList<FileNode>();
    /**
     * Last file tapped in the grid; the preview and download buttons of AlertDialogShow act on it.
     */
    private static FileNode mFileGlobal;
    /**
     * Host of the camera. onCreate sets it from the DHCP gateway only while it is still null;
     * openWifiRun and VideoDownloadVideoFromSD overwrite it with MyApplication.DvrWifiGateway.
     */
    private static String mIp;
    /**
     * Incremented after each notification so every download result gets its own id and does not
     * replace an earlier one.
     */
    private static int sNotificationCount = 0;
    /**
     * The running download, or null when none; it is static so a download outlives the fragment,
     * and onResume/onPause re‑show and hide its dialog.
     */
    private static DownloadTask sDownloadTask = null;
    /**
     * Defers resetChooseUI by 10 ms when the back key closes select mode.
     */
    private static Handler onkeydownHandler = new Handler();
    private MediaMetadataRetriever retriever;
    private String mPath;
    private String mDirectory;
    /**
     * Continuation offset returned by FileBrowser.retrieveFileList; DownloadFileListTask resets it
     * to 0 and ContiunedDownloadTask passes it back to fetch the next part of the listing.
     */
    private int mfrom = 0;
    private ImageView mIv;
    private CheckedTextView checkBox = null;
    private ImageView mImageView = null;
    private View view;
    private ProgressDialog mProgDlg;
    private boolean mCancelDelete;
    private int mTotalFile;
    /**
     * Number of files selected when the delete started; CameraDeleteFile reports progress as
     * DelSize minus the files still queued.
     */
    private int DelSize = 0;
    /**
     * Set by the Cancel button of the delete progress dialog; a finished CameraDeleteFile then
     * does nothing, so no further delete is started.
     */
    private boolean DelFileCancel = false;
    private VlcVideoView mLibVLC;
    private static RelativeLayout RL_Short_bottom;
    private static RelativeLayout RL_no_photos_videos;
    private static TextView TV_no_photos_videos_text;
    private static ProgressBar PB_loading_data;
    private static ImageView IV_no_photos_videos;
    private static TextView TV_Short_select_text;
    private static TextView TV_Short_del;
    private static TextView TV_Short_download;
    private static TextView TV_Short_haveChoosed;
    private View noNetWork;

    public void Reception(String s) {

    }

    /**
     * Returns a VideoFragment, not an instance of this class; each non‑null argument is put in the
     * bundle under its key and null arguments are left out, so the receiver sees them as absent.
     */
    public static VideoFragment newInstance(
            String ip, String path, String directory) {
        VideoFragment fragment = new VideoFragment();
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

    /**
     * Resolves the camera host and the listing defaults. mIp is static, so the DHCP lookup only
     * happens when no earlier instance has set it; a gateway of 0 means no lease, and mIp then
     * stays null. Any exception, such as a missing recorder activity, is swallowed so creation
     * still succeeds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        retriever = new MediaMetadataRetriever();
        if (mIp == null) {
            try {
                WifiManager wifiManager = (WifiManager) MyApplication.recorderActivityGlobal.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                // The DHCP gateway is an int in network byte order; ViewerUtils.intToIp turns it
                // into the dotted string used in the URLs below.
                if (dhcpInfo != null && dhcpInfo.gateway != 0) {
                    mIp = ViewerUtils.intToIp(dhcpInfo.gateway);
                }
            } catch (Exception ignored) {
            }
        }
        if (mPath == null) {
            mPath = DEFAULT_PATH;
        }
        if (mDirectory == null) {
            mDirectory = DEFAULT_DIR;
            Log.e("mDirczsas", mDirectory);
        }
        // Number of extra listing attempts DownloadFileListTask makes when the camera returns no
        // files; each retry uses one, so with 4 there are at most five listings per fragment
        // creation.
        asknum = 4;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("mylog", "VideoFragment:oncreate");
        view = inflater.inflate(R.layout.fragment_shortfilm, container,
                false);
        // Both select flags are stored as "0" so a fresh view starts with nothing marked as
        // select‑all or cancelled.
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "VideoSelecteAll", "0");
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "VideoSelecteCancel", "0");
        // initView must run before cheakwifissid, because cheakwifissid shows noNetWork, which
        // initView looks up; swapping them would throw a NullPointerException when the phone is
        // off the camera's Wi‑Fi.
        initView();
        cheakwifissid();
        return view;
    }

    /**
     * Decides whether the phone is on the camera's network by checking that the DHCP server
     * address, converted with NetworkUtil.long2ip, contains MyApplication.DvrWifiGateway_copy as a
     * substring. When it does not, it hides the video container, shows the no‑network view and
     * returns null; otherwise it returns the SSID as reported by WifiInfo, which Android wraps in
     * quotes when the name is readable.
     */
    private String cheakwifissid() {
        WifiManager wifiManager = (WifiManager) MyApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifissid = wifiInfo.getSSID();
        String DVR_ip = null;
        DhcpInfo di = wifiManager.getDhcpInfo();
        if (wifiInfo != null)
            //获得WLAN连接的IP
            DVR_ip = NetworkUtil.long2ip(di.serverAddress);
        if (DVR_ip != null && DVR_ip.indexOf(MyApplication.DvrWifiGateway_copy) >= 0) {
            Log.i("mylog", "wifissid" + wifissid);
            Log.d("mylog", wifiInfo.toString());
            Log.d("mylog", wifiInfo.getSSID());
        } else {
            Log.i("mylog", "wifissid null");
            wifissid = null;
            view.findViewById(R.id.fragment_video_container).setVisibility(View.GONE);
            noNetWork.setVisibility(View.VISIBLE);
        }
        return wifissid;
    }

    /**
     * Probes every host from 0 to 254 in the subnet of DvrWifiGateway_copy, starting one listing
     * task per host and sleeping 5 s between them. The sleeps block the calling thread for 255 × 5
     * s = 1275 s in total, so this must not run on the main thread. Each iteration also overwrites
     * the static mIp.
     */
    private void testConnectDVR() {
        for (int index = 0; index < 255; index++) {
            // Keeps everything up to and including the last dot of the gateway string and appends
            // the loop index, so only the last part of the address varies.
            mIp = MyApplication.DvrWifiGateway_copy.substring(0, MyApplication.DvrWifiGateway_copy.lastIndexOf('.') + 1) + String.valueOf(index);
            try {
                new DownloadFileListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new FileBrowser(new URL("http://" + mIp + mPath), 10000));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true only when the DHCP gateway, formatted as dotted text, equals
     * MyApplication.DvrWifiGateway. Otherwise it shows a dialog whose OK button opens the system
     * Wi‑Fi picker and returns false at once; the dialog does not block, so the caller never
     * learns what the user chose.
     */
    public boolean checkWifiState() {
        WifiManager wifiManager = (WifiManager) MyApplication.recorderActivityGlobal.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String gateway = Formatter.formatIpAddress(dhcpInfo.gateway);
        String localIp = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiSsid = wifiManager.getConnectionInfo().getSSID();
        boolean checkWifiStatus = false;

        if (!gateway.equals(MyApplication.DvrWifiGateway)) // 如果当前处在未连接DVRWIFI的状态，则跳出对话框
        {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    MyApplication.recorderActivityGlobal);
            alertDialog.setTitle(MyApplication.recorderActivityGlobal.getResources().getString(
                    R.string.PhotoChangeNetWork_Title));
            // 如果当前WIFI的IP跟DVRWIFI的IP不一样，则连接DVRWIFI
            alertDialog.setPositiveButton(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                            startActivity(intent);
                        }
                    });
            // 如果按下取消，则直接退出，不再连接DVRWIFI
            alertDialog.setNegativeButton(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();

        } else {
            checkWifiStatus = true;
        }
        return checkWifiStatus;
    }

    /**
     * Starts downloading only the head of sSelectedFiles; one call handles one file and nothing
     * here loops over the rest. It builds the URL from the host and the node's full path, picks
     * the local folder from the file name, and asks before overwriting an existing copy.
     */
    private static void downloadFile(final Context context, final String ip) {
        int size = sSelectedFiles.size();
        if (sSelectedFiles.size() != 0) {
            // The file is dequeued and unmarked before the overwrite question, so pressing Cancel
            // in that dialog drops it from the queue without downloading it.
            final FileNode file = sSelectedFiles.remove(0);
            file.mSelected = false;
            mFileListAdapter.notifyDataSetChanged();

            String filename = file.mName.substring(file.mName.lastIndexOf("/") + 1);
            final String urlString = "http://" + ip + file.mName;
            File path;
            // Order matters: names are tested for NK_D, then NK_S, then SHARE. For example,
            // "/SD/Share/SHARE_0001.MP4" gives the name "SHARE_0001.MP4", which contains none of
            // the first two but contains SHARE, so it goes to the DVR folder; any other name goes
            // to the "other" folder.
            if (filename.contains("NK_D")) {
                path = ViewerUtils.getAppDirDVR();
            } else if (filename.contains("NK_S")) {
                path = ViewerUtils.getAppDirSOS();
            } else if (filename.contains("SHARE")) {
                path = ViewerUtils.getAppDirDVR();
            } else {
                path = ViewerUtils.getAppDirOther();
            }
            final File destFile = new File(path, filename);
            Log.i("Path", path.getPath() + File.separator + filename);
            if (destFile.exists()) {
                AlertDialog ad = new AlertDialog.Builder(context).create();
                ad.setTitle(filename);
                ad.setMessage(MyApplication.recorderActivityGlobal.getResources().getString(
                        R.string.label_file_exit));
                ad.setButton(DialogInterface.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getResources().getString(
                                R.string.label_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                ad.setButton(DialogInterface.BUTTON_POSITIVE, MyApplication.recorderActivityGlobal.getResources().getString(
                        R.string.label_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The old copy is deleted before the task starts; DownloadTask
                                // also deletes and recreates the file itself before writing.
                                destFile.delete();
                                try {
                                    sDownloadTask = new DownloadTask(
                                            context);
                                    sDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL(urlString));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                ad.show();

            } else {
                try {
                    sDownloadTask = new DownloadTask(
                            context);
                    sDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL(urlString));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks the file, appends it to the queue and calls downloadFile with the current mIp. Because
     * downloadFile takes the head of the queue, it downloads this file only when nothing was
     * queued before it.
     */
    public void downloadVideoFromSD(FileNode file) {
        file.mSelected = true;
        if (file.mSelected) {
            sSelectedFiles.add(file);
        } else {
            sSelectedFiles.remove(file);
        }
        if (sSelectedFiles.size() > 0 && sSelectedFiles.size() < 2
                && sSelectedFiles.get(0).mFormat != FileNode.Format.mov) {

            if (sSelectedFiles.get(0).mFormat == FileNode.Format.mp4) {
            }


        }
        downloadFile(MyApplication.recorderActivityGlobal, mIp);
    }

    /**
     * Static version of downloadVideoFromSD that first sets mIp to MyApplication.DvrWifiGateway,
     * so the download URL does not depend on the DHCP lookup done in onCreate.
     */
    public static void VideoDownloadVideoFromSD(Context mContext, FileNode file) {
        file.mSelected = true;
        if (file.mSelected) {
            sSelectedFiles.add(file);
        } else {
            sSelectedFiles.remove(file);
        }
        if (sSelectedFiles.size() > 0 && sSelectedFiles.size() < 2
                && sSelectedFiles.get(0).mFormat != FileNode.Format.mov) {

            if (sSelectedFiles.get(0).mFormat == FileNode.Format.mp4) {

            }


        }
        mIp = MyApplication.DvrWifiGateway;
        downloadFile(mContext, mIp);
    }

    // previewVideo
    public void PreviewVideoFromSD(FileNode mfile) {
        sSelectedFiles.clear();
        sSelectedFiles.add(mfile);
        if (sSelectedFiles.size() == 1) {
            FileNode file = sSelectedFiles.get(0);
            if (file.mFormat == FileNode.Format.mov
                    || file.mFormat == FileNode.Format.mp4) {
                Intent mIntent = new Intent(
                        MyApplication.recorderActivityGlobal,
                        MainActivityIJK.class);
                String url = "http://" + mIp + file.mName;
                mIntent.putExtra("uri", url);
                startActivity(mIntent);
            }
        }
        sSelectedFiles.clear();
    }

    @Override
    public void initView() {
        noNetWork = view.findViewById(R.id.photo_no_network);
        RL_no_photos_videos = (RelativeLayout) view.findViewById(R.id.RL_no_photos_videos);
        TV_no_photos_videos_text = (TextView) view.findViewById(R.id.TV_no_photos_videos_text);
        PB_loading_data = (ProgressBar) view.findViewById(R.id.PB_loading_data);
        IV_no_photos_videos = (ImageView) view.findViewById(R.id.IV_no_photos_videos);
        RL_Short_bottom = (RelativeLayout) view.findViewById(R.id.RL_Short_bottom);
        // The action bar for delete/download starts hidden and only appears once select mode is
        // entered by a long press or the select‑all toggle.
        RL_Short_bottom.setVisibility(View.INVISIBLE);
        TV_Short_select_text = (TextView) view.findViewById(R.id.TV_Video_select_text);
        TV_Short_del = (TextView) view.findViewById(R.id.IV_Video_del);
        TV_Short_download = (TextView) view.findViewById(R.id.IV_Video_download);
        TV_Short_haveChoosed = (TextView) view.findViewById(R.id.TV_Video_haveChoosed);
        TV_Short_del.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                AlertDialogConfirmToDel(MyApplication.recorderActivityGlobal);
            }
        });
        TV_Short_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection makes the download button do nothing.
                if (sSelectedFiles.size() != 0) {
                    // Queues the chosen nodes on the application‑wide list and opens
                    // downloadManager; this path does not use DownloadTask.
                    MyApplication.serverDownLoadingList.addAll(sSelectedFiles);
                    // Pending thumbnail tasks are cancelled first so they do not compete with the
                    // transfers that follow.
                    stopDownloadVideoFristFramePic();
                    for (final FileNode node : sSelectedFiles) {
                        // Each Glide load is asynchronous, so the PNG may be written after this
                        // loop ends and after the selection is cleared. Each callback uses its own
                        // captured node. For example, "/SD/Share/SHARE_0001.MP4" is saved as
                        // "NK_SHARE_0001.MP4.png" under EvsanexDVR/VIDEO.
                        Glide
                                .with(getContext())
                                .load("http://" + MyApplication.DvrWifiGateway_copy + "/SD/Share/" + node.mName
                                        .replace("/SD/Share/", ""))
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        File imgfile = new File(
                                                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EvsanexDVR/VIDEO" + File.separator + node.mName.replace("/SD/Share/", "").replace("SHARE", "NK_SHARE") + ".png");
                                        Log.d("ShortFlimFragment", "短视频缩略图保存路径：" + imgfile.getAbsolutePath());
                                        // Any earlier thumbnail is replaced; mkdirs creates the
                                        // VIDEO folder the first time. If compress or close fails,
                                        // the IOException is only logged.
                                        if (imgfile.exists()) {
                                            imgfile.delete();
                                        }
                                        try {
                                            imgfile.getParentFile().mkdirs();
                                            imgfile.createNewFile();
                                            FileOutputStream fos = new FileOutputStream(imgfile);
                                            resource.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                            fos.flush();
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        Log.i(TAG, node.mName.replace("/SD/Share/", ""));
                    }
                    // The selection is cleared only after the loop, because clearing the list
                    // while the for‑each is iterating it would throw
                    // ConcurrentModificationException.
                    startActivity(new Intent(MyApplication.recorderActivityGlobal,
                            downloadManager.class));
                    resetChooseUI();
                    sSelectedFiles.clear();
                }
            }
        });

        TV_Short_select_text.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Overwrites the position a long press stores under VideoSelectePositionNow with
                // the fixed value 88888.
                SharedPreUtils.saveIntData(MyApplication.recorderActivityGlobal, "VideoSelectePositionNow", 88888);
                sSelectedFiles.clear();
                // The current label decides the action: if it reads the cancel text, every file is
                // unmarked and the count shows (0); otherwise every file is marked and added to
                // the freshly cleared selection. For example, with 5 files, select‑all shows "(5)"
                // and the label switches to cancel.
                if (TV_Short_select_text.getText().toString().equals(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel)))
                {
                    SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "VideoSelecteAll", "0");
                    TV_Short_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
                    TV_Short_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(0)");
                    int size = sFileList.size();
                    for (int i = 0; i < size; i++)//全部不选
                    {
                        sFileList.get(i).mSelected = false;
                    }
                }
                else
                {
                    SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "VideoSelecteAll", "1");
                    TV_Short_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
                    TV_Short_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + sFileList.size() + ")");
                    int size = sFileList.size();
                    for (int i = 0; i < size; i++)//全部选中
                    {
                        sFileList.get(i).mSelected = true;
                        // The selection was cleared above, so adding every file here cannot create
                        // duplicates.
                        sSelectedFiles.add(sFileList.get(i));
                    }
                }
                mFileListAdapter.notifyDataSetChanged();
                // Shown in both branches, so this toggle also puts the grid into a state where the
                // bar is visible.
                RL_Short_bottom.setVisibility(View.VISIBLE);
            }
        });


        mFileListView = (GridView) view.findViewById(R.id.short_gridview);
        mFileListAdapter = new StickyGridAdapterForShort(MyApplication.recorderActivityGlobal, hasHeaderIdListGlobal, mFileListView, mIp, new Handler());
        mFileListView.setAdapter(mFileListAdapter);
        // Multiple choice mode keeps several checked items at once; the checkbox state is also
        // mirrored into each FileNode below.
        mFileListView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);// 选中的方式，checkebox
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.e("mip",mIp);
                ViewTag tag = (ViewTag) view.getTag();
                // Views without a ViewTag are ignored, so only file cells react to taps.
                if (tag != null) {
                    FileNode file = tag.mFileNode;
                    mFileGlobal = file;
                    if (selectVideoFlag) // 如果是选择视频
                    {
                        checkBox = (CheckedTextView) view.findViewById(R.id.picture_gridview_checkBox);
                        mImageView = (ImageView) view.findViewById(R.id.picture_gridview_imageSelect);
                        // Flips the checkbox and copies the new state into the node and into
                        // sFileList at the tapped position, which assumes grid positions match
                        // sFileList order.
                        checkBox.setChecked(!checkBox.isChecked());

                        file.mSelected = checkBox.isChecked();
                        sFileList.get(position).mSelected = file.mSelected;
                        mImageView.setVisibility(View.VISIBLE);
                        if (file.mSelected) {
                            // Adding or removing keeps sSelectedFiles in tap order, which is the
                            // order deletes are processed in.
                            sSelectedFiles.add(file);
                            mImageView.setImageResource(R.mipmap.photos_state_yes);
                        } else {
                            sSelectedFiles.remove(file);
                            mImageView.setImageResource(R.mipmap.selecte);
                        }
                        ShowSelectText();
                        TV_Short_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + sSelectedFiles.size() + ")");
                    } else {
                //在线预览选择
                        PreviewVideoFromSD(mFileGlobal);
                    }

                }
            }
        });
        // A long press outside select mode unmarks every file, clears the selection, stores the
        // pressed position and the "cancel" flag in preferences, shows the bottom bar and enters
        // select mode. A long press while already in select mode leaves it via resetChooseUI.
        mFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id)
            {
                Log.e("mip",mIp);
                ViewTag tag = (ViewTag) view.getTag();
                if (tag != null)
                {
                    sSelectedFiles.clear();
                    if (!selectVideoFlag) // 不是选择视频模式状态
                    {
                        int size = sFileList.size();
                        for (int i = 0; i < size; i++)//全部不选
                        {
                            sFileList.get(i).mSelected = false;
                        }
                        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "VideoSelecteCancel", "1");
                        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "VideoSelecteAll", "0");
                        SharedPreUtils.saveIntData(MyApplication.recorderActivityGlobal, "VideoSelectePositionNow", position);

                        mFileListAdapter.notifyDataSetChanged();
                        ShowSelectText();
                        TV_Short_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(" + sSelectedFiles.size() + ")");
                        RL_Short_bottom.setVisibility(View.VISIBLE);
                        selectVideoFlag = true;
                        TV_Short_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
                    } else {//如果一开始进入可选择状态里面
                        resetChooseUI();
                    }
                }

                // Returning true consumes the press, so the item click listener does not also fire
                // and open the player.
                return true;
            }
        });
    }

    /**
     * The label becomes cancel once the selection is at least as large as the grid item list. For
     * example, with 5 items, 3 selected shows select‑all and 5 selected shows cancel.
     */
    private void ShowSelectText() {
        if (sSelectedFiles.size() < hasHeaderIdListGlobal.size()) {
            TV_Short_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_all));
        } else {
            TV_Short_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
        }
    }

    /**
     * Leaves select mode: resets both preference flags, hides the bar, clears selectVideoFlag and
     * the count text and redraws the grid. It does not empty sSelectedFiles or reset mSelected on
     * the nodes; callers that need that do it themselves. It reads static views, so initView must
     * have run.
     */
    public static void resetChooseUI() {
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "VideoSelecteAll", "0");
        SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "VideoSelecteCancel", "0");
        RL_Short_bottom.setVisibility(View.INVISIBLE);
        selectVideoFlag = false;
        TV_Short_select_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_cancel));
        TV_Short_haveChoosed.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_selected_have) + "(0)");
        mFileListAdapter.notifyDataSetChanged();
    }

    /**
     * On OK with an empty selection only a toast is shown. Otherwise thumbnails are stopped,
     * select mode is left, DelSize is recorded and the first CameraDeleteFile starts. DelSize must
     * be set before showDelProgress, which uses it as the dialog maximum.
     */
    public void AlertDialogConfirmToDel(Context mContext) {
        AlertDialog ad = new AlertDialog.Builder(mContext).create();
        ad.setTitle(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_del_all));
        ad.setButton(DialogInterface.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.discoverChangeNetWork_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        ad.setButton(DialogInterface.BUTTON_POSITIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.discoverChangeNetWork_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (sSelectedFiles.size() == 0) {
                            ToastUtil.showShort(MyApplication.recorderActivityGlobal, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_plsChooseSomething));
                        } else {
                            stopDownloadVideoFristFramePic();
                            SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "VideoSelecteAll", "0");
                            SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "VideoSelecteCancel", "0");
                            RL_Short_bottom.setVisibility(View.INVISIBLE);
                            selectVideoFlag = false;
                            DelSize = sSelectedFiles.size();
                            showDelProgress(MyApplication.recorderActivityGlobal);
                            new CameraDeleteFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[0]);
                        }
                    }
                });
        ad.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "ShortFilmFragment:onStop");
        if (mFileListAdapter != null) {
            // Pauses the adapter's thumbnail loading while the fragment is not visible; onResume
            // turns it back on.
            mFileListAdapter.setRun(false);
        }
    }

    @Override
    public void onDestroy() {
        mLibVLC = null;
        Log.i(TAG, "ShortFilmFragment:onDestroy");
        super.onDestroy();
    }

    /**
     * True while a listing is in progress; set by DownloadFileListTask and cleared when the
     * listing completes or a delete finishes.
     */
    private boolean mWaitingState = false;
    /**
     * Whether the activity's title‑bar spinner may be shown; onResume sets it and onPause clears
     * it.
     */
    private boolean mWaitingVisible = false;

    /**
     * Grid clickability follows every call, but the spinner is only touched when the waiting state
     * actually changes.
     */
    private void setWaitingState(boolean waiting) {
        mFileListView.setClickable(!waiting);
        if (mWaitingState != waiting) {
            mWaitingState = waiting;
            setWaitingIndicator(mWaitingState, mWaitingVisible);
        }
    }

    /**
     * Does nothing unless visible is true; it then drives the indeterminate progress indicator of
     * the recorder activity's window, and skips it if that activity is null.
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
     * Hides the spinner and stops later state changes from showing it until
     * restoreWaitingIndicator.
     */
    private void clearWaitingIndicator() {
        mWaitingVisible = false;
        setWaitingIndicator(false, true);
    }

    /**
     * Shows the spinner again if a listing was still running while the fragment was paused.
     */
    private void restoreWaitingIndicator() {
        mWaitingVisible = true;
        setWaitingIndicator(mWaitingState, true);
    }

    /**
     * Offers online preview or immediate download for mFileGlobal, the last tapped file.
     */
    public void AlertDialogShow(Context mContext) {
        AlertDialog ad = new AlertDialog.Builder(mContext).create();

        ad.setButton(DialogInterface.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_liveOnline),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreviewVideoFromSD(mFileGlobal);
                    }
                });
        ad.setButton(DialogInterface.BUTTON_POSITIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_downLoadNow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadVideoFromSD(mFileGlobal);
                    }
                });
        ad.show();
    }

    @Override
    public void onResume() {
        if (mFileListAdapter != null) {
            // Re‑enables thumbnail loading paused in onStop.
            mFileListAdapter.setRun(true);
        }
        mLibVLC = new VlcVideoView(getActivity());
        if (mLibVLC != null) {
            mLibVLC.onStop();
        }
        restoreWaitingIndicator();
        // Reuses the list kept by SDPhotoFragment, so returning to this tab shows the last listing
        // without asking the camera again.
        sFileList = SDPhotoFragment.shortList;
        try
        {
            // The grid is shown only if files are cached and the fragment has been opened before.
            // Otherwise the loading view appears and openWifiRun starts polling for Wi‑Fi. On the
            // first resume the flag is still false, so a fresh listing is always requested.
            if (sFileList.size() > 0 && MyApplication.ShortFilmFragmentOpenFlag)
            {
                RL_no_photos_videos.setVisibility(View.GONE);
                mFileListView.setVisibility(View.VISIBLE);
            }
            else
            {
                RL_no_photos_videos.setVisibility(View.VISIBLE);
                IV_no_photos_videos.setVisibility(View.GONE);
                PB_loading_data.setVisibility(View.VISIBLE);
                TV_no_photos_videos_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.xlistview_header_hint_loading));
                mFileListView.setVisibility(View.GONE);
                openWifiHandler.post(openWifiRun);
            }
        } catch (Exception e)
        {
        }
        // A download that continued while paused gets its progress dialog re‑attached to the
        // current activity. The open flag is only set when no download is pending.
        if (sDownloadTask != null)
        {
            sDownloadTask.showProgress(MyApplication.recorderActivityGlobal);
        }
        else
        {
            if (!MyApplication.ShortFilmFragmentOpenFlag)
                MyApplication.ShortFilmFragmentOpenFlag = true;
        }


        Log.e(TAG, "onResume");
        // Every resume starts outside select mode.
        resetChooseUI();
        super.onResume();
    }

    @Override
    public void onPause() {

        Log.e(TAG, "onPause");
        // Hides the spinner, stops the Wi‑Fi polling and hides any download dialog. The download
        // itself keeps running, since hideProgress only dismisses the dialog.
        clearWaitingIndicator();
        openWifiHandler.removeCallbacks(openWifiRun);
        if (sDownloadTask != null) {
            sDownloadTask.hideProgress();
        }
        stopDownloadVideoFristFramePic();

        super.onPause();
    }

    /**
     * cancel(false) marks each thumbnail task cancelled without interrupting a running thread;
     * clearing the set then drops the references.
     */
    private void stopDownloadVideoFristFramePic() {

        for (StickyGridAdapterForShort.DownloadthumbnailTask task : StickyGrid_thumbnailTaskList) {
            task.cancel(false);
        }
        StickyGrid_thumbnailTaskList.clear();
    }

    /**
     * Back returns false when the bar is hidden, so the caller handles back normally. When the bar
     * is shown it schedules resetChooseUI 10 ms later and returns true to consume the key. Every
     * other key also returns true.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

                RL_Short_bottom.getVisibility();
                if (RL_Short_bottom.getVisibility() == View.INVISIBLE) {
                    return false;
                }
                onkeydownHandler.postDelayed(onkeydownRun, 10);
                Log.e(TAG, "VideoFragmet事件");
                return true;
        }
        return true;

    }

    private static Runnable onkeydownRun = new Runnable() {

        @Override
        public void run() {

            resetChooseUI();

        }
    };

    /**
     * Replaces any visible delete dialog with a new horizontal one sized to DelSize and resets
     * DelFileCancel. It is not cancelable, so only its Cancel button stops the chain of deletes,
     * and that only takes effect after the current request finishes.
     */
    void showDelProgress(Context context) {
        if (mDelProgressDialog != null && mDelProgressDialog.isShowing()) {
            mDelProgressDialog.dismiss();
        }
        DelFileCancel = false;
        mDelProgressDialog = new ProgressDialog(context);
        mDelProgressDialog.setTitle(context.getResources().getString(
                R.string.label_DelingFiles));
        mDelProgressDialog.setCancelable(false);
        mDelProgressDialog.setMax(DelSize);
        mDelProgressDialog.setProgress(0);
        mDelProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDelProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mDelProgressDialog.dismiss();
                        DelFileCancel = true;
                    }
                });
        mDelProgressDialog.show();
    }

    /**
     * Deletes the head of sSelectedFiles on the camera. onPostExecute dequeues it and starts a new
     * task for the next file, so files are deleted strictly one at a time.
     */
    private class CameraDeleteFile extends AsyncTask<URL, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {

            // Progress is published before the request, so it shows files already done. For
            // example, with DelSize 3 and 2 still queued the dialog shows 1 of 3; it never reaches
            // 3, because the dialog is dismissed after the last delete.
            publishProgress(
                    DelSize,
                    DelSize - sSelectedFiles.size()
            );
            // The head is read but not removed here; onPostExecute removes it, so the queue must
            // not change while the request is in flight.
            FileNode file = sSelectedFiles.get(0);
            URL url = CameraCommand.commandSetdeletesinglefileUrl(file.mName);
            if (url != null) {
                // A null URL returns null, which onPostExecute treats as a failed delete.
                return CameraCommand.sendRequest(url);
            } else {
                return null;
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // 更新进度
            if (mDelProgressDialog != null) {
                long total = values[0];
                long progress = values[1];

                mDelProgressDialog.setMax((int) total);
                mDelProgressDialog.setProgress((int) progress);

            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // After the user cancels, nothing runs: the current head stays in the queue and no
            // further delete starts.
            if (!DelFileCancel) {
                // 根据执行结果来判断是否删除成功
                Activity activity = MyApplication.recorderActivityGlobal;
                FileNode selectedFile = sSelectedFiles.remove(0);
                // A delete counts as successful when the reply is non‑null and differs from the
                // exact text "709\n?".
                if (result != null && !result.equals("709\n?")) {
                    selectedFile.mSelected = false;
                    // Removing from sFileList also removes the file from
                    // SDPhotoFragment.shortList, since both refer to the same list; RefreshData
                    // then rebuilds the grid items.
                    sFileList.remove(selectedFile);
                    RefreshData();
                    mFileListAdapter.notifyDataSetChanged();
                    if (sSelectedFiles.size() > 0) {
                        stopDownloadVideoFristFramePic();
                        // Starts the next delete only after this one has been processed, so
                        // requests never overlap.
                        new CameraDeleteFile()
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new URL[0]);
                    } else {

                        ToastUtil.showShort(MyApplication.recorderActivityGlobal, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_del_all_done));
                        setWaitingState(false);
                        resetChooseUI();
                        mDelProgressDialog.dismiss();
                    }
                } else {
                    // On any failure every remaining selection is unmarked and dropped and the
                    // chain stops; the files still queued are left on the camera.
                    selectedFile.mSelected = false;
                    for (FileNode node : sSelectedFiles) {
                        node.mSelected = false;
                    }
                    sSelectedFiles.clear();
                    mDelProgressDialog.dismiss();
                    resetChooseUI();
                    if (activity != null) {
                        Toast.makeText(
                                activity,
                                activity.getResources()
                                        .getString(R.string.message_command_failed),
                                Toast.LENGTH_SHORT).show();
                        setWaitingState(false);
                    }
                }
                super.onPostExecute(result);
            }
        }

    }

    /**
     * Static so it can outlive the fragment. It holds a Wi‑Fi lock and a screen wake lock for the
     * whole transfer, keeps its own progress dialog, and reports the result as a notification.
     * Both locks are released in onPostExecute or onCancelled.
     */
    private static class DownloadTask extends AsyncTask<URL, Long, Boolean> {
        Context mContext;
        String mIp;
        boolean mCancelled;
        String mFileName;
        File mDir;
        private ProgressDialog mProgressDialog;
        PowerManager.WakeLock mWakeLock;
        WifiManager.WifiLock mWifiLock;

        DownloadTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {

            Log.i("DownloadTask", "onPreExecute");
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadTask");
            mWifiLock.acquire();

            PowerManager pm = (PowerManager) mContext
                    .getSystemService(Context.POWER_SERVICE);
            // SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it
            // dimmed while the file is being read.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DownloadTask");
            mWakeLock.acquire();
            mCancelled = false;
            showProgress(mContext);
            super.onPreExecute();
        }

        /**
         * values[0] is the server's Content-Length (-1 when unknown) and values[1] the bytes
         * written so far. Sizes are divided by 1024 up to twice: for example 5,242,880 total and
         * 1,048,576 written become 5120 and 1024 KB, then 5 and 1 MB, shown as "1/5 MB". With an
         * unknown length the total is set to twice the KB written, so the bar stays at half.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            // 更新进度
            if (mProgressDialog != null) {
                long total = values[0].intValue();
                long progress = values[1].intValue();
                String unit = "Bytes";

                mProgressDialog.setMessage(mFileName
                        + "\n"+ mContext.getResources().getString(
                        R.string.label_Please_wait));
                if (total != -1) {
                    if (total > 1024) {
                        total /= 1024;
                        progress /= 1024;
                        unit = "KB";
                    }
                    if (total > 1024) {
                        total /= 1024;
                        progress /= 1024;
                        unit = "MB";
                    }
                } else {
                    progress /= 1024;
                    total = progress * 2;
                    unit = "KB";
                }
                Log.i("Progress", "Progress " + progress);

                mProgressDialog.setMax((int) total);
                mProgressDialog.setProgress((int) progress);
                mProgressDialog.setProgressNumberFormat("%1d/%2d " + unit);
            }
            super.onProgressUpdate(values);
        }

        // 取消下载
        private void cancelDownload() {
            // Only sets the flag the read loop checks after each chunk; the task is not cancelled
            // through AsyncTask, so onPostExecute still runs and reports "Download Cancelled". It
            // also unmarks and drops every queued file.
            mCancelled = true;
            for (FileNode file : sSelectedFiles) {
                file.mSelected = false;
            }
            sSelectedFiles.clear();
            mFileListAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            // Releases the locks taken in onPreExecute and forgets the static task, like
            // onPostExecute, but posts no notification.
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
        protected Boolean doInBackground(URL... params) {
            Log.i("DownloadTask", "doInBackground " + params[0]);
            try {
                mIp = params[0].getHost();
                // The local file name is the last path segment of the URL.
                mFileName = params[0].getFile().substring(
                        params[0].getFile().lastIndexOf(File.separator) + 1);

                HttpURLConnection urlConnection = (HttpURLConnection) params[0]
                        .openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(3000);    //设置连接超时时间
                urlConnection.setReadTimeout(4000);   //设置读取超时的毫秒数
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                // Asking for identity encoding keeps Content-Length equal to the number of bytes
                // read, so the progress total matches.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();
                File file;
                FileOutputStream fOutput;
                try {
                    File path;
                    if (mFileName.contains("NK_D")) {
                        path = ViewerUtils.getAppDirDVR();
                    } else if (mFileName.contains("NK_S")) {
                        path = ViewerUtils.getAppDirSOS();
                    } else if (mFileName.contains("SHARE")) {
                        path = ViewerUtils.getAppDirDVR();
                    } else {
                        path = ViewerUtils.getAppDirOther();
                    }
                    mDir = path;
                    file = new File(path, mFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fOutput = new FileOutputStream(file);
                } catch (IOException e) {
                    in.close();
                    urlConnection.disconnect();
                    throw e;
                }
                // The read buffer is 102400 bytes (100 KiB).
                byte[] buffer = new byte[102400];
                int iLen;
                try {
                    Log.i("progress", "Content-Length: "
                            + urlConnection.getContentLength());
                    do {
                        iLen = in.read(buffer);
                        if (iLen > 0) {
                            // Progress is published before the chunk is written, so it lags by one
                            // read. For example, after the first 102400‑byte read the reported
                            // progress is still 0.
                            publishProgress((long) urlConnection.getContentLength(), file.length());
                            fOutput.write(buffer, 0, iLen);
                        } else {
                            break;
                        }
                        if (mCancelled) {
                            urlConnection.disconnect();
                            break;
                        }
                    } while (true);
                } finally {
                    in.close();
                    fOutput.close();
                    urlConnection.disconnect();
                }
                // A cancelled transfer deletes its partial file and reports false.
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

        /**
         * Dismisses the dialog, clears the static task and releases both locks, then posts a
         * notification. A jpg extension gets the photo icon and anything else the video icon. No
         * next queued file is started from here.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Log.i("DownloadTask", "onPostExecute " + mFileName + " "
                    + (mCancelled ? "CANCELLED" : result ? "SUCCESS" : "FAIL"));
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            sDownloadTask = null;
            mWakeLock.release();
            mWifiLock.release();
            if (mContext != null) {
                int nIcon;

                String ext = mFileName.substring(mFileName.lastIndexOf(".") + 1)
                        .toLowerCase(Locale.US);
                if (ext.equalsIgnoreCase("jpg")) {
                    nIcon = R.drawable.type_photo;
                } else {
                    nIcon = R.drawable.type_video;
                }
                // A false result is reported as cancelled when the user pressed Cancel, otherwise
                // as failed; both notifications disappear when tapped.
                if (!result) {
                    android.app.Notification notification;
                    NotificationManager mgr;

                    if (!mCancelled) {
                        notification = new Notification.Builder(mContext)
                                .setContentTitle(mFileName)
                                .setSmallIcon(nIcon)
                                .setContentText("Download Failed")
                                .getNotification();
                        mgr = (NotificationManager) mContext
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        mgr.notify(sNotificationCount++, notification);
                    } else {
                        notification = new Notification.Builder(mContext)
                                .setContentTitle(mFileName)
                                .setSmallIcon(nIcon)
                                .setContentText("Download Cancelled")
                                .getNotification();
                        mgr = (NotificationManager) mContext
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        mgr.notify(sNotificationCount++, notification);
                    }

                } else {
                    Uri uri = Uri.parse("file://"
                            + mDir + File.separator
                            + mFileName);
                    String mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(ext);
                    Log.i("MIME", ext + "  ==>  " + mimeType);
                    Log.i("Path", uri.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    PendingIntent pIntent = PendingIntent.getActivity(
                            mContext, 0, intent, 0);
                    Notification notification = new Notification.Builder(mContext)
                            .setContentTitle(mFileName)
                            .setSmallIcon(nIcon)
                            .setContentText("Download Completed")
                            .setContentIntent(pIntent)
                            .getNotification();
                    NotificationManager mgr = (NotificationManager) mContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mgr.notify(sNotificationCount++, notification);
                }
            }
            super.onPostExecute(result);
        }

        /**
         * Re‑binds the task to the given context, so after a pause the dialog is created in the
         * current activity; any dialog still showing is dismissed first. It is not cancelable;
         * only its Cancel button stops the download, through cancelDownload.
         */
        void showProgress(Context context) {
            mContext = context;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle(mContext.getResources().getString(
                    R.string.label_downloading));
            mProgressDialog.setMessage(mContext.getResources().getString(
                    R.string.label_Please_wait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(0);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelDownload();
                            dialog.dismiss();
                        }
                    });
            mProgressDialog.show();
        }

        /**
         * Drops the dialog without stopping the transfer; showProgress can create it again later.
         */
        void hideProgress() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }


    /**
     * Wraps each node in a GridviewItem whose date is the first 10 characters of mTime, so every
     * mTime must be at least 10 characters long. The node and date given to the constructor are
     * replaced at once by the setters. An empty input gives an empty list.
     */
    public static List<GridviewItem> FileNode_To_nonHeaderIdList(List<FileNode> xFileNodeList) {
        List<GridviewItem> noHeaderIdList = new ArrayList<GridviewItem>();
        FileNode mFileNode = null;
        GridviewItem gridviewItem;
        int index = 0;
        if (xFileNodeList.size() != 0) {
            for (FileNode xFileNode : xFileNodeList) {
                String createTime = "2016-88-99";
                gridviewItem = new GridviewItem(mFileNode, createTime);
                noHeaderIdList.add(gridviewItem);
                noHeaderIdList.get(index).setmFileNode(xFileNode);
                noHeaderIdList.get(index).setmDate(xFileNode.mTime.substring(0, 10));
                index++;
            }
        }
        return noHeaderIdList;
    }

    /**
     * Gives each distinct date an id in order of first appearance: dates A, A, B, A get ids 1, 1,
     * 2, 1. The list passed in is changed in place and returned.
     */
    private List<GridviewItem> generateHeaderId(List<GridviewItem> nonHeaderIdList) {
        Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
        int mHeaderId = 1;
        ListIterator<GridviewItem> it = nonHeaderIdList.listIterator();
        String ymd;
        GridviewItem mGridItem;
        while (it.hasNext()) {
            mGridItem = it.next();
            ymd = mGridItem.getmDate();
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItem.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId++;
            } else {
                mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
            }

        }
        List<GridviewItem> hasHeaderIdList = nonHeaderIdList;
        return hasHeaderIdList;
    }

    /**
     * Rebuilds the grid items from sFileList; callers still have to call notifyDataSetChanged.
     */
    private void RefreshData() {
        nonHeaderIdList = FileNode_To_nonHeaderIdList(sFileList);
        hasHeaderIdListGlobal = generateHeaderId(nonHeaderIdList);
    }


    private int asknum;

    /**
     * Fetches the first part of the camera's file list. onPreExecute empties the list and
     * selection and resets mfrom; onPostExecute merges the result, then either keeps fetching,
     * retries on an empty listing, or shows the "no videos" view.
     */
    private class DownloadFileListTask extends AsyncTask<FileBrowser, Integer, FileBrowser> {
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
        protected FileBrowser doInBackground(FileBrowser... params) {

            Log.i("Browser Video", "From:" + mfrom);
            // retrieveFileList starts at offset 0 and returns the offset for the next call, which
            // ContiunedDownloadTask uses.
            sFileList.clear();
            mfrom = params[0].retrieveFileList(
                    mDirectory, FileNode.Format.all, 0);
            android.util.Log.d(TAG, "获取SD卡文件。。。。。mDirectory");

            return params[0];
        }

        @Override
        protected void onPostExecute(FileBrowser result) {
            android.util.Log.d(TAG, "获取完毕。。。。。");
            Activity activity = MyApplication.recorderActivityGlobal;
            if (activity != null) {
                List<FileNode> fileList = result.getFileList();
                // Nodes already in sFileList, as judged by FileNode.equals, are removed first so
                // that adding does not duplicate them.
                fileList.removeAll(sFileList);
                sFileList.addAll(fileList);
                android.util.Log.d(TAG, "fileList大小:" + fileList.size());
                android.util.Log.d(TAG, "sFileList大小:" + sFileList.size());
                for (int index = 0; index < fileList.size(); index++) {
                    FileNode mFileNode = fileList.get(index);
                    android.util.Log.d(TAG, "录像大小:" + mFileNode.mSize);
                }
                RefreshData();
                mFileListAdapter.notifyDataSetChanged();

                if (sFileList.size() > 0) {
                    Log.i("mylogsize", sFileList.size() + "");

                    // The merged list is shared back so later resumes can show it without a new
                    // request.
                    SDPhotoFragment.shortList = sFileList; //将获取到的文件赋值给全局变量
                    RL_no_photos_videos.setVisibility(View.GONE);
                    mFileListView.setVisibility(View.VISIBLE);
                    openWifiHandler.removeCallbacks(openWifiRun);
                    // An incomplete listing is continued only while MyApplication.downloadDataFlag
                    // is true; a complete one clears the waiting state.
                    if (!result.isCompleted()) {
                        if (MyApplication.downloadDataFlag) {
                            new ContiunedDownloadTask().execute(result);
                        }
                    } else {
                        setWaitingState(false);
                    }
                } else {
                    // An empty listing retries through openWifiRun one second later until asknum
                    // runs out, and only then shows the empty view.
                    if (asknum != 0) {
                        openWifiHandler.postDelayed(openWifiRun, 1000);
                        asknum--;
                        Log.i("mylog", "asknum:" + asknum);
                    }
                    else {
                        RL_no_photos_videos.setVisibility(View.VISIBLE);
                        mFileListView.setVisibility(View.GONE);
                        TV_no_photos_videos_text.setText(MyApplication.recorderActivityGlobal.getResources().getString(R.string.label_no_video_text));
                        PB_loading_data.setVisibility(View.GONE);
                        IV_no_photos_videos.setVisibility(View.VISIBLE);
                        if (result.isCompleted())
                            openWifiHandler.removeCallbacks(openWifiRun);
                        if (!result.isCompleted()) {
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
         * Fetches the next part of the listing from mfrom and merges it the same way, starting
         * another instance until the browser reports completion or downloadDataFlag turns false.
         * It runs on AsyncTask's default serial executor.
         */
        private class ContiunedDownloadTask extends AsyncTask<FileBrowser, Integer, FileBrowser> {

            @Override
            protected FileBrowser doInBackground(FileBrowser... params) {

                Log.i("Browser Video", "From:" + mfrom);
                mfrom = params[0].retrieveFileList(
                        mDirectory, FileNode.Format.all, mfrom);
                return params[0];
            }

            @Override
            protected void onPostExecute(FileBrowser result) {
                Activity activity = MyApplication.recorderActivityGlobal;
                if (activity != null) {
                    List<FileNode> fileList = result.getFileList();
                    fileList.removeAll(sFileList);
                    sFileList.addAll(fileList);
                    RefreshData();
                    mFileListAdapter.notifyDataSetChanged();
                    if (!result.isCompleted()) {
                        if (MyApplication.downloadDataFlag) {
                            new ContiunedDownloadTask()
                                    .execute(result);
                        }
                    } else {
                        setWaitingState(false);
                    }
                }
            }
        }
    }

    /**
     * Forwards each Update string to Reception on the VideoFragment it was given.
     */
    class MyPeeker extends CameraPeeker {
        VideoFragment theFrag;

        MyPeeker(VideoFragment v) {
            theFrag = v;
        }

        @Override
        public void Update(String s) {
            theFrag.Reception(s);
        }
    }

    Handler openWifiHandler = new Handler();//延时处理

    /**
     * Polls once per second until MyApplication.WifiConnected is true, then sets mIp to the
     * gateway and starts a listing with a 10000 timeout, provided downloadDataFlag is set. When
     * that flag is false nothing happens and the runnable is not re‑posted.
     */
    Runnable openWifiRun = new Runnable() {
        @Override
        public void run() {

                try {
                    if (MyApplication.WifiConnected) {
                        mIp = MyApplication.DvrWifiGateway;
                        if (MyApplication.downloadDataFlag) {
                            new DownloadFileListTask()
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            new FileBrowser(new URL("http://"
                                                    + mIp + mPath),
                                                    10000));
                        }
                    } else {

                        openWifiHandler.postDelayed(this, 1000);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }


    };

    Handler loadingHandler = new Handler();
    /**
     * Makes the empty/loading text blink by flipping its visibility on each run.
     */
    Runnable loadingRun = new Runnable() {
        @Override
        public void run() {

            if (TV_no_photos_videos_text.getVisibility() == View.VISIBLE) {
                TV_no_photos_videos_text.setVisibility(View.GONE);
            } else {
                TV_no_photos_videos_text.setVisibility(View.VISIBLE);
            }
            //再次调用loadingHandler来触发loadingRun，以达到每1秒反复调用loadingRun的目的。
            loadingHandler.postDelayed(this, 1000);
        }
    };
}
