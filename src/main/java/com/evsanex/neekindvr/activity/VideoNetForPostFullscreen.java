/*
 * Plays a video full screen from the "uri" extra, starting at the millisecond offset in the
 * "procress" extra. Once the video is prepared it seeks, starts, sizes the seek bar in
 * milliseconds, and begins a one-second loop that refreshes the time label and the bar. The
 * controls hide themselves after a short delay, and tapping the frame toggles them. onStop saves
 * the position and onResume seeks back to it. Leaving through the small-screen button or back
 * returns the current position under "procress" with result code 0.
 */
package com.evsanex.neekindvr.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.utils.StringUtil;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
 * 全屏播放视频
 */
public class VideoNetForPostFullscreen extends Activity {

	private static String TAG = "VideoNetForPost";

	private String VideoTotalPlayTime = null;
	private String VideoCurrentPlayTime = null;
	/**
	 * Minutes and seconds packed as digits, e.g. "02:05" becomes 205.
	 */
	private int VideoTotalPlayTime_int = 0;
	/**
	 * Duration in milliseconds; it is also the seek bar's maximum, so bar progress equals play
	 * position.
	 */
	private int VideoTotalPlayTime_Int_ms = 0;
	private int VideoCurrentPlayTime_int = 0;
	private boolean VideoIsPlaying = false;
	/**
	 * Play position in milliseconds, shared by the prepare, stop, resume and finish paths.
	 */
	private int videoprocress = 0;

