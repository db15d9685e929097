/*
 * Lists the video files on a device reached over Wi-Fi at the gateway address, shows them in a
 * grid grouped by date, and lets the user preview, select, delete or queue them for download.
 * onResume either reuses the shared list held in SDPhotoFragment.videoList or posts openWifiRun,
 * which waits for Wi-Fi and starts DownloadFileListTask. That task fetches the first batch, and
 * ContiunedDownloadTask chains further batches until the browser reports completion. Each batch is
 * merged into sFileList and regrouped by RefreshData. Deletion runs CameraDeleteFile once per
 * selected file in sequence. Most lists, views and flags are static, so they are shared across
 * instances and static methods such as resetChooseUI need initView to have run first.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evsanex.neekindvr.adapter.StickyGridAdapterForVideo;
import com.evsanex.neekindvr.adapter.VideoListAdapter;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * The static views and lists declared further down are written by initView and read by static
 * methods such as resetChooseUI and onKeyDown, so any instance's initView must run before those
 * are called.
 */
public class VideoFragment extends BaseFragment {
	private View view;
	/**
	 * Created fresh in each onResume, then immediately stopped; set to null in onDestroy.
	 */
	private VlcVideoView mLibVLC;

	private static final String KEY_IP = "ip";
	private static final String KEY_PATH = "path";
	private static final String KEY_DIRECTORY = "directory";
	public static final String DEFAULT_PATH = "/cgi-bin/Config.cgi";
	public static final String DEFAULT_DIR = "Normal";
	public static final String TAG = "VideoFragment";
	/**
	 * Offset returned by FileBrowser.retrieveFileList. It is reset to 0 when a listing starts and
	 * passed back so each continuation resumes where the previous batch ended.
	 */
	private int mfrom = 0;
	private CheckedTextView checkBox = null;
	private ImageView mImageView = null;
	/**
	 * Number of files selected when a delete run starts. It is the progress maximum, and
	 * subtracting the remaining selection size from it gives the number deleted so far.
	 */
	private int DelSize = 0;
	/**
	 * Set by the progress dialog's Cancel button. CameraDeleteFile checks it when each request
	 * finishes and then starts no further deletions.
	 */
	private boolean DelFileCancel = false;
	private boolean mCancelDelete;

	/**
	 * Directory name handed to retrieveFileList; falls back to DEFAULT_DIR in onCreate.
	 */
	private String mDirectory = null;

