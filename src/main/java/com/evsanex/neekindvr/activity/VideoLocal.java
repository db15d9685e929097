/*
 * Plays a local video file named by intent extras in a VideoView, with overlay controls for
 * play/pause, seeking, volume, screen brightness and deletion; a tap on the screen shows or hides
 * the overlay, which also hides itself five seconds after a tap. A handler refreshes the playback
 * time and seek bar once a second, and the activity finishes when playback completes. The volume,
 * brightness and brightness mode read at creation are written back in onDestroy. A static download
 * queue is also kept here: downloadFile takes the head of sSelectedFiles and starts a
 * DownloadTask, which saves the file into a directory chosen by a substring of its name and then
 * calls downloadFile again unless the user cancelled.
 */
package com.evsanex.neekindvr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.adapter.VideoListAdapter;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileBrowserModel;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.utils.StringUtil;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ViewerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 本地回放界面
 */
public class VideoLocal extends Activity {
	private Uri uri;
	private VideoView VV_VideoPlayShow;
	/**
	 * Total duration formatted as "mm:ss"; set in onPrepared and shown again on completion.
	 */
	private String VideoTotalPlayTime = null;
	private String VideoCurrentPlayTime = null;
	/**
	 * The "mm:ss" digits read as one integer, so "02:05" becomes 205.
	 */
	private int VideoTotalPlayTime_int = 0;
	/**
	 * Total duration in milliseconds; it is also the seek bar's maximum, so one progress unit is
	 * one millisecond.
	 */
	private int VideoTotalPlayTime_Int_ms = 0;
	private int VideoCurrentPlayTime_int = 0;
	/**
	 * Built from the intent extras in init; CameraDeleteFile reads its mName.
	 */
	private FileNode fileGlobal;

	private ImageView IV_videoPlayButton;
	private ImageView IV_videoStopButton;
	private TextView TV_videoCurrentTime;
	private TextView TV_videoTotalTime;
	private SeekBar SB_videoSeekBar;
	private TextView TV_videoFileName;
	private ImageView IV_videoBack;
	private ImageView IV_videoDelete;

	private ImageView IV_video_brightness;
	private SeekBar SB_video_brightness;
	private ImageView IV_video_audio;
	private SeekBar SB_video_audio;
	private TextView TV_LoadingVideo;
	private ImageView IV_video_download;

	private RelativeLayout RL_VideoTopSide;
	private RelativeLayout RL_VideoLeftSide;
	private LinearLayout LL_VideoBottomSide;
	private FrameLayout FL_clickListen;//监听整个屏幕的点击事件
	/**
	 * Bare file name from the intent; the delete dialog joins it to a directory chosen by its
	 * substrings.
	 */
	private String FileNameGlobal;

	//音量变量
	private AudioManager mAudioManager = null;
	private int AudioMaxVolume = 0;
	/**
	 * Volume read at start; onDestroy writes it back, so changes made with the seek bar last only
	 * while this screen is open.
	 */
	private int AudioCurrentVolume = 0;