	private Uri uri;
	private VideoView VV_VideoPlayShow;
	private TextView TV_LoadingVideo;
	private TextView TV_videoCurrentTime, TV_videoTotalTime, TV_pixels;
	private SeekBar SB_videoSeekBar;
	private LinearLayout LL_VideoBottomSide;
	private FrameLayout FL_clickListen;
	private ImageView IV_videoPlaySmallscreen, IV_videoStopButton, IV_videoPlayButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.video_for_post);
		videoprocress = this.getIntent().getIntExtra("procress", 0);
		init();
	}

	private void init() {
		// 初始化幕布与元件
		TV_LoadingVideo = (TextView) findViewById(R.id.TV_LoadingVideo);
		TV_LoadingVideo.setVisibility(View.VISIBLE);
		TV_pixels = (TextView) findViewById(R.id.TV_pixels);
		FL_clickListen = (FrameLayout) findViewById(R.id.FL_clickListen);
		LL_VideoBottomSide = (LinearLayout) findViewById(R.id.LL_VideoBottomSide);
		TV_videoCurrentTime = (TextView) findViewById(R.id.TV_videoCurrentTime);
		TV_videoTotalTime = (TextView) findViewById(R.id.TV_videoTotalTime);
		SB_videoSeekBar = (SeekBar) findViewById(R.id.SB_videoSeekBar);
		IV_videoPlaySmallscreen = (ImageView) findViewById(R.id.IV_videoPlaySmallscreen);
		LL_VideoBottomSide.setVisibility(View.GONE);

		IV_videoPlayButton = (ImageView) findViewById(R.id.IV_videoPlayButton);
		IV_videoPlayButton.setVisibility(View.GONE);
		IV_videoPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VV_VideoPlayShow.start();
				IV_videoPlayButton.setVisibility(View.GONE);
				IV_videoStopButton.setVisibility(View.GONE);
				LL_VideoBottomSide.setVisibility(View.GONE);
				VideoIsPlaying = true;
			}
		});
		IV_videoStopButton = (ImageView) findViewById(R.id.IV_videoStopButton);
		IV_videoStopButton.setVisibility(View.GONE);
		IV_videoStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VV_VideoPlayShow != null) {
					VV_VideoPlayShow.pause();
				}
				IV_videoPlayButton.setVisibility(View.GONE);
				IV_videoStopButton.setVisibility(View.GONE);
				LL_VideoBottomSide.setVisibility(View.GONE);
				VideoIsPlaying = false;
			}
		});

		String uriStr = getIntent().getStringExtra("uri");
		// With a blank URI the VideoView field stays null and no player listeners are installed,
		// which is why the lifecycle methods null-check it.
		if (StringUtil.isBlank(uriStr)) {
			ToastUtil.showShort(this,getResources().getString(R.string.Video_Uri_empty));
		} else {
			// 获取视频文件地址
			uri = Uri.parse(uriStr);
			VV_VideoPlayShow = (VideoView) findViewById(R.id.VV_VideoPlayShow);
			LL_VideoBottomSide = (LinearLayout) findViewById(R.id.LL_VideoBottomSide);
			// 设置视频文件地址
			VV_VideoPlayShow.setVideoURI(uri);
			VV_VideoPlayShow.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					TV_LoadingVideo.setVisibility(View.GONE);
					//set from the last video player
					VV_VideoPlayShow.seekTo(videoprocress);
					Log.i("mylog","videoprocress:"+videoprocress);
					VV_VideoPlayShow.start();
					VideoTotalPlayTime_Int_ms = VV_VideoPlayShow.getDuration();
					Date currentTime = new Date(VV_VideoPlayShow.getDuration());
					SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
					// Formatting in UTC stops the local time zone from shifting the clock. For
					// example, 125000 ms formats as "02:05".
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					VideoTotalPlayTime = sdf.format(currentTime);
					TV_videoTotalTime.setText(VideoTotalPlayTime);
					String VideoFormat = VideoTotalPlayTime.substring(0, 2);
					VideoFormat += VideoTotalPlayTime.substring(3, 5);
					VideoTotalPlayTime_int = Integer.parseInt(VideoFormat);
					SB_videoSeekBar.setMax(VideoTotalPlayTime_Int_ms);
					SB_videoSeekBar.setProgress(0);
					IV_videoPlayButton.setVisibility(View.GONE);
					IV_videoStopButton.setVisibility(View.VISIBLE);
					LL_VideoBottomSide.setVisibility(View.VISIBLE);
					// Hides the controls two seconds after playback begins.
					HideHandler.postDelayed(HideRunnable, 2000);
					VideoIsPlaying = true;
					//在主线程里面调用
					mHandler.postDelayed(mRunnable, 500);
				}
			});
			VV_VideoPlayShow.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					VideoIsPlaying = false;
					// Snaps the bar and label to the end, because the one-second refresh may have
					// stopped short of it.
					SB_videoSeekBar.setProgress(VideoTotalPlayTime_Int_ms);
					TV_videoCurrentTime.setText(VideoTotalPlayTime);
				}
			});

			IV_videoPlaySmallscreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishThisActivity();
				}
			});
			SB_videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Pauses while the thumb is dragged, so the position does not fight the user.
					VV_VideoPlayShow.pause();// 停止播放视频
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Since the bar's maximum equals the duration, this maps progress straight
					// back to milliseconds. For example, 30000 out of 120000 gives 0.25, which
					// becomes 30000 ms.
					double changeTo = (double) SB_videoSeekBar.getProgress()
							/ (double) VideoTotalPlayTime_Int_ms;
					VV_VideoPlayShow.getDuration();
					int changeToInt = (int) (VideoTotalPlayTime_Int_ms * changeTo);

					VV_VideoPlayShow.seekTo(changeToInt);
					VV_VideoPlayShow.start();
					VideoIsPlaying = true;
				}
			});

			// 底层按键显示区域单击监听
			FL_clickListen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (LL_VideoBottomSide.getVisibility() == View.VISIBLE) {
						LL_VideoBottomSide.setVisibility(View.GONE);
						IV_videoPlayButton.setVisibility(View.GONE);
						IV_videoStopButton.setVisibility(View.GONE);
					} else {
						LL_VideoBottomSide.setVisibility(View.VISIBLE);
						if (VideoIsPlaying) {
							IV_videoPlayButton.setVisibility(View.GONE);
							IV_videoStopButton.setVisibility(View.VISIBLE);
						} else {
							IV_videoPlayButton.setVisibility(View.VISIBLE);
							IV_videoStopButton.setVisibility(View.GONE);
						}
					}
					// Cancels any pending hide before scheduling a new one, so every tap restarts
					// the three-second timer.
					HideHandler.removeCallbacks(HideRunnable);
					HideHandler.postDelayed(HideRunnable, 3000);
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (VV_VideoPlayShow != null) {
			// Saved here so onResume can seek back to the same point.
			videoprocress = VV_VideoPlayShow.getCurrentPosition();
			VV_VideoPlayShow.pause();
		}
		// Leaves the play button and bar showing, so they are visible when the user returns.
		IV_videoPlayButton.setVisibility(View.VISIBLE);
		LL_VideoBottomSide.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IV_videoStopButton.setVisibility(View.VISIBLE);
		IV_videoPlayButton.setVisibility(View.GONE);
		if (VV_VideoPlayShow != null) {
			// Resumes from the position saved in onStop, or from the starting offset on first
			// show.
			VV_VideoPlayShow.seekTo(videoprocress);
			VV_VideoPlayShow.start();
		}
		HideHandler.postDelayed(HideRunnable, 2000);

	}

	Handler mHandler = new Handler();

	// 每秒刷新当前播放时间和进度条
	Runnable mRunnable = new Runnable() {
		@Override
        public void run() {
			int currentPositionTime = VV_VideoPlayShow.getCurrentPosition();
			Date currentTime = new Date(currentPositionTime);
			SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			VideoCurrentPlayTime = sdf.format(currentTime);
			TV_videoCurrentTime.setText(VideoCurrentPlayTime);
			String VideoFormat = VideoCurrentPlayTime.substring(0, 2);
			VideoFormat += VideoCurrentPlayTime.substring(3, 5);
			VideoCurrentPlayTime_int = Integer.parseInt(VideoFormat);
			SB_videoSeekBar
					.setProgress(currentPositionTime);
			// Reschedules itself every second, so it runs until removed in onDestroy.
			mHandler.postDelayed(this, 1000);
		}
	};

	Handler HideHandler = new Handler();
	Runnable HideRunnable = new Runnable() {
		@Override
        public void run() {
			LL_VideoBottomSide.setVisibility(View.GONE);
			IV_videoPlayButton.setVisibility(View.GONE);
			IV_videoStopButton.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the refresh loop, which would otherwise keep calling into a destroyed view.
		mHandler.removeCallbacks(mRunnable);
	}

	private void finishThisActivity() {
		if (VV_VideoPlayShow != null) {
			videoprocress = VV_VideoPlayShow.getCurrentPosition();
			VV_VideoPlayShow.pause();
		}

		Intent intent = new Intent();
		// Returns the position so the caller's player can continue from the same point.
		intent.putExtra("procress", videoprocress);
		setResult(0, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishThisActivity();
		super.onBackPressed();
	}

}