	Handler openWifiHandler = new Handler();
	/**
	 * Polls once a second until MyApplication.WifiConnected is true, then uses the gateway as mIp
	 * and starts a listing. When connected but downloadDataFlag is false, it neither lists nor
	 * reposts itself, so polling ends.
	 */
	Runnable openWifiRun = new Runnable() {

		@Override
		public void run() {

			try {
				if (MyApplication.WifiConnected) {
					mIp = MyApplication.DvrWifiGateway;
					if (MyApplication.downloadDataFlag) {
						new DownloadFileListTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new FileBrowser(
										new URL("http://" + mIp + mPath), 10000));
					}
				} else {
					openWifiHandler.postDelayed(this, 1000);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	};

	// toggles the loading text on and off every second
	Handler loadingHandler = new Handler();
	/**
	 * Reads TV_no_photos_videos_text, so it must not be posted before initView has bound that
	 * view.
	 */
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
	 * Static, so the address outlives the instance. onCreate fills it from DHCP only while it is
	 * null; openWifiRun and testConnectDVR overwrite it. Preview URLs and the adapter are built
	 * from it.
	 */
	private static String mIp;
	private String mPath;
	private int mTotalFile;
	/**
	 * True while a listing is in progress; the list is not clickable during that time.
	 */
	private boolean mWaitingState = false;
	/**
	 * True between onResume and onPause; the activity indicator is only touched while this is set.
	 */
	private boolean mWaitingVisible = false;
	private ProgressDialog mProgDlg;

	/**
	 * when network is not avaiable we show this view
	 */
	private View noNetWork;

	/**
	 * Null arguments are left out of the bundle, so onCreate falls back to DEFAULT_PATH and
	 * DEFAULT_DIR. onCreate reads back only path and directory; mIp comes from the Wi-Fi gateway.
	 */
	public static VideoFragment newInstance(String ip, String path,
			String directory) {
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
	 * Called by MyPeeker.Update with each status string; the body ignores it.
	 */
	public void Reception(String status)
	{
	}
	/**
	 * Each run deletes only the head of sSelectedFiles. onPostExecute removes that node and, if
	 * more remain, starts a new task, so deletions go one at a time in selection order. No URL
	 * parameters are used.
	 */
	private class CameraDeleteFile extends
			AsyncTask<URL, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... params) {
			URL url = null;
			// Example: with 5 files selected, DelSize is 5, so the first run shows 0 of 5 and the
			// third run shows 2 of 5.
			publishProgress(DelSize, DelSize - sSelectedFiles.size());
			// The head is only read here and removed later in onPostExecute on the UI thread. The
			// list must be non-empty, which AlertDialogConfirmToDel checks before starting.
			FileNode fileNode = sSelectedFiles.get(0);
			url = com.evsanex.neekindvr.cameraviewer.CameraCommand
					.commandSetdeletesinglefileUrl(fileNode.mName);
			Log.i("VideoFragment", "doInBackground: 删除任务URL " + url);
			String data = null;
			// A null URL leaves data null, which onPostExecute treats as a failed command.
			if (url != null) {
				data = com.evsanex.neekindvr.cameraviewer.CameraCommand
						.sendRequest(url);
			}
			return data;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mDelProgressDialog != null) {
				long total = values[0];
				long downed = values[1];

				mDelProgressDialog.setMax((int) total);
				mDelProgressDialog.setProgress((int) downed);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// After Cancel the result is dropped. The node just requested stays in both lists, and
			// no next task starts.
			if (DelFileCancel == false) {
				Activity activity = MyApplication.recorderActivityGlobal;
				FileNode fileNode = sSelectedFiles.remove(0);
				// Any non-null reply other than exactly "709\n?" counts as a successful deletion.
				if (result != null && !result.equals("709\n?")) {
					fileNode.mSelected = false;
					// The node must leave sFileList before RefreshData rebuilds the grouped list,
					// otherwise the deleted file would still be shown.
					sFileList.remove(fileNode);
					RefreshData();
					mFileListAdapter.notifyDataSetChanged();
					if (sSelectedFiles.size() > 0) {
						// Thumbnail tasks are cancelled again before each further delete request.
						stopDownloadVideoFristFramePic();
						new CameraDeleteFile().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						ToastUtil.showShort(
								MyApplication.recorderActivityGlobal,
								MyApplication.recorderActivityGlobal
										.getResources().getString(
												R.string.label_del_all_done));
						// Last file done: ends the waiting state, leaves select mode and closes
						// the progress dialog.
						VideoFragment.this.setWaitingState(false);
						resetChooseUI();
						mDelProgressDialog.dismiss();
					}
				} else {
					// On failure the node is already off sSelectedFiles but stays in sFileList.
					// The remaining selection is kept and no further task is started.
					if (activity != null) {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.message_command_failed),
								Toast.LENGTH_SHORT).show();
						VideoFragment.this.setWaitingState(false);
					}
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Loads the first batch of the listing. onPreExecute empties both shared lists on the UI
	 * thread so the grid starts blank.
	 */
	private class DownloadFileListTask extends
			AsyncTask<FileBrowser, Integer, FileBrowser> {
		@Override
		protected void onPreExecute() {
			VideoFragment.this.setWaitingState(true);
			sFileList.clear();
			mFileListAdapter.notifyDataSetChanged();
			sSelectedFiles.clear();

			mfrom = 0;
			super.onPreExecute();
		}

		@Override
		protected FileBrowser doInBackground(FileBrowser... browsers) {
			Log.i("Browser Video", "From:" + mfrom + "   "
					+ browsers[0].getFileList());
			sFileList.clear();
			// Offset 0 requests from the start; the returned offset is kept for
			// ContiunedDownloadTask.
			mfrom = browsers[0].retrieveFileList(mDirectory, FileNode.Format.all, 0);
			return browsers[0];
		}

		@Override
		protected void onPostExecute(FileBrowser result) {
			Activity activity = MyApplication.recorderActivityGlobal;
			if (activity == null) {
				return;
			}
			List<FileNode> fileList = result.getFileList();
			// 筛除重复
			fileList.removeAll(sFileList);
			sFileList.addAll(fileList);
			RefreshData();
			mFileListAdapter.notifyDataSetChanged();

			if (sFileList.size() > 0) {
				Log.i("mylogsize", "" + sFileList.size());
				// Hands SDPhotoFragment the same list object, not a copy.
				SDPhotoFragment.videoList = sFileList;
				RL_no_photos_videos.setVisibility(View.GONE);
				mFileListView.setVisibility(View.VISIBLE);
				// A non-empty list arrived, so the pending Wi-Fi retry is cancelled.
				openWifiHandler.removeCallbacks(openWifiRun);
				// An incomplete listing continues with the same browser only while
				// downloadDataFlag is set. Otherwise the waiting state stays on.
				if (!result.isCompleted()) {
				    if (MyApplication.downloadDataFlag) {
				        new ContiunedDownloadTask().execute(result);
				    }
				} else {
				    VideoFragment.this.setWaitingState(false);
				}

			} else {

				// Empty result: retries through openWifiRun after one second while asknum is above
				// zero. Since onCreate sets asknum to 20, the empty view appears only after 20
				// retries.
				if (asknum != 0) {
					openWifiHandler.postDelayed(openWifiRun, 1000);
					asknum--;
					Log.i("mylog", "asknum:" + asknum);
				} else {
					RL_no_photos_videos.setVisibility(View.VISIBLE);
					mFileListView.setVisibility(View.GONE);
					TV_no_photos_videos_text
							.setText(MyApplication.recorderActivityGlobal
									.getResources().getString(
											R.string.label_no_video_text));
					PB_loading_data.setVisibility(View.GONE);
					IV_no_photos_videos.setVisibility(View.VISIBLE);
					// Once retries are exhausted, a completed empty listing ends polling and
					// waiting. An incomplete one still continues with the next batch.
					if (result.isCompleted()) {
						openWifiHandler.removeCallbacks(openWifiRun);
					}

					if (!result.isCompleted()) {
						if (MyApplication.downloadDataFlag) {
						    new ContiunedDownloadTask().execute(result);
						}
					} else {
						VideoFragment.this.setWaitingState(false);
					}

				}
			}
		}

		// 继续执行任务
		private class ContiunedDownloadTask extends
				AsyncTask<FileBrowser, Integer, FileBrowser> {
			@Override
			protected FileBrowser doInBackground(FileBrowser... browsers) {
				Log.i("Browser Video", "From:" + mfrom);
				mfrom = browsers[0].retrieveFileList(mDirectory,
						FileNode.Format.all, mfrom);
				return browsers[0];
			}

			@Override
			protected void onPostExecute(FileBrowser result) {
				Activity activity = MyApplication.recorderActivityGlobal;
				if (activity == null) {
					return;
				}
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
						// Listing finished; the list becomes clickable again.
						VideoFragment.this.setWaitingState(false);
						return;
					}
				}
			}
		}
	}

	/**
	 * Created in onCreate and released in onDestroy.
	 */
	private MediaMetadataRetriever retriever;

	/**
	 * A DHCP gateway of 0 is treated as no address and leaves mIp null. Any exception while
	 * reading Wi-Fi state is ignored, also leaving mIp as it was.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		retriever = new MediaMetadataRetriever();
		Log.i("VideoFragment", "onCreate");
		if (mIp == null) {
			try {
				WifiManager wm = (WifiManager) MyApplication.recorderActivityGlobal
						.getApplicationContext().getSystemService(
								Context.WIFI_SERVICE);
				DhcpInfo di = wm.getDhcpInfo();
				mIp = (di != null && di.gateway != 0) ? ViewerUtils
						.intToIp(di.gateway) : null;
			} catch (Exception e) {
				// ignore
			}
		}
		Bundle args = getArguments();
		if (args != null) {
			mPath = args.getString(KEY_PATH);
			mDirectory = args.getString(KEY_DIRECTORY);
		}
		if (mPath == null) {
			mPath = DEFAULT_PATH;
		}
		if (mDirectory == null) {
			mDirectory = DEFAULT_DIR;
			Log.e("mDirczsas", mDirectory);
		}
		// Allows up to 20 one-second retries when a listing comes back empty.
		asknum = 20;
	}

	/**
	 * Remaining retries for an empty listing; decremented in DownloadFileListTask.onPostExecute.
	 */
	private int asknum;

	/**
	 * The selection flags are reset to "0" before the views are built. cheakwifissid must follow
	 * initView because it uses noNetWork, which initView binds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("mylog", "VideoFragment:oncreate");
		view = inflater.inflate(R.layout.fragment_video, container, false);
		SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal,
				"VideoSelecteAll", "0");
		SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal,
				"VideoSelecteCancel", "0");

		initView();
		cheakwifissid();
		return view;

	}

	/**
	 * Uses a substring test, so any DHCP server address containing DvrWifiGateway_copy counts as a
	 * match and the SSID is returned. Without a match it hides the video container, shows the
	 * no-network view and returns null.
	 */
	private String cheakwifissid() {
		WifiManager wim = (WifiManager) MyApplication.getAppContext()
				.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wim.getConnectionInfo();
		String wifissid = info.getSSID();

		DhcpInfo ds = wim.getDhcpInfo(); // 得到DhcpInfo对象
		String lserver = info != null ? NetworkUtil
				.long2ip(ds.serverAddress) : null;
		if (lserver != null && lserver.indexOf(MyApplication.DvrWifiGateway_copy) >= 0) {
			Log.i("mylog", "wifissid" + wifissid);
			Log.d("mylog", info.toString());
			Log.d("mylog", info.getSSID());
		} else {
			Log.i("mylog", "wifissid " + "null");
			view.findViewById(R.id.fragment_video_container).setVisibility(
					View.GONE);
			noNetWork.setVisibility(View.VISIBLE);
			wifissid = null;
		}

		return wifissid;

	}

	/**
	 * Sweeps host numbers 0 to 254 in the gateway's subnet by keeping the text up to its last dot.
	 * For "a.b.c.d" it tries "a.b.c.0" through "a.b.c.254". It starts one listing task per address
	 * and sleeps five seconds between them, blocking the calling thread for about 255 × 5 = 1275
	 * seconds. mIp is left at the last address tried.
	 */
	private void testConnectDVR() {

		for (int i = 0; i < 255; i++) {

			mIp = MyApplication.DvrWifiGateway_copy.substring(0, MyApplication.DvrWifiGateway_copy.lastIndexOf('.') + 1) + String.valueOf(i);
			try {
				new DownloadFileListTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new FileBrowser(new URL("http://" + mIp + mPath),
								10000));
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
	 * Formats the DHCP gateway as a dotted string and compares it with
	 * MyApplication.DvrWifiGateway. On a mismatch it shows a dialog whose OK button opens the
	 * system Wi-Fi picker. Returns whether the two matched.
	 */
	public boolean checkWifiState() {
		WifiManager wifiManager = (WifiManager) MyApplication.recorderActivityGlobal
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		String gateway = Formatter.formatIpAddress(dhcpInfo.gateway);
		String ipAdress = Formatter.formatIpAddress(dhcpInfo.ipAddress);

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiManager.getConnectionInfo().getSSID();

		boolean boolgateway = gateway.equals(MyApplication.DvrWifiGateway);

		if (!boolgateway) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					MyApplication.recorderActivityGlobal);
			dialog.setTitle(MyApplication.recorderActivityGlobal.getResources()
					.getString(R.string.PhotoChangeNetWork_Title));

			dialog.setPositiveButton(
					MyApplication.recorderActivityGlobal.getResources()
							.getString(R.string.label_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							Intent intent = new Intent();
							intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
							startActivity(intent);
						}
					});
			dialog.setNegativeButton(
					MyApplication.recorderActivityGlobal.getResources()
							.getString(R.string.label_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
			dialog.show();
		}
		return boolgateway;
	}

	/**
	 * Uses sSelectedFiles as scratch space: it is cleared first, so it holds exactly this one file.
	 * It is cleared afterwards either way.
	 */
	public void PreviewVideoFromSD(FileNode mfile) {
		sSelectedFiles.clear();
		sSelectedFiles.add(mfile);
		if (sSelectedFiles.size() == 1) {
			FileNode fileNode = sSelectedFiles.get(0);
			// Only mov and mp4 nodes open the player; other formats do nothing.
			if ((fileNode.mFormat == FileNode.Format.mov)
					|| (fileNode.mFormat == FileNode.Format.mp4)) {
				Intent mIntent = new Intent(
						MyApplication.recorderActivityGlobal,
						MainActivityIJK.class);
				// The node name is a path beginning with "/", so it is appended directly after the
				// host.
				mIntent.putExtra("uri", "http://" + mIp + fileNode.mName);
				String[] str = fileNode.mName.split("NK");
				for (int i = 0; i < str.length; i++) {
					Log.i("VideoFragment", "PreviewVideoFromSD: "+str[i]);
				}
				// Takes the text after the first "NK". For "/SD/Normal/NK0001.MP4" the parts are
				// "/SD/Normal/" and "0001.MP4", giving "NK0001.MP4". A name without "NK" yields
				// one part, and the text after the last "/" is used instead.
				String mName = str.length > 1 ? "NK" + str[1]
						: fileNode.mName.substring(fileNode.mName.lastIndexOf('/') + 1);
				mIntent.putExtra("FileName", mName);
				mIntent.putExtra("mName", fileNode.mName);
				if (fileNode.mFormat == FileNode.Format.mov) {
					mIntent.putExtra("mFormat", "mov");
				} else if (fileNode.mFormat == FileNode.Format.mp4) {
					mIntent.putExtra("mFormat", "mp4");
				}
				// The remaining extras copy the node's fields so the player can show the file's
				// details without the node itself.
				mIntent.putExtra("mSize", fileNode.mSize);
				mIntent.putExtra("mAttr", fileNode.mAttr);
				mIntent.putExtra("mTime", fileNode.mTime);
				mIntent.putExtra("mSelected", fileNode.mSelected);
				mIntent.putExtra("mWidthHeight", fileNode.mWidthHeight);
				startActivity(mIntent);

			}
		}
		sSelectedFiles.clear();
	}

	/**
	 * Binds the views into static fields and wires the buttons and grid. Methods such as
	 * resetChooseUI and onKeyDown depend on these fields.
	 */
	public void initView() {

		noNetWork = view.findViewById(R.id.photo_no_network);
		RL_no_photos_videos = (RelativeLayout) view
				.findViewById(R.id.RL_no_photos_videos);
		TV_no_photos_videos_text = (TextView) view
				.findViewById(R.id.TV_no_photos_videos_text);
		PB_loading_data = (ProgressBar) view
				.findViewById(R.id.PB_loading_data);
		IV_no_photos_videos = (ImageView) view
				.findViewById(R.id.IV_no_photos_videos);

		RL_VideoFragment_bottom = (RelativeLayout) view
				.findViewById(R.id.RL_VideoFragment_bottom);
		// The bottom action bar stays hidden until select mode starts.
		RL_VideoFragment_bottom.setVisibility(View.INVISIBLE);
		TV_Video_select_text = (TextView) view
				.findViewById(R.id.TV_Video_select_text);
		IV_Video_del = (TextView) view.findViewById(R.id.IV_Video_del);
		IV_Video_download = (TextView) view
				.findViewById(R.id.IV_Video_download);
		TV_Video_haveChoosed = (TextView) view
				.findViewById(R.id.TV_Video_haveChoosed);

		IV_Video_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialogConfirmToDel(MyApplication.recorderActivityGlobal);
			}
		});
		// Queues the selection in MyApplication.serverDownLoadingList and opens downloadManager.
		// For each node it also fetches the thumbnail and saves it as PNG. Example:
		// "/SD/Normal/NK0001.MP4" loads "/thumb/Normal/NK0001.MP4" and writes
		// "EvsanexDVR/VIDEO/NK0001.MP4.png" on external storage. The Glide callbacks arrive after
		// this handler returns, which is why node is captured as final.
		IV_Video_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sSelectedFiles.size() != 0) {

					MyApplication.serverDownLoadingList.addAll(sSelectedFiles);
					MyApplication.downloadType = MyApplication.NORMAL;
					stopDownloadVideoFristFramePic();
					for (final FileNode node : sSelectedFiles) {
						Glide.with(MyApplication.getAppContext()).load("http://" + MyApplication.DvrWifiGateway_copy + "/thumb/Normal/" + node.mName.replace("/SD/Normal/", ""))
								.asBitmap().into(new SimpleTarget<Bitmap>(){

							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
								File imgDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"EvsanexDVR/VIDEO");
								File imgfile =  new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"EvsanexDVR/VIDEO" +File.separator+ node.mName.replace("/SD/Normal/", "")+".png");
								// A name containing "../" could resolve outside imgDir; such
								// thumbnails are skipped.
								if (!isInsideFolder(imgDir, imgfile)) {
									Log.w(TAG, "Thumbnail path outside folder: " + imgfile.getAbsolutePath());
									return;
								}
								Log.d(TAG,"普通视频缩略图保存路径："+imgfile.getAbsolutePath());
								Log.d(TAG,"Bitmap："+resource);
								// An existing file is removed first, so a repeated download
								// overwrites the earlier thumbnail.
								if(imgfile.exists()) {
									imgfile.delete();
								}
								try{
									imgDir.mkdirs();
									imgfile.createNewFile();
									FileOutputStream fos = new FileOutputStream(imgfile);
									resource.compress(Bitmap.CompressFormat.PNG,100,fos);
									fos.flush();
									fos.close();
								}catch(IOException e) {
									e.printStackTrace();
								}
							}
						});
						Log.i(TAG, node.mName.replace("/SD/Normal/", ""));
					}

					VideoFragment.this.startActivity(new Intent(
							MyApplication.recorderActivityGlobal,
							downloadManager.class));
					// resetChooseUI leaves sSelectedFiles alone, so the selection is cleared
					// explicitly afterwards.
					resetChooseUI();
					sSelectedFiles.clear();
				}
			}
		});

		// The current label chooses the action. When it shows the cancel text, every node is
		// unmarked. Otherwise every node is marked and added. sSelectedFiles is cleared first so
		// select-all never adds a node twice.
		TV_Video_select_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreUtils.saveIntData(
						MyApplication.recorderActivityGlobal,
						"VideoSelectePositionNow", 88888);
				sSelectedFiles.clear();
				if (TV_Video_select_text.getText().toString().equals(MyApplication.recorderActivityGlobal
						.getResources().getString(
								R.string.label_selected_cancel))) {
					SharedPreUtils.saveStringData(
							MyApplication.recorderActivityGlobal,
							"VideoSelecteAll", "0");
					TV_Video_select_text
							.setText(MyApplication.recorderActivityGlobal
									.getResources().getString(
											R.string.label_selected_all));
					TV_Video_haveChoosed
							.setText(MyApplication.recorderActivityGlobal
									.getResources().getString(
											R.string.label_selected_have)
									+ "(" + 0 + ")");
					int count1 = sFileList.size();
					for (int i = 0; i < count1; i++) {
						sFileList.get(i).mSelected = false;
					}
				} else {
					SharedPreUtils.saveStringData(
							MyApplication.recorderActivityGlobal,
							"VideoSelecteAll", "1");
					TV_Video_select_text
							.setText(MyApplication.recorderActivityGlobal
									.getResources().getString(
											R.string.label_selected_cancel));
					TV_Video_haveChoosed
							.setText(MyApplication.recorderActivityGlobal
									.getResources().getString(
											R.string.label_selected_have)
									+ "(" + sFileList.size() + ")");
					int count1 = sFileList.size();
					for (int i = 0; i < count1; i++) {
						sFileList.get(i).mSelected = true;
						sSelectedFiles.add(sFileList.get(i));
					}
				}

				mFileListAdapter.notifyDataSetChanged();

				// The bottom bar is shown after both select-all and cancel.
				RL_VideoFragment_bottom.setVisibility(View.VISIBLE);
			}
		});
		mFileListView = (GridView) view.findViewById(R.id.video_gridview);

		// The adapter receives the grouped list and mIp as they are at this moment.
		mFileListAdapter = new StickyGridAdapterForVideo(
				MyApplication.recorderActivityGlobal, hasHeaderIdListGlobal,
				mFileListView, mIp, new Handler());

		mFileListView.setAdapter(mFileListAdapter);
		mFileListView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		// In select mode a tap toggles the checkbox, copies the state into the node and into
		// sFileList at the tapped position, and adds or removes the node from sSelectedFiles.
		// Outside select mode the tap opens a preview.
		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					android.widget.AdapterView<?> parent, View view,
					final int position, long id) {
				Log.e("mip", mIp);
				ViewTag viewTag = (ViewTag) view.getTag();
				if (viewTag != null) {
					FileNode file = viewTag.mFileNode;
					mFileGlobal = file;
					if (selectVideoFlag) {
						checkBox = (CheckedTextView) view
								.findViewById(R.id.picture_gridview_checkBox);
						mImageView = (ImageView) view
								.findViewById(R.id.picture_gridview_imageSelect);
						checkBox.setChecked(!checkBox.isChecked());
						file.mSelected = checkBox.isChecked();
						sFileList.get(position).mSelected = file.mSelected;
						mImageView.setVisibility(View.VISIBLE);
						if (file.mSelected == true) {
							sSelectedFiles.add(file);
							mImageView
									.setImageResource(R.mipmap.photos_state_yes);
						} else {
							sSelectedFiles.remove(file);
							mImageView
									.setImageResource(R.mipmap.selecte);
						}

						ShowSelectText();
						TV_Video_haveChoosed
								.setText(MyApplication.recorderActivityGlobal
										.getResources().getString(
												R.string.label_selected_have)
										+ "("
										+ sSelectedFiles.size()
										+ ")");
					} else {
						PreviewVideoFromSD(mFileGlobal);
					}
				}

			}

		});
		// Long press toggles select mode. The parent fragment must be an SDPhotoFragment, or the
		// cast throws ClassCastException. Entering select mode unmarks all nodes, saves the
		// pressed position and shows the bottom bar with an empty count. Leaving it calls
		// resetChooseUI.
		mFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(
					android.widget.AdapterView<?> parent, View view,
					final int position, long id) {
				Log.e("mip", mIp);
				ViewTag viewTag = (ViewTag) view.getTag();
				if (viewTag != null) {
					sSelectedFiles.clear();
					if (selectVideoFlag) {
						SDPhotoFragment fragment = (SDPhotoFragment) getParentFragment();
						fragment.dj(false);

						resetChooseUI();
					} else {
						SDPhotoFragment fragment = (SDPhotoFragment) getParentFragment();
						fragment.dj(true);
						int count1 = sFileList.size();
						for (int i = 0; i < count1; i++) {
							sFileList.get(i).mSelected = false;
						}

						SharedPreUtils.saveStringData(
								MyApplication.recorderActivityGlobal,
								"VideoSelecteCancel", "1");
						SharedPreUtils.saveStringData(
								MyApplication.recorderActivityGlobal,
								"VideoSelecteAll", "0");
						SharedPreUtils.saveIntData(
								MyApplication.recorderActivityGlobal,
								"VideoSelectePositionNow", position);
						mFileListAdapter.notifyDataSetChanged();
						ShowSelectText();
						TV_Video_haveChoosed
								.setText(MyApplication.recorderActivityGlobal
										.getResources().getString(
												R.string.label_selected_have)
										+ "("
										+ sSelectedFiles.size()
										+ ")");

						RL_VideoFragment_bottom.setVisibility(View.VISIBLE);
						selectVideoFlag = true;
						TV_Video_select_text
								.setText(MyApplication.recorderActivityGlobal
										.getResources().getString(
												R.string.label_selected_all));
					}
				}
				return true;
			}

		});

	}

	/**
	 * Canonical paths resolve ".." and symbolic links. Requiring the folder path plus a separator
	 * as prefix means neither a sibling such as "VIDEO2" nor the folder itself counts as inside.
	 * An IOException yields false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(folderPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * hasHeaderIdListGlobal holds one item per file, so this compares the selection with the whole
	 * list. The label offers select-all until everything is selected, then offers cancel.
	 */
	private void ShowSelectText() {
		if (sSelectedFiles.size() < hasHeaderIdListGlobal.size()) {
			TV_Video_select_text
					.setText(MyApplication.recorderActivityGlobal
							.getResources().getString(
									R.string.label_selected_all));

		} else {
			TV_Video_select_text.setText(MyApplication.recorderActivityGlobal
					.getResources().getString(R.string.label_selected_cancel));
		}
	}

	/**
	 * Confirming with nothing selected only shows a toast. Otherwise it leaves select mode and
	 * starts the delete chain. DelSize is set before showDelProgress because it becomes the
	 * dialog's maximum.
	 */
	public void AlertDialogConfirmToDel(Context mContext) {
		AlertDialog Confirm = new AlertDialog.Builder(mContext).create();
		Confirm.setTitle(MyApplication.recorderActivityGlobal.getResources()
				.getString(R.string.label_del_all));

		Confirm.setButton(AlertDialog.BUTTON_NEGATIVE,
				MyApplication.recorderActivityGlobal.getResources().getString(
						R.string.discoverChangeNetWork_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Confirm.setButton(AlertDialog.BUTTON_POSITIVE,
				MyApplication.recorderActivityGlobal.getResources().getString(
						R.string.discoverChangeNetWork_OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (sSelectedFiles.size() == 0) {
							ToastUtil
									.showShort(
											MyApplication.recorderActivityGlobal,
											MyApplication.recorderActivityGlobal
													.getResources()
													.getString(
															R.string.label_plsChooseSomething));
						} else {
							stopDownloadVideoFristFramePic();
							SharedPreUtils.saveStringData(
									MyApplication.recorderActivityGlobal,
									"VideoSelecteAll", "0");
							SharedPreUtils.saveStringData(
									MyApplication.recorderActivityGlobal,
									"VideoSelecteCancel", "0");
							RL_VideoFragment_bottom
									.setVisibility(View.INVISIBLE);
							selectVideoFlag = false;
							DelSize = sSelectedFiles.size();
							showDelProgress(MyApplication.recorderActivityGlobal);
							new CameraDeleteFile()
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				});
		Confirm.show();
	}

	/**
	 * Tells the adapter to stop its work while the fragment is not visible; onResume turns it back
	 * on.
	 */
	public void onStop() {
		super.onStop();
		Log.i("VideoFragment", "VideoFragment:onStop");
		if (mFileListAdapter != null) {
			mFileListAdapter.setRun(false);
		}

	}

	@Override
	public void onDestroy() {
		mLibVLC = null;
		if (retriever != null) {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("VideoFragment", "VideoFragment:onDestroy");
		super.onDestroy();
	}

	/**
	 * Clickability follows every call; the indicator is only updated when the waiting state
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
	 * updateIndicator is the value shown on the activity's indeterminate progress bar. Nothing
	 * changes unless visible is true.
	 */
	private void setWaitingIndicator(boolean updateIndicator, boolean visible) {
		if (visible) {
			Activity activity = MyApplication.recorderActivityGlobal;
			if (activity != null) {
				activity.setProgressBarIndeterminate(true);
				activity.setProgressBarIndeterminateVisibility(updateIndicator);
			}
		}
	}

	/**
	 * Used in onPause; hides the indicator and blocks later updates until restoreWaitingIndicator.
	 */
	private void clearWaitingIndicator() {
		mWaitingVisible = false;
		setWaitingIndicator(false, true);
	}

	/**
	 * Used in onResume; re-enables updates and shows the indicator if a listing is still running.
	 */
	private void restoreWaitingIndicator() {
		mWaitingVisible = true;
		setWaitingIndicator(mWaitingState, true);
	}

	/**
	 * Adopts SDPhotoFragment.videoList as sFileList, so both names refer to the same list. The
	 * grid is shown directly only when the list is non-empty and VideoFragmentOpenFlag was already
	 * set. Otherwise the loading view appears and openWifiRun starts polling, so the first resume
	 * after the flag is cleared always reloads. Exceptions while updating the views are ignored.
	 */
	@Override
	public void onResume() {
		if (mFileListAdapter != null) {
			mFileListAdapter.setRun(true);
		}
		mLibVLC = new VlcVideoView(getActivity());
		if (mLibVLC != null) {
			mLibVLC.onStop();
		}
		restoreWaitingIndicator();
		sFileList = SDPhotoFragment.videoList;

		try {
			if (sFileList.size() > 0 && MyApplication.VideoFragmentOpenFlag) {
				RL_no_photos_videos.setVisibility(View.GONE);
				mFileListView.setVisibility(View.VISIBLE);
			} else {
				RL_no_photos_videos.setVisibility(View.VISIBLE);
				IV_no_photos_videos.setVisibility(View.GONE);
				PB_loading_data.setVisibility(View.VISIBLE);
				TV_no_photos_videos_text
						.setText(MyApplication.recorderActivityGlobal
								.getResources()
								.getString(R.string.xlistview_header_hint_loading));
				mFileListView.setVisibility(View.GONE);
				openWifiHandler.post(openWifiRun);
			}

		} catch (Exception e) {

		}

		if (!MyApplication.VideoFragmentOpenFlag) {
			MyApplication.VideoFragmentOpenFlag = true;
		}

		Log.e("VideoFragment", "onResume");
		resetChooseUI();
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.e("VideoFragment", "onPause");
		clearWaitingIndicator();
		stopDownloadVideoFristFramePic();
		super.onPause();
	}

	/**
	 * cancel(false) does not interrupt a running task but stops it from delivering its result. The
	 * set is emptied so the next tasks can register afresh.
	 */
	private void stopDownloadVideoFristFramePic() {
		for (StickyGridAdapterForVideo.DownloadthumbnailTask task : StickyGrid_thumbnailTaskList) {
			task.cancel(false);
		}
		StickyGrid_thumbnailTaskList.clear();
	}

	private static StickyGridAdapterForVideo mFileListAdapter;

	private static GridView mFileListView;

	private static FileNode mFileGlobal;

	/**
	 * Thumbnail tasks registered here are cancelled and removed by stopDownloadVideoFristFramePic
	 * before deletions, downloads and on pause.
	 */
	public static Set<StickyGridAdapterForVideo.DownloadthumbnailTask> StickyGrid_thumbnailTaskList = new HashSet<StickyGridAdapterForVideo.DownloadthumbnailTask>();
	public static Set<VideoListAdapter.DownloadthumbnailTask> thumbnailTaskList = new HashSet<VideoListAdapter.DownloadthumbnailTask>();

	/**
	 * True while the grid is in multi-select mode; a long press sets it and resetChooseUI clears
	 * it.
	 */
	private static boolean selectVideoFlag = false;
	private static RelativeLayout RL_VideoFragment_bottom;
	private static ProgressDialog mDelProgressDialog = null;
	/**
	 * Static and shared: onResume replaces it with SDPhotoFragment.videoList, and
	 * DownloadFileListTask hands it back there.
	 */
	private static ArrayList<FileNode> sFileList = new ArrayList<FileNode>();
	private static List<GridviewItem> nonHeaderIdList = new ArrayList<GridviewItem>();
	/**
	 * Replaced by a new list each time RefreshData runs; ShowSelectText compares against its size.
	 */
	public static List<GridviewItem> hasHeaderIdListGlobal = new ArrayList<GridviewItem>();
	/**
	 * A LinkedList, since the delete chain reads and removes from its head.
	 */
	private static List<FileNode> sSelectedFiles = new LinkedList<FileNode>();
	private static int sNotificationCount = 0;
	private static TextView TV_no_photos_videos_text;
	private static RelativeLayout RL_no_photos_videos;
	private static ProgressBar PB_loading_data;
	private static ImageView IV_no_photos_videos;
	private static TextView TV_Video_select_text, TV_Video_haveChoosed;
	private static TextView IV_Video_del;
	private static TextView IV_Video_download;
	private static Handler onkeydownHandler = new Handler();

	private static Runnable onkeydownRun = new Runnable() {

		@Override
		public void run() {

			resetChooseUI();
		}
	};

	/**
	 * Back with the bottom bar visible schedules resetChooseUI 10 ms later and returns true to
	 * consume the key. Back with the bar hidden returns false. Every other key returns true.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (RL_VideoFragment_bottom.getVisibility() != View.INVISIBLE) {
				onkeydownHandler.postDelayed(onkeydownRun, 10);
				Log.e("VideoFragment",
						"VideoFragmet事件");
			} else {
				return false;

			}
		}
		return true;
	}

	/**
	 * Resets only the select-mode UI, the flag and the saved preferences. sSelectedFiles and the
	 * nodes' mSelected marks are left unchanged.
	 */
	public static void resetChooseUI() {
		SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal,
				"VideoSelecteAll", "0");
		SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal,
				"VideoSelecteCancel", "0");
		RL_VideoFragment_bottom.setVisibility(View.INVISIBLE);
		selectVideoFlag = false;
		TV_Video_select_text.setText(MyApplication.recorderActivityGlobal
				.getResources().getString(R.string.label_selected_cancel));
		TV_Video_haveChoosed.setText(MyApplication.recorderActivityGlobal
				.getResources().getString(R.string.label_selected_have)
				+ "(0)");
		mFileListAdapter.notifyDataSetChanged();
	}

	/**
	 * Any dialog still showing is dismissed first, and DelFileCancel is cleared for the new run.
	 * The dialog cannot be dismissed with Back. Cancel sets DelFileCancel, which the delete task
	 * checks only when its current request returns.
	 */
	void showDelProgress(Context mContext) {
		if (mDelProgressDialog != null) {
			if (mDelProgressDialog.isShowing()) {
				mDelProgressDialog.dismiss();
			}
		}
		DelFileCancel = false;
		mDelProgressDialog = new ProgressDialog(mContext);
		mDelProgressDialog
				.setTitle(mContext.getResources().getString(
						R.string.label_DelingFiles));

		mDelProgressDialog.setCancelable(false);
		mDelProgressDialog.setMax(DelSize);
		mDelProgressDialog.setProgress(0);
		mDelProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDelProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				MyApplication.recorderActivityGlobal.getResources().getString(
						R.string.label_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDelProgressDialog.dismiss();
						DelFileCancel = true;
					}
				});
		mDelProgressDialog.show();
	}

	// 用于分组
	public static List<GridviewItem> FileNode_To_nonHeaderIdList(
			List<FileNode> xFileNodeList) {
		List<GridviewItem> nonHeaderIdList = new ArrayList<GridviewItem>();
		FileNode mFileNode = null;
		int index = 0;
		if (xFileNodeList.size() != 0) {
			for (FileNode xFileNode : xFileNodeList) {
				GridviewItem gridviewItem = new GridviewItem(mFileNode,
						"2016-88-99");
				nonHeaderIdList.add(gridviewItem);
				nonHeaderIdList.get(index).setmFileNode(xFileNode);
				nonHeaderIdList.get(index).setmDate(
						xFileNode.mTime.substring(0, 10));
				index++;
			}
		}

		return nonHeaderIdList;

	}

	/**
	 * 产生日期分组
	 * 
	 * @param nonHeaderIdList
	 *            无分组信息的列表
	 * @return 有分组信息的列表
	 */
	private List<GridviewItem> generateHeaderId(
			List<GridviewItem> nonHeaderIdList) {
		Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
		List<GridviewItem> hasHeaderIdList = null;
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

		return hasHeaderIdList;

	}

	/**
	 * Must run after every change to sFileList, before notifyDataSetChanged, so the grouped list
	 * matches the files.
	 */
	private void RefreshData() {

		nonHeaderIdList = FileNode_To_nonHeaderIdList(sFileList);
		hasHeaderIdListGlobal = generateHeaderId(nonHeaderIdList);

	}

	public void dj() {
		resetChooseUI();
	}

	/**
	 * Forwards each Update string to the given fragment's Reception.
	 */
	class MyPeeker extends CameraPeeker {
		VideoFragment theFrag;

		MyPeeker(VideoFragment frag) {
			theFrag = frag;
		}

		@Override
		public void Update(String s) {
			theFrag.Reception(s);
		}
	}

}