	/**
	 * Brightness mode (1 automatic, 0 manual) and brightness read at start; onDestroy restores
	 * both.
	 */
	private int ScreenBrightnessMode = 0;
	private int ScreenCurrenBrightness = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉系统的Title，以免占用屏幕控件！
		setContentView(R.layout.video);
		// init has to run first, because initAudio and initBrightness set up seek bars that init
		// looks up.
		init();
		initAudio();
		initBrightness();
	}

	/**
	 * 初始化音量的活动
	 */
	public void initAudio() {
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The volume seek bar uses the music stream's own range, so its progress can be passed
		// straight to setStreamVolume.
		AudioMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		SB_video_audio.setMax(AudioMaxVolume);
		AudioCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		SB_video_audio.setProgress(AudioCurrentVolume);
	}

	public void initBrightness() {
		ScreenBrightnessMode = getScreenMode();
		// Brightness is read only after the switch to manual, and that value is what onDestroy
		// writes back.
		if (ScreenBrightnessMode == 1) {
			setScreenMode(0);//自动改为手动，然后恢复成原来的
		}
		ScreenCurrenBrightness = getScreenBrightness();
		// 255 is the top of the system brightness scale and the divisor used in
		// setScreenBrightness.
		SB_video_brightness.setMax(255);
	}

	/**
	 * 初始化视图的活动
	 */
	private void init() {
		TV_LoadingVideo = (TextView) this.findViewById(R.id.TV_LoadingVideo);
		TV_LoadingVideo.setVisibility(View.VISIBLE);

		FL_clickListen = (FrameLayout) this.findViewById(R.id.FL_clickListen);

		RL_VideoTopSide = (RelativeLayout) this.findViewById(R.id.RL_VideoTopSide);
		RL_VideoLeftSide = (RelativeLayout) this.findViewById(R.id.RL_VideoLeftSide);
		LL_VideoBottomSide = (LinearLayout) this.findViewById(R.id.LL_VideoBottomSide);
		IV_videoPlayButton = (ImageView) this.findViewById(R.id.IV_videoPlayButton);
		IV_videoStopButton = (ImageView) this.findViewById(R.id.IV_videoStopButton);
		TV_videoCurrentTime = (TextView) this.findViewById(R.id.TV_videoCurrentTime);
		TV_videoTotalTime = (TextView) this.findViewById(R.id.TV_videoTotalTime);
		SB_videoSeekBar = (SeekBar) this.findViewById(R.id.SB_videoSeekBar);

		//设置窗口亮度用到的ImageView
		IV_video_brightness = (ImageView) this.findViewById(R.id.IV_video_brightness);
		SB_video_brightness = (SeekBar) this.findViewById(R.id.SB_video_brightness);
		//设置音量用到的ImageView
		IV_video_audio = (ImageView) this.findViewById(R.id.IV_video_audio);
		SB_video_audio = (SeekBar) this.findViewById(R.id.SB_video_audio);

		IV_videoBack = (ImageView) this.findViewById(R.id.IV_videoBack);
		IV_videoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		IV_videoDelete = (ImageView) this.findViewById(R.id.IV_videoDelete);
		IV_videoDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialogToDel(VideoLocal.this);
			}
		});
		// All overlay parts start hidden; the first tap on FL_clickListen shows the three panels.
		RL_VideoTopSide.setVisibility(View.INVISIBLE);
		RL_VideoLeftSide.setVisibility(View.INVISIBLE);
		LL_VideoBottomSide.setVisibility(View.INVISIBLE);
		SB_video_brightness.setVisibility(View.INVISIBLE);
		SB_video_audio.setVisibility(View.INVISIBLE);

		IV_video_download = (ImageView) this.findViewById(R.id.IV_video_download);
		IV_video_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		IV_video_brightness.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SB_video_brightness.setVisibility(View.VISIBLE);
				// Each time the bar is shown it is synced with the current system brightness.
				SB_video_brightness.setProgress(getScreenBrightness());
			}
		});
		SB_video_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				getScreenBrightness();
				// The value is applied to this window at once and also written to the system
				// setting; onDestroy undoes both.
				setScreenBrightness(SB_video_brightness.getProgress());
				saveScreenBrightness(SB_video_brightness.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});

		IV_video_audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon toggles the volume bar, and the bar is refreshed from the stream each
				// time it is shown.
				if (SB_video_audio.getVisibility() == View.VISIBLE)
					SB_video_audio.setVisibility(View.GONE);
				else {
					SB_video_audio.setVisibility(View.VISIBLE);
					SB_video_audio.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				}
			}
		});

		SB_video_audio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// Flags 0 changes the volume without showing the system volume panel.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, SB_video_audio.getProgress(), 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});

		Intent intent = getIntent();
		String uriStr = intent.getStringExtra("uri");
		String FileName = intent.getStringExtra("FileName");
		FileNameGlobal = FileName;

		FileNode mfileNode = null;
		try {
			// The constructor arguments are fixed; name, size, attributes, time and selection are
			// overwritten from the extras below.
			mfileNode = new FileNode("Evsanex", FileNode.Format.mp4, 888L, "RW", "1", "888x888", "888");
		} catch (FileBrowserModel.ModelException e) {
			e.printStackTrace();
		}

		mfileNode.mName = intent.getStringExtra("mName");
		// A format other than "mov" or "mp4" keeps the mp4 format given to the constructor.
		if (intent.getStringExtra("mFormat").equals("mov")) {
			mfileNode.mFormat = FileNode.Format.mov;
		} else if (intent.getStringExtra("mFormat").equals("mp4")) {
			mfileNode.mFormat = FileNode.Format.mp4;
		}
		mfileNode.mSize = intent.getLongExtra("mSize", 0);
		mfileNode.mAttr = intent.getStringExtra("mAttr");
		mfileNode.mTime = intent.getStringExtra("mTime");
		mfileNode.mSelected = intent.getBooleanExtra("mSelected", false);
		fileGlobal = mfileNode;
		// With a blank uri only a toast is shown; the player, play/pause, seek and tap listeners
		// are then never set up.
		if (StringUtil.isBlank(uriStr)) {
			ToastUtil.showShort(this, this.getResources().getString(R.string.Video_Uri_empty));
		} else {
			uri = Uri.parse(uriStr);
			VV_VideoPlayShow = (VideoView) findViewById(R.id.VV_VideoPlayShow);
			TV_videoFileName = (TextView) this.findViewById(R.id.TV_videoFileName);
			TV_videoFileName.setText(FileName);
			LL_VideoBottomSide = (LinearLayout) this.findViewById(R.id.LL_VideoBottomSide);
			// The raw string is handed to the player; the parsed uri is only stored.
			VV_VideoPlayShow.setVideoPath(uriStr);
			VV_VideoPlayShow.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					TV_LoadingVideo.setVisibility(View.GONE);
					VV_VideoPlayShow.start();
					// For example, 125000 ms becomes a Date 125 s after the epoch; in UTC that
					// formats as "02:05".
					VideoTotalPlayTime_Int_ms = VV_VideoPlayShow.getDuration();
					Date currentTime = new Date(VV_VideoPlayShow.getDuration());//毫秒数
					SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					VideoTotalPlayTime = sdf.format(currentTime);
					TV_videoTotalTime.setText(VideoTotalPlayTime);
					// Characters 0-1 and 3-4 skip the colon, so "02:05" gives "0205" and parseInt
					// gives 205.
					String str = VideoTotalPlayTime.substring(0, 2);
					str += VideoTotalPlayTime.substring(3, 5);
					VideoTotalPlayTime_int = Integer.parseInt(str);
					SB_videoSeekBar.setMax(VideoTotalPlayTime_Int_ms);
					SB_videoSeekBar.setProgress(0);
					IV_videoPlayButton.setVisibility(View.GONE);
					IV_videoStopButton.setVisibility(View.VISIBLE);
					// Starts the once-a-second refresh loop in mRunnable; onDestroy removes it.
					mHandler.postDelayed(mRunnable, 500);//0.5秒后开始刷新进度
				}
			});
			VV_VideoPlayShow.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// The bar is set to its maximum so it shows the end before the activity
					// closes.
					SB_videoSeekBar.setProgress(VideoTotalPlayTime_Int_ms);//保证能够直接跳转到最后一秒，然后直接恢复成"播放状态"，然后退出！
					TV_videoCurrentTime.setText(VideoTotalPlayTime);
					IV_videoPlayButton.setVisibility(View.VISIBLE);
					IV_videoStopButton.setVisibility(View.GONE);
					finish();//自动退出当前界面
				}
			});
			IV_videoPlayButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VV_VideoPlayShow.start();
					IV_videoPlayButton.setVisibility(View.GONE);
					IV_videoStopButton.setVisibility(View.VISIBLE);
				}
			});
			IV_videoStopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VV_VideoPlayShow.pause();
					IV_videoPlayButton.setVisibility(View.VISIBLE);
					IV_videoStopButton.setVisibility(View.GONE);
				}
			});
			SB_videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The ratio is mapped back onto the same duration: progress 30000 of 120000
					// gives 0.25, and 0.25 × 120000 seeks to 30000 ms.
					double progressFloat = (double) (SB_videoSeekBar.getProgress()) / (double) VideoTotalPlayTime_Int_ms;
					VV_VideoPlayShow.getDuration();
					int progressInt = (int) ((double) VideoTotalPlayTime_Int_ms * progressFloat);
					VV_VideoPlayShow.seekTo(progressInt);
					VV_VideoPlayShow.start();

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Playback pauses while the thumb is dragged; releasing it seeks and resumes.
					VV_VideoPlayShow.pause();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progressInt, boolean fromUser) {
				}
			});
			FL_clickListen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The top panel's visibility decides the toggle; hiding also closes both side
					// seek bars.
					if (RL_VideoTopSide.getVisibility() == View.VISIBLE) {
						RL_VideoTopSide.setVisibility(View.INVISIBLE);
						RL_VideoLeftSide.setVisibility(View.INVISIBLE);
						LL_VideoBottomSide.setVisibility(View.INVISIBLE);
						SB_video_brightness.setVisibility(View.INVISIBLE);
						SB_video_audio.setVisibility(View.INVISIBLE);
					} else {
						RL_VideoTopSide.setVisibility(View.VISIBLE);
						RL_VideoLeftSide.setVisibility(View.VISIBLE);
						LL_VideoBottomSide.setVisibility(View.VISIBLE);
					}
					// Removing the pending hide first keeps only one timer, so every tap restarts
					// the five-second countdown.
					HideHandler.removeCallbacks(HideRunnable);
					HideHandler.postDelayed(HideRunnable, 5000);//五秒钟后隐藏控件！
				}
			});
		}
	}

	//-------------------------------------------------------下面为下载操作-------------------------------------------------------

	private static VideoListAdapter mFileListAdapter;

	// Helper variables
	private static String TAG = "VideoNet";

	// Notification count
	private static int sNotificationCount = 0;

	// Helper variables
	private static DownloadTask sDownloadTask = null;
	/**
	 * Static FIFO queue of files waiting to download; it outlives any single activity and is
	 * emptied one file per task.
	 */
	private static List<FileNode> sSelectedFiles = new LinkedList<FileNode>();
	private static String mIp;

	/**
	 * Starts a download for the head of the queue and does nothing if the queue is empty;
	 * DownloadTask calls it again on finishing, so the whole queue drains one file at a time.
	 */
	private static void downloadFile(Context context, String ip) {
		sSelectedFiles.size();
		if (sSelectedFiles.size() != 0) {
			// The node is removed before its download starts, so a failure does not retry it.
			FileNode fileNode = sSelectedFiles.remove(0);
			fileNode.mSelected = false;
			if (mFileListAdapter != null)
				mFileListAdapter.notifyDataSetChanged();
			String filename = fileNode.mName.substring(fileNode.mName.lastIndexOf("/") + 1); // Get the filename only without the path
			final String urlString = "http://" + ip + fileNode.mName;

			File appDir;
			// "NK_D" is checked before "NK_S"; any other name goes to the ViewerUtils "Other"
			// directory.
			if (filename.contains("NK_D")) {
				appDir = ViewerUtils.getAppDirDVR();
			} else if (filename.contains("NK_S")) {
				appDir = ViewerUtils.getAppDirSOS();
			} else {
				appDir = ViewerUtils.getAppDirOther();
			}

			final Context mContext = context;
			final File file = new File(appDir, filename);

			Log.i("Path", appDir.getPath() + File.separator + filename);

			// If the file already exists, the user must confirm. Choosing NO starts no task, so
			// the files still queued wait for the next downloadFile call.
			if (file.exists()) {
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(filename);
				alertDialog.setMessage("File already exists, overwrite?");
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); // Switch off the alert dialog
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The old file is deleted before the task starts; doInBackground would
						// also delete it.
						file.delete(); // Delete file;
						try {
							sDownloadTask = new DownloadTask(mContext);
							sDownloadTask.execute(new URL(urlString));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						dialog.dismiss(); // Switch off the alert dialog
					}
				});
				alertDialog.show(); // Display the alert dialog
			} else {
				try {
					sDownloadTask = new DownloadTask(mContext);
					sDownloadTask.execute(new URL(urlString));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 用于下载当前视频文件的函数。
	 */
	public void downloadVideoFromSD(FileNode file) {
		// Marks the node and appends it to the shared queue, then starts downloading from the
		// gateway address held in MyApplication.
		file.mSelected = true;
		if (file.mSelected)
			sSelectedFiles.add(file);
		else
			sSelectedFiles.remove(file);
		mIp = MyApplication.DvrWifiGateway;
		downloadFile(this, mIp);
	}

	//--------------------------------------------------------上面为下载函数-----------------------------------------------------

	//--------------------------------------------------------下面为亮度调节活动-------------------------------------------------
	/**
	 * 获取当前屏幕亮度的模式 SCREEN_BRIGHTNESS_MODE_AUTOMATIC=1 为自动调节屏幕亮度 
	 * SCREEN_BRIGHTNESS_MODE_MANUAL=0 为手动调节屏幕亮度
	 */
	private int getScreenMode() {
		// Returns 0 (manual) if the setting cannot be read.
		int screenMode = 0;
		try {
			screenMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception localException) {

		}
		return screenMode;
	}

	/**
	 * 获取当前屏幕的亮度
	 */
	private int getScreenBrightness() {
		// Returns 255 (full) if the setting cannot be read.
		int screenBrightness = 255;
		try {
			screenBrightness = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception localException) {

		}
		return screenBrightness;
	}

	/**
	 * 设置当前屏幕亮度的模式 SCREEN_BRIGHTNESS_MODE_AUTOMATIC=1 为自动调节屏幕亮度 
	 * SCREEN_BRIGHTNESS_MODE_MANUAL=0 为手动调节屏幕亮度
	 */
	private void setScreenMode(int paramInt) {
		try {
			// Failures to write the system setting are caught and printed, so brightness changes
			// may simply not persist.
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, paramInt);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * 保存当前的屏幕亮度值
	 */
	private void saveScreenBrightness(int paramInt) {
		try {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, paramInt);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Sets the brightness for this window only, scaled to 0..1: for example, 128 gives 128 / 255 ≈
	 * 0.502.
	 */
	private void setScreenBrightness(int paramInt) {
		Window localWindow = getWindow();
		WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
		float f = paramInt / 255.0F;
		localLayoutParams.screenBrightness = f;
		localWindow.setAttributes(localLayoutParams);
	}

	//--------------------------------------------------------上面为亮度调节活动-------------------------------------------------

	/**
	 * 删除文件的函数
	 */
	public void AlertDialogToDel(Context mContext) {
		// Confirms and then deletes the local copy of the current video, closing the activity
		// whether or not a file was found.
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle(this.getResources().getString(R.string.label_confirm_del_video));
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getResources().getString(R.string.label_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); // Switch off the alert dialog
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources().getString(R.string.label_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File appDir = null;
						// Neither substring leaves appDir null, and java.io.File then uses the
						// bare name as the path.
						if (FileNameGlobal.contains("NK_D")) {
							appDir = ViewerUtils.getAppDirDVR();
						} else if (FileNameGlobal.contains("NK_S")) {
							appDir = ViewerUtils.getAppDirSOS();
						}
						File file = new File(appDir, FileNameGlobal);
						if (file.exists()) {
							file.delete(); //本地视频文件删除！
						}
						finish();//退出当前界面！
						dialog.dismiss(); // Switch off the alert dialog
					}
				});
		alertDialog.show();// Display the alert dialog
	}

	/**
	 * 播放进度实时更新，更新频率 1秒钟！
	 */
	Handler mHandler = new Handler();
	/**
	 * Moves the current-time label and seek bar to the player position, then reposts itself every
	 * 1000 ms until onDestroy removes it.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			int currentPositionTime = VV_VideoPlayShow.getCurrentPosition();
			Date currentTime = new Date(currentPositionTime);//毫秒数
			SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			VideoCurrentPlayTime = sdf.format(currentTime);
			TV_videoCurrentTime.setText(VideoCurrentPlayTime);
			// For a position of 65000 ms the label is "01:05", which gives 105.
			String str = VideoCurrentPlayTime.substring(0, 2);
			str += VideoCurrentPlayTime.substring(3, 5);
			VideoCurrentPlayTime_int = Integer.parseInt(str);
			SB_videoSeekBar.setProgress(currentPositionTime);
			mHandler.postDelayed(this, 1000);
		}
	};
	Handler HideHandler = new Handler();
	/**
	 * Hides every overlay part; it is posted five seconds after each tap on the screen.
	 */
	Runnable HideRunnable = new Runnable() {
		@Override
		public void run() {
			RL_VideoTopSide.setVisibility(View.INVISIBLE);
			RL_VideoLeftSide.setVisibility(View.INVISIBLE);
			LL_VideoBottomSide.setVisibility(View.INVISIBLE);
			SB_video_brightness.setVisibility(View.INVISIBLE);
			SB_video_audio.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Sends a delete request for fileGlobal to the camera through CameraCommand and shows a toast
	 * with the result; the URL parameters are ignored.
	 */
	private class CameraDeleteFile extends AsyncTask<URL, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... params) {
			URL url = CameraCommand.commandSetdeletesinglefileUrl(fileGlobal.mName);
			if (url != null) {
				return CameraCommand.sendRequest(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply, or no URL built at all, counts as failure; any non-null reply counts
			// as success.
			if (result == null) {
				ToastUtil.showShort(VideoLocal.this, VideoLocal.this.getResources().getString(R.string.Video_del_failed));
			} else {
				ToastUtil.showShort(VideoLocal.this, VideoLocal.this.getResources().getString(R.string.Video_del_succeed));
			}
			super.onPostExecute(result);
		}
	}

	//--------------------------------------------------------生命周期函数-------------------------------------------------

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The refresh loop is stopped first, so it does not touch the player after it is released.
		mHandler.removeCallbacks(mRunnable);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, AudioCurrentVolume, 0);
		// The saved brightness is written before the saved mode is restored, and the window
		// brightness is reset to the same value.
		saveScreenBrightness(ScreenCurrenBrightness);
		setScreenMode(ScreenBrightnessMode);
		setScreenBrightness(ScreenCurrenBrightness);
	}

	/**
	 * Downloads one URL to local storage with a progress dialog, holding Wi-Fi and CPU locks until
	 * it ends, then posts a notification and starts the next queued file. It is a static nested
	 * class, so the context it uses is passed in explicitly.
	 */
	private static class DownloadTask extends AsyncTask<URL, Long, Boolean> {
		Context mContext;
		/**
		 * Set by the dialog's Cancel button through cancelDownload; the copy loop checks it after
		 * each chunk.
		 */
		boolean mCancelled;
		String mFileName;
		/**
		 * Host taken from the URL in doInBackground; it hides the outer static mIp and is passed
		 * on to the next downloadFile call.
		 */
		String mIp;
		private ProgressDialog mProgressDialog;
		PowerManager.WakeLock mWakeLock;
		WifiManager.WifiLock mWifiLock;

		DownloadTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			Log.i("DownloadTask", "onPreExecute");
			// Take CPU lock to prevent CPU from going off if the user 
			// presses the power button during download
			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			// A full Wi-Fi lock and a partial wake lock keep the transfer running with the screen
			// off; both are released in onPostExecute or onCancelled.
			mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadTask");
			mWifiLock.acquire();
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadTask");
			mWakeLock.acquire();

			mCancelled = false;

			showProgress(mContext);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(URL... urls) {
			Log.i("DownloadTask", "doInBackground " + urls[0]);
			try {
				mIp = urls[0].getHost();
				// Get connection object and input stream
				HttpURLConnection urlConnection = (HttpURLConnection) urls[0].openConnection();
				urlConnection.setRequestMethod("GET");
				// Connecting may take up to 30 s; each read may wait up to 10 s before an
				// IOException ends the task with false.
				urlConnection.setConnectTimeout(30000);
				urlConnection.setReadTimeout(10000);
				urlConnection.setUseCaches(false);
				urlConnection.setDoInput(true);
				// Asking for an uncompressed response makes the content length count the bytes
				// actually written to the file.
				urlConnection.setRequestProperty("Accept-Encoding", "identity");
				urlConnection.connect();
				InputStream is = urlConnection.getInputStream();

				// Open local file to write
				mFileName = urls[0].getFile().substring(urls[0].getFile().lastIndexOf(File.separator) + 1); // Get short filename only
				File appDir;
				if (mFileName.contains("NK_D")) {
					appDir = ViewerUtils.getAppDirDVR();
				} else if (mFileName.contains("NK_S")) {
					appDir = ViewerUtils.getAppDirSOS();
				} else {
					appDir = ViewerUtils.getAppDirOther();
				}
				File file = new File(appDir, mFileName);
				// Any earlier copy is removed so the new file is written from the beginning.
				if (file.exists())
					file.delete();
				FileOutputStream fos;
				try {
					file.createNewFile();
					fos = new FileOutputStream(file);
				} catch (IOException e) {
					urlConnection.disconnect();
					is.close();
					throw e;
				}
				// Copy urls input stream to file output stream
				int len = 0;
				// Data is copied in chunks of up to 20 KB.
				byte[] buffer = new byte[20 * 1024];
				try {
					Log.i("progress", "Content-Length: " + urlConnection.getContentLength());
					while ((len = is.read(buffer)) > 0) {
						// The values reported are the content length (-1 if unknown) and the file
						// length before this chunk is written.
						publishProgress((long) urlConnection.getContentLength(), file.length());
						fos.write(buffer, 0, len);
						// On cancel the loop stops after finishing the current chunk; the partial
						// file is deleted below.
						if (mCancelled) {
							urlConnection.disconnect();
							break;
						}
					}
				} finally {
					is.close();
					fos.close();
					urlConnection.disconnect();
				}
				if (mCancelled && file.exists()) {
					file.delete();
					return false;
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Long... progress) {
			if (mProgressDialog != null) {
				// The byte counts are scaled to fit the dialog's int progress: a max of 5,000,000
				// and a current value of 2,500,000 become 4882/2441 KB, then 4/2 MB with integer
				// division.
				long max = progress[0].intValue();
				long curr = progress[1].intValue();
				String message = "Bytes";
				mProgressDialog.setMessage(mFileName + "\nPlease wait ");
				if (max != -1) {
					if (max > 1024) {
						max /= 1024;
						curr /= 1024;
						message = "KB";
					}
					if (max > 1024) {
						max /= 1024;
						curr /= 1024;
						message = "MB";
					}
				} else {
					// When the length is unknown the maximum is set to twice the current KB, so
					// the bar stays at half.
					curr /= 1024;
					max = curr * 2;
					message = "KB";
				}
				Log.i("Progress", "Progress " + curr);
				mProgressDialog.setMax((int) max);
				mProgressDialog.setProgress((int) curr);
				// Builds a label such as "2/4 MB" from the scaled values.
				mProgressDialog.setProgressNumberFormat("%1d/%2d " + message);
			}
			super.onProgressUpdate(progress);
		}

		/**
		 * Cancels the running download and also empties the whole queue, clearing each node's
		 * selection, so no further files start.
		 */
		private void cancelDownload() {
			mCancelled = true;
			// Remove all selected video/picture
			for (FileNode node : sSelectedFiles) {
				node.mSelected = false;
			}
			sSelectedFiles.clear();
			if (mFileListAdapter != null)
				mFileListAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			Log.i("DownloadTask", "onCancelled");
			// The same cleanup as onPostExecute: dismiss the dialog, clear sDownloadTask and
			// release both locks.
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
			// Logs CANCELLED, SUCCESS or FAIL; cancellation takes priority because cancelled runs
			// also return false.
			Log.i("DownloadTask", "onPostExecute " + mFileName + " " + (mCancelled ? "CANCELLED" : (result ? "SUCCESS" : "FAIL")));
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			sDownloadTask = null;
			mWakeLock.release();
			mWifiLock.release();
			// Check null pointer issue from parent activity!
			if (mContext != null && mFileName != null) {
				String ext = mFileName.substring(mFileName.lastIndexOf(".") + 1).toLowerCase(Locale.US);
				int nIcon;
				// Files ending in "jpg" get the photo icon; every other extension gets the video
				// icon.
				if (ext.equalsIgnoreCase("jpg"))
					nIcon = R.drawable.type_photo;
				else
					nIcon = R.drawable.type_video;
				if (!result) {
					if (!mCancelled) {
						Notification notif = new Notification.Builder(mContext).setContentTitle(mFileName).setSmallIcon(nIcon)
								.setContentText("Download Failed").getNotification();
						NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
						notif.flags |= Notification.FLAG_AUTO_CANCEL;
						// The id increases for every notification, so earlier notifications are
						// kept; FLAG_AUTO_CANCEL removes each one when it is tapped.
						nm.notify(sNotificationCount++, notif);
					} else {
						Notification notif = new Notification.Builder(mContext).setContentTitle(mFileName).setSmallIcon(nIcon)
								.setContentText("Download Cancelled").getNotification();
						NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
						notif.flags |= Notification.FLAG_AUTO_CANCEL;
						nm.notify(sNotificationCount++, notif);
					}
				} else {
					// Get MIME typeString
					File appDir = mFileName.contains("NK_D") ? ViewerUtils.getAppDirDVR()
							: (mFileName.contains("NK_S") ? ViewerUtils.getAppDirSOS() : ViewerUtils.getAppDirOther());
					// Rebuilds the saved file's path with the same directory rule as
					// doInBackground, so tapping the notification opens that file with a MIME type
					// taken from its extension.
					Uri uri = Uri.parse("file://" + appDir.getPath() + File.separator + mFileName);
					String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
					Log.i("MIME", ext + "  ==>  " + type);
					Log.i("Path", uri.toString());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, type);
					PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
					Notification notif = new Notification.Builder(mContext).setContentTitle(mFileName).setSmallIcon(nIcon)
							.setContentText("Download Completed").setContentIntent(pIntent).getNotification();
					NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
					notif.flags |= Notification.FLAG_AUTO_CANCEL;
					nm.notify(sNotificationCount++, notif);
				}
			}
			// Start the new download task if NOT cancelled by user
			if (!mCancelled)
				downloadFile(mContext, mIp);
			super.onPostExecute(result);
		}

		/**
		 * Replaces any dialog still showing with a new horizontal progress dialog. It can be
		 * closed only by Cancel, which stops this download and clears the queue.
		 */
		void showProgress(Context context) {
			mContext = context;
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setTitle("Downloading");
			mProgressDialog.setMessage("Please wait");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(0);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					cancelDownload();
					dlg.dismiss();
				}
			});
			mProgressDialog.show();
		}

		/**
		 * Dismisses and forgets the dialog in the same way as the cleanup in onPostExecute.
		 */
		void hideProgress() {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}

	}//Download class
}//Activity class
