/*
 * Downloads a queue of requested media files over HTTP from the host in
 * MyApplication.DvrWifiGateway and shows their progress in a list. On creation it holds Wi-Fi and
 * wake locks, writes a metadata text file for each requested FileNode, queues only files not
 * already on disk, and starts one DownloadTask at index 0. Each task streams its file into a
 * folder chosen by extension, waits for the media scanner, posts a notification, removes its entry
 * and starts the next task at the same index, so files go one at a time in list order. The queue,
 * task list, views and adapter are static fields shared by the activity and the static task class.
 */
package com.evsanex.neekindvr.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ViewerUtils;
import com.evsanex.neekindvr.weight.ListViewForScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class downloadManager extends ActionBarActivity {

    /**
     * Static so the static DownloadTask can set the finished title and the back label after the
     * last file; they hold the views of the most recently created activity.
     */
    private static TextView TV_download_TitleState, TV_download_cancel;
    /**
     * Notification id, increased after each post so every file gets its own notification instead
     * of replacing the previous one.
     */
    private static int sNotificationCount = 0;
    /**
     * The running task, or null; initData starts a new chain only when this is null, and
     * cancelDownload, onCancelled and the end of the queue set it back to null.
     */
    private static DownloadTask sDownloadTask = null;
    /**
     * Folder of the file most recently written by doInBackground, read by onPostExecute to build
     * the notification URI.
     */
    private static File appDirGlobal = null;
    /**
     * Queue of files still to fetch, rebuilt by initData; the adapter and the tasks work on this
     * same list object.
     */
    public static List<FileNode> downloadFileList = null;
    /**
     * Tasks between onPreExecute and onPostExecute; the cancel button and onDestroy walk this list
     * to stop them.
     */
    public static List<DownloadTask> downloadTaskList = new LinkedList<>();
    private static String TAG = "downloadManager";
    private static ListViewForScrollView LV_download_listview = null;
    private static DownloadListAdapter mDownloadListAdapter = null;
    private static int IndexGlobal = 0;
    /**
     * Set by the media scanner callback on its own thread while doInBackground polls it.
     */
    private static Boolean getFeedbackFromMedia = false;

    /**
     * Activity-wide locks held from onCreate to onDestroy, separate from the per-task locks in
     * DownloadTask.
     */
    private WifiManager wm = null;
    private WifiManager.WifiLock mWifiLockGlobal = null;

    private PowerManager pm = null;
    private PowerManager.WakeLock mWakeLockGlobal = null;

    /**
     * Locks are taken before initView because initData, called from there, may already start the
     * first download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLockGlobal = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
        mWifiLockGlobal.acquire();

        //获取一个 PowerManager 对象。
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLockGlobal = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        mWakeLockGlobal.acquire();

        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {

        TV_download_TitleState = (TextView) findViewById(R.id.TV_download_TitleState);
        TV_download_TitleState.setText(getResources().getString(R.string.label_downloadingFileToCellphone));

        TV_download_cancel = (TextView) findViewById(R.id.TV_download_cancel);
        // Sets each task's own cancel flag so its copy loop stops after the current chunk and
        // deletes the partial file, then cancels the AsyncTask without interrupting its thread.
        // Cancelling makes onCancelled run instead of onPostExecute, so no next file is started
        // before the activity closes.
        TV_download_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (DownloadTask aDownloadTaskList : downloadTaskList) {

                    aDownloadTaskList.cancelDownload();
                    aDownloadTaskList.cancel(false);
                }
                finish();
            }
        });
        // Must run before the adapter is built, because it creates the downloadFileList instance
        // the adapter wraps.
        initData();
        LV_download_listview = (ListViewForScrollView) findViewById(R.id.LV_download_listview);
        mDownloadListAdapter = new DownloadListAdapter(this, downloadFileList);
        LV_download_listview.setAdapter(mDownloadListAdapter);
        mDownloadListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Picks a local folder from the name prefix of each node and deletes the matching file if it
     * exists. A name matching no prefix keeps the folder chosen for the previous entry, or null
     * for the first one.
     */
    public void DeleteLocalFile(List<FileNode> ListFileToDel) {
        int size = ListFileToDel.size();
        File f = null;
        File appDir = null;
        for (int i = 0; i < size; i++) {
            String filenameTemp = ListFileToDel.get(i).mName;
            String filename = filenameTemp.substring(filenameTemp.lastIndexOf("/") + 1);
            // Order matters: "NK_SHARE" is tested before "NK_S" because "NK_SHARE001.MP4" also
            // contains "NK_S" and would otherwise map to the SOS folder.
            if (filename.contains("NK_D")) {
                appDir = ViewerUtils.getAppDirDVR();
            } else if (filename.contains("NK_SHARE")) {
                appDir = ViewerUtils.getAppDirDVR();
            } else if (filename.contains("NK_S")) {
                appDir = ViewerUtils.getAppDirSOS();
            } else if (filename.contains("NK_P")) {
                appDir = ViewerUtils.getAppDirPIC();

            }

            f = new File(appDir, filename);
            if (f.exists())
                f.delete();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        downloadFileList = new LinkedList<>();
        File appDir = null;
        int size = MyApplication.serverDownLoadingList.size();
        // Runs before the loop and before the clear below, since it reads the same
        // MyApplication.serverDownLoadingList.
        SaveFileMsg();
        for (int i = 0; i < size; i++) {
            String filenameTemp = MyApplication.serverDownLoadingList.get(i).mName;
            // Keeps only the text after the last slash, e.g. "/a/b/NK_P001.JPG" becomes
            // "NK_P001.JPG".
            String filename = filenameTemp.substring(filenameTemp.lastIndexOf("/") + 1);
            // The same folder and name DownloadTask saves to.
            if (filename.contains("MP4")) {
                // A name containing neither "MP4" nor "JPG" keeps the folder from the previous
                // entry.
                appDir = ViewerUtils.getAppDirVID();
            } else if (filename.contains("JPG")) {
                appDir = ViewerUtils.getAppDirPIC();
            }
            Log.d(TAG, "批量下载文件名:" + filename);

            // Only files missing locally are queued, so files already downloaded are skipped; the
            // SHARE to NK_SHARE rename matches the name DownloadTask writes.
            File f = new File(appDir, filename.contains("SHARE") ? filename.replace("SHARE", "NK_SHARE") : filename);
            if (!f.exists()) {
                downloadFileList.add(MyApplication.serverDownLoadingList.get(i));
            }
        }
        // Clearing the shared request list means the next visit to this screen queues only newly
        // requested files.
        MyApplication.serverDownLoadingList.clear();

        if (downloadFileList.size() > 0) {
            int mSize = downloadFileList.size();
            // Each queued entry gets its size scaled for display, progress 0 and flag "1"
            // (waiting) before any task runs.
            for (int i = 0; i < mSize; i++) {
                long maxGlobal = downloadFileList.get(i).mSize;
                countFileSize(downloadFileList, maxGlobal, 0, i);
            }
            // A new chain starts only when none is running; it begins at index 0, and each
            // finished task starts the one after it.
            if (sDownloadTask == null) {
                sDownloadTask = new DownloadTask(this, 0);//发起下载命令
                // Runs on the thread pool rather than the default serial executor; the empty URL
                // array is passed because doInBackground builds its URL from the queue.
                sDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[0]);
            }
        } else {
            // Nothing left to download, so the title shows completion and the cancel button turns
            // into a back button.
            TV_download_TitleState.setText(getResources().getString(R.string.label_downloadingFileToCellphoneDone));
            TV_download_cancel.setText(getResources().getString(R.string.label_back));
        }
        Log.e(TAG, "downloadFileList.size():" + downloadFileList.size());

    }


    /**
     * Writes one text file per requested node into the FileMsg folder, named after the file
     * without its extension, e.g. "NK_P001.JPG" becomes "NK_P001.txt", replacing any older copy.
     * NK_P names store "time#widthHeight"; all others store "time#recorderTime#widthHeight".
     */
    public static void SaveFileMsg() {
        int fileSize = MyApplication.serverDownLoadingList.size();
        File file = ViewerUtils.getAppDirFileMsg();
        for (int i = 0; i < fileSize; i++) {
            FileNode mfileNode = MyApplication.serverDownLoadingList.get(i);
            String saveFileName = mfileNode.mName.substring(mfileNode.mName.lastIndexOf("/") + 1, mfileNode.mName.lastIndexOf(".")) + ".txt";
            String saveDate = null;

            if (saveFileName.contains("NK_P")) {
                saveDate = mfileNode.mTime + "#" + mfileNode.mWidthHeight;
            } else {
                saveDate = mfileNode.mTime + "#" + mfileNode.mRecorderTime + "#" + mfileNode.mWidthHeight;
            }
            File fileHere = new File(file.getPath() + "/" + saveFileName);
            if (fileHere.exists()) {
                fileHere.delete();
            }
            FileOutputStream outputFile;
            try {
                // An IOException for one node is only logged, and the loop goes on to the next
                // node.
                outputFile = new FileOutputStream(file.getPath() + "/" + saveFileName);


                try {
                    outputFile.write(saveDate.getBytes());
                } finally {
                    outputFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Scales a byte count for display, dividing max and progress by 1024 at each step while max
     * exceeds 1024. Example: 5,000,000 bytes becomes 4882 KB, then 4 MB, because integer division
     * truncates. A max of -1 (unknown length) shows progress in KB and sets max to twice that, so
     * the bar sits at half.
     */
    private void countFileSize(List<FileNode> mDownloadFileList, long max, long progress, int mPosition) {
        //根据文件大小确定显示单位
        String unit = "Bytes";
        if (max != -1) {
            if (max > 1024) {
                max /= 1024;
                progress /= 1024;
                unit = "KB";
            }
            if (max > 1024) {
                max /= 1024;
                progress /= 1024;
                unit = "MB";
            }
        } else {
            progress /= 1024;
            max = progress * 2;
            unit = "KB";
        }
        //显示当前进度
        mDownloadFileList.get(mPosition).maxGlobal = max;
        mDownloadFileList.get(mPosition).progressGlobal = progress;
        mDownloadFileList.get(mPosition).unitGlobal = unit;
        // "1" means waiting; the DownloadTask constructor sets "2" on the active entry, and the
        // adapter reads both to choose the row label.
        mDownloadFileList.get(mPosition).downloadingFlag = "1";
    }

    public static void NoticeAblumRefresh(Context mContext) {
    }

    /**
     * 下载网络文件
     */
    private static class DownloadTask extends AsyncTask<URL, Long, Boolean> {

        Context mContext;
        int mIndex = 0;
        String mIp;
        /**
         * Static, so it is shared by all task instances; onPostExecute reads the value the latest
         * doInBackground stored.
         */
        private static String mFileName;
        PowerManager.WakeLock mWakeLock;
        WifiManager.WifiLock mWifiLock;
        /**
         * Set on the UI thread by cancelDownload and checked by the copy loop after each chunk.
         */
        boolean mCancelled;

        /**
         * Marks the entry as downloading, which makes the adapter hide its remove icon; mIndex
         * must be a valid index of the queue.
         */
        DownloadTask(Context context, int Index) {
            mContext = context;
            mIndex = Index;
            IndexGlobal = mIndex;
            downloadFileList.get(mIndex).downloadingFlag = "2";

        }

        @Override
        protected void onPreExecute() {
            Log.i("DownloadTask", "onPreExecute");
            // Registered here so the cancel button can reach it; onPostExecute removes it again.
            downloadTaskList.add(this);
            mWifiLock = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadTask");
            mWifiLock.acquire(); //获取WiFi锁

            //获取一个 PowerManager 对象。
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            //调用newWakeLock()方法，并传入之前所说的常量值来创建一个实例。
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DownloadTask");
            //调用 WakeLock 对象的 acquire() 方法来获取WakeLock对象 。类似WIFI中 WifiManager.WifiLock的acquire()方法。
            mWakeLock.acquire();
            mCancelled = false;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(URL... params) {
            String url = "http://" + MyApplication.DvrWifiGateway + downloadFileList.get(mIndex).mName;
            Log.d("DownTask", "下载的文件url：" + url);
            URL mURL = null;
            try {
                // A malformed URL leaves mURL null; the getHost call then throws, and the outer
                // catch returns false.
                mURL = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                mIp = mURL.getHost();

                HttpURLConnection urlConnection = (HttpURLConnection) mURL.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(3000);//设置连接超时
                urlConnection.setReadTimeout(10000);//设置读取超时
                urlConnection.setUseCaches(false);//不使用缓冲
                urlConnection.setDoInput(true);                        //需要输入
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.connect(); //连接，从上述至此的配置必须要在connect之前完成
                // The code is only logged; for error statuses getInputStream throws and the task
                // returns false.
                int responseCode = urlConnection.getResponseCode();//响应
                Log.e("copycat", "响应码：" + responseCode);

                InputStream inputStream = urlConnection.getInputStream();

                // Keeps the text after the last separator, e.g. a path ending "/SHARE001.MP4"
                // gives "SHARE001.MP4".
                mFileName = mURL.getFile().substring(mURL.getFile().lastIndexOf(File.separator) + 1);

                if (mFileName == null) {
                    return false;
                }
                File appDir = null;
                // Same folder rule as initData, so the skip check there finds these files later. A
                // name with neither extension leaves appDir null, so the getPath call below throws
                // and the task returns false.
                if (mFileName.contains("MP4")) {
                    appDir = ViewerUtils.getAppDirVID();
                } else if (mFileName.contains("JPG")) {
                    appDir = ViewerUtils.getAppDirPIC();
                }
                appDirGlobal = appDir;
                File file;
                if (mFileName.contains("SHARE")) {
                    file = new File(appDir, mFileName.replace("SHARE", "NK_SHARE"));
                    Log.i("Path", appDir.getPath() + File.separator + mFileName.replace("SHARE", "NK_SHARE"));
                } else {
                    file = new File(appDir, mFileName);
                    Log.i("Path", appDir.getPath() + File.separator + mFileName);
                }

                // Deleting first means an earlier partial file is replaced rather than appended
                // to.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                FileOutputStream fileOutput = new FileOutputStream(file);

                byte[] buffer = new byte[100 * 1024];
                boolean HttpdownLoading = true;
                try {
                    Log.i("progress", "Content-Length: " + urlConnection.getContentLength());
                    while (HttpdownLoading) {
                        int bufferLength = inputStream.read(buffer);
                        if (bufferLength > 0) {
                            // Progress is published before the write, so each update reports the
                            // bytes written up to the previous chunk; the first one reports 0.
                            // getContentLength is -1 when the length is unknown, which selects the
                            // estimate branch in onProgressUpdate.
                            publishProgress((long) (urlConnection.getContentLength()), file.length());
                            fileOutput.write(buffer, 0, bufferLength);
                        } else {
                            HttpdownLoading = false;
                            break;
                        }
                        // On cancellation the connection is dropped and the partial file deleted,
                        // so no truncated media is left behind.
                        if (mCancelled) {
                            urlConnection.disconnect();
                            if (file.exists()) {
                                file.delete();
                            }
                            break;
                        }

                    }
                } finally {
                    inputStream.close();
                    fileOutput.close();
                    urlConnection.disconnect();
                }

                if (mFileName.contains("JPG")) {
                    try {
                        // Photos are also inserted into the MediaStore image collection; a failure
                        // here is only logged.
                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), mFileName, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
                // Reset before the scan starts, so the wait below ends only on this file's
                // callback.
                getFeedbackFromMedia = false;
                MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                getFeedbackFromMedia = true;
                            }
                        });
                // 等待媒体扫描完成
                while (getFeedbackFromMedia == false) {
                    Log.e("downloadManager", "进入循环体");
                }
                // Covers cancellation that arrives after the copy loop finished: the complete file
                // is removed and the task reports failure.
                if (mCancelled && file.exists()) {
                    file.delete();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            long max = progress[0].intValue();
            progress[1] = (long) progress[1].intValue();
            String unit = "Bytes";
            if (max != -1) {
                if (max > 1024) {
                    max /= 1024;
                    progress[1] /= 1024;
                    unit = "KB";
                }
                if (max > 1024) {
                    max /= 1024;
                    progress[1] /= 1024;
                    unit = "MB";
                }
            } else {
                progress[1] /= 1024;
                max = progress[1] * 2;
                unit = "KB";
            }
            //显示当前进度
            downloadFileList.get(mIndex).maxGlobal = max;
            downloadFileList.get(mIndex).progressGlobal = progress[1];
            downloadFileList.get(mIndex).unitGlobal = unit;
            mDownloadListAdapter.notifyDataSetChanged();
            super.onProgressUpdate(progress);
        }

        /**
         * Clearing sDownloadTask lets a later initData start a new chain, even if this task's
         * thread is still finishing.
         */
        private void cancelDownload() {
            mCancelled = true;
            sDownloadTask = null;
        }

        @Override //中断线程后，方法会被回调
        protected void onCancelled() {
            Log.i("DownloadTask", "onCancelled");
            sDownloadTask = null;
            mWakeLock.release();
            mWifiLock.release();
            super.onCancelled();
        }

        @Override //在后台完成数据处理，返回值就是该方法的参数
        protected void onPostExecute(final Boolean result) {
            Log.i("DownloadTask", "onPostExecute " + mFileName + " " + (mCancelled ? "CANCELLED" : (result ? "SUCCESS" : "FAIL")));
            //关闭wake锁和wifi锁
            mWakeLock.release();
            mWifiLock.release();
            if (mContext != null && mFileName != null && result) {
                // The lowercased extension picks the icon and the MIME type, e.g. "NK_P001.JPG"
                // gives "jpg", the photo icon and "image/jpeg".
                String ext = mFileName.substring(mFileName.lastIndexOf(".") + 1).toLowerCase(Locale.US);
                int nIcon;
                if (ext.equalsIgnoreCase("jpg")) {
                    nIcon = R.drawable.type_photo;
                } else {
                    nIcon = R.drawable.type_video;
                }
                if (result) {
                    // Rebuilt with the same SHARE to NK_SHARE rename used when saving, so tapping
                    // the notification opens the file just written.
                    Uri uri = Uri.parse("file://" + appDirGlobal + File.separator + (mFileName.contains("SHARE") ? mFileName.replace("SHARE", "NK_SHARE") : mFileName));
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    Log.i("MIME", ext + "  ==>  " + mime);
                    Log.i("Path", uri.toString());

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mime);

                    PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

                    Notification n = new Notification.Builder(mContext)
                            .setContentTitle(mFileName)
                            .setSmallIcon(nIcon)
                            .setContentText("Download Completed")
                            .setContentIntent(pIntent)
                            .getNotification();

                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Dismisses the notification when the user taps it.
                    n.flags |= Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(sNotificationCount++, n);
                } else {
                    if (!mCancelled) {
                        Notification n = new Notification.Builder(mContext)
                                .setContentTitle(mFileName)
                                .setSmallIcon(nIcon)
                                .setContentText("Download Failed")
                                .getNotification();
                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        n.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(sNotificationCount++, n);
                    } else {
                        Notification n = new Notification.Builder(mContext)
                                .setContentTitle(mFileName)
                                .setSmallIcon(nIcon)
                                .setContentText("Download Cancelled")
                                .getNotification();
                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        n.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(sNotificationCount++, n);
                    }
                }
            }
            if (mCancelled) {
            }

            //下载下一个任务
            downloadTaskList.remove(this);
            downloadFileList.remove(mIndex);
            mDownloadListAdapter.notifyDataSetChanged();
            if (mIndex < downloadFileList.size()) {
                sDownloadTask = new DownloadTask(mContext, mIndex);
                sDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[0]);
            } else {
                // Queue empty: the toast and titles report completion and the chain reference is
                // cleared.
                ToastUtil.showShort(mContext, mContext.getResources().getString(R.string.label_download_all_done));
                TV_download_TitleState.setText(mContext.getResources().getString(R.string.label_downloadingFileToCellphoneDone));
                TV_download_cancel.setText(mContext.getResources().getString(R.string.label_back));
                sDownloadTask = null;

            }
            Log.e(TAG, "downloadFileList.size():" + downloadFileList.size());
            super.onPostExecute(result);
        }
    }


    private void delayTime(int Millisecond) {
        try {
            Thread.sleep(Millisecond);
        } catch (InterruptedException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onDestroy() {
        for (DownloadTask aDownloadTaskList : downloadTaskList) {
            aDownloadTaskList.cancel(false);
        }
        mWifiLockGlobal.release();
        mWakeLockGlobal.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while any file is queued; then only the cancel button leaves the screen.
        if (downloadFileList.size() == 0) {
            super.onBackPressed();
        }

    }

    /**
     * Shows one row per queued FileNode, reading the flag, progress, max and unit fields written
     * by countFileSize and onProgressUpdate.
     */
    public class DownloadListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<FileNode> downloadList;
        private Context mContext;

        public DownloadListAdapter(Context context, List<FileNode> list) {
            this.mContext = context;
            this.downloadList = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return downloadList.size();
        }

        @Override
        public Object getItem(int i) {
            return downloadList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            if (view == null) {
                view = inflater.inflate(R.layout.download_item, parent, false);
                // The ViewHolder is stored in the row's tag so recycled rows skip the findViewById
                // lookups.
                view.setTag(new ViewHolder(view));
            }
            {

                final ViewHolder viewHolder = (ViewHolder) view.getTag();
                String fileName = null;
                // Display name starts at the first "NK_", e.g. "/x/NK_P001.JPG" gives
                // "NK_P001.JPG"; otherwise the text after "SHARE" is prefixed with "NK_SHARE",
                // e.g. "/x/SHARE001.MP4" gives "NK_SHARE001.MP4".
                if (downloadList.get(position).mName.contains("NK")) {
                    String[] pathtemp = downloadList.get(position).mName.split("NK_");
                    fileName = "NK_" + pathtemp[1];
                } else {
                    String[] pathtemp = downloadList.get(position).mName.split("SHARE");
                    fileName = "NK_SHARE" + pathtemp[1];
                }

                viewHolder.TV_fileName.setText(fileName);
                viewHolder.IV_remove_download.setVisibility(View.VISIBLE);
                // A long press removes a waiting entry (flag "1") from the queue; it does nothing
                // for the downloading entry. Returning false leaves the event unconsumed.
                viewHolder.IV_remove_download.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (downloadList.get(position).downloadingFlag.equals("1")) {
                            //待下载（在下载列表中移除）
                            downloadFileList.remove(position);

                        } else if (downloadList.get(position).downloadingFlag.equals("2")) {
                            //下载中

                        }
                        mDownloadListAdapter.notifyDataSetChanged();
                        return false;
                    }
                });


                // Waiting rows keep the remove icon; downloading rows and rows flagged "3" hide
                // it.
                if (downloadList.get(position).downloadingFlag.equals("1")) {
                    viewHolder.TV_start.setText(getResources().getString(R.string.label_waiting));
                } else if (downloadList.get(position).downloadingFlag.equals("2")) {
                    viewHolder.TV_start.setText(getResources().getString(R.string.label_downloading));
                    viewHolder.IV_remove_download.setVisibility(View.GONE);
                } else if (downloadList.get(position).downloadingFlag.equals("3")) {
                    viewHolder.TV_start.setText("继续");
                    viewHolder.IV_remove_download.setVisibility(View.GONE);
                }
                // Builds text such as "1MB/2MB (50%)"; the percentage is progress*100/max computed
                // in double and truncated to int.
                String process = downloadList.get(position).progressGlobal + downloadList.get(position).unitGlobal + "/" + downloadList.get(position).maxGlobal + downloadList.get(position).unitGlobal;
                String processPrecent = " (" + (int) ((double) (downloadList.get(position).progressGlobal * 100) / (downloadList.get(position).maxGlobal)) + "%)";
                viewHolder.TV_downloading.setText(process + processPrecent);
                // The bar uses the scaled values, so it moves in whole units, one MB at a time for
                // large files.
                viewHolder.PB_download_state.setMax((int) downloadList.get(position).maxGlobal);
                viewHolder.PB_download_state.setProgress((int) downloadList.get(position).progressGlobal);


            }
            return view;
        }


        /**
         * Caches the five child views of a row, looked up once when the row is inflated.
         */
        public class ViewHolder {


            private TextView TV_fileName;
            private TextView TV_downloading;
            private TextView TV_start;
            private ProgressBar PB_download_state;
            private ImageView IV_remove_download;


            public ViewHolder(View paramView) {
                TV_fileName = (TextView) paramView
                        .findViewById(R.id.TV_fileName);
                TV_start = (TextView) paramView.findViewById(R.id.TV_start);
                TV_downloading = (TextView) paramView
                        .findViewById(R.id.TV_downloading);
                PB_download_state = (ProgressBar) paramView
                        .findViewById(R.id.PB_download_state);
                IV_remove_download = (ImageView) paramView.findViewById(R.id.IV_remove_download);
            }

        }
    }
}
