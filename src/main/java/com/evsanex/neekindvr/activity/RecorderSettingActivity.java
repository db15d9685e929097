/*
 * Builds the recorder camera's settings screen and keeps it in step with the camera over HTTP. On
 * start, GetMenuSettingsValues fetches one text reply of key=value lines and parses each key into
 * a label, a switch or one of the public static state strings. Toggling a switch shows a small
 * waiting dialog and sends a set command through CameraSettingsSendRequest. The shared handler
 * then posts runnable, which dismisses the dialog and fetches everything again so the switches
 * show what the camera accepted. Row clicks set stateNow and open RecordDetailSettingsActivity.
 * Its result code picks which label to update and whether to fetch again. The firmware version is
 * compared with a stored web version to decide which update label shows.
 */
package com.evsanex.neekindvr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.http.WiFiRequestURL;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.zcw.togglebutton.ToggleButton;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Settings screen for the connected recorder; itself is the click listener for the rows that open
 * the detail settings screen.
 */
public class RecorderSettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * One builder shared by every showDialong call; each call creates a fresh dialog from it, so
	 * they all share the AlertDialog2 style.
	 */
	private AlertDialog.Builder dialong;
	/**
	 * The X1S_ labels mirror tv_poweroff and tv_park_control; every update writes both copies so
	 * either row shows the same value.
	 */
	private TextView tv_videoRes, tv_videoFormats, tv_collosion_sensitivity,
            X1S_tv_poweroff, X1S_tv_park_control;
private ConstraintLayout relative_firmware_version;
private TextView tvLastVision, tvNewVision;
	/**
	 * Display texts written by the settings parse and read back in onClick; being public static,
	 * they outlive this instance and keep the last parsed value until the next successful fetch.
	 */
	public static String videoResState, videoFormatsState,
			collosion_sensitivityState, loop_videoState, park_controlState,
			continuous_captureState, poweroffState, mtdState,
			picture_resolutionState,flicker_frequencyState;
	/**
	 * Set by onClick just before the detail screen opens; it is not put into the intent and is
	 * never cleared here, so it keeps the value from the previous click.
	 */
	public static String stateNow;

	private TextView tv_loop_video, tv_park_control, tv_continuous_capture,
			tv_tire_pressure_warning, tv_product_number,
			tv_firmware_version, tv_sd_infomation, tv_poweroff, tv_mtd,
			tv_picture_resolution,tv_flicker_frequency;
	private LinearLayout image_left;
	private RelativeLayout relative_video_res, relative_video_fomats,
			relativer_collosion_sensitivity, relativer_loop_video,
			relative_picture_resolution, relative_continuous_capture,
            relative_park_control, relative_tire_pressure_warning,
			relative_product_number,relative_sd_infomation,
			relative_wifi, relative_reset, relative_mtd,X1S_relative_poweroff,X1S_relative_park_control,
                    RL_Update ,RL_Sync_time, RL_tip_language_setting;

	private RelativeLayout relative_poweroff;
    private RelativeLayout RL_videoquality, relative_flicker_frequency;
	private RelativeLayout RL_recorder_checkAirInCar;
    private LinearLayout rl_general_settings;
    private RelativeLayout relative_air_quality_warning;
	private TextView tv_air_quality_warning;
    private RelativeLayout rlEmergencySpace;
    private ToggleButton TB_emergency_space_mini, TB_UpsideDown;
	private ToggleButton btn_air,btn_hdr,btn_adas,btn_qshot
			,btn_sound,btn_timelogo,btn_wdr,TB_recorder_LDWS_btn,btn_tire,TB_recorder_FCWS_btn,TB_recorder_checkAirInCar
			;
	private TextView tv_title;

	private TextView tv_language;
	private final static int REQUEST_CODE = 0;
	/**
	 * Makes the "failed to get info" toast appear only for the first failed fetch of this
	 * instance; later failures stay silent.
	 */
	private boolean isFirstCome = true;
	/**
	 * Created during field initialisation on the thread building the activity, so every runnable
	 * posted here runs on the UI thread and may touch views.
	 */
	Handler handler = new Handler();
	/**
	 * One shared runnable posted 1 s after most switch changes; posting it twice before it runs
	 * queues two runs, so each runs a full fetch.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
			// A new task each time, because an AsyncTask instance can execute only once.
			new GetMenuSettingsValues().execute();
		}
	};




	/**
	 * Tracks whether a request is in flight; setWaitingState forwards only real changes of this
	 * flag.
	 */
	private boolean mWaitingState = false;
	private boolean mWaitingVisible = false;
	/**
	 * Views that setInputEnabled enables or disables together.
	 */
	private List<View> mViewList = new LinkedList<View>();
	/**
	 * Static menu tree searched by GetAutoMenu; while it is null or empty, every lookup returns
	 * null.
	 */
	public static List<Menu> cammenu = null;
	/**
	 * Keys for GetAutoMenu; only some of them map to a menu title there, and the rest return null.
	 */
	enum MENU_ID {
		menuAWB, menuDEDFMODE, menuVIDEO_RES, menuIMAGE_RES, menuLOOPING_VIDEO, menuBURST, menuTIME_LAPSE, menuWHITE_BALANCE, menuHDR, menuTimeFormat, menuSoundIndicator, menuQSHOT, menuMTD, menuFLICKER, menuEV, menuVersion
	};

	/**
	 * 一级菜单及其二级菜单项
	 */
	public class Menu {
		/**
		 * Matched case-insensitively against fixed strings in GetAutoMenu.
		 */
		public final String title;
		/**
		 * Order matters: a position passed to GetMenuItemID or returned by GetItemId is an index
		 * into this list.
		 */
		public List<MenuItem> items;
		/**
		 * Private, so only the enclosing activity can create menus.
		 */
		private Menu(String title) { this.title = title; items = new ArrayList<MenuItem>();}
		public void AddItme(MenuItem item) { items.add(item); }
		public int GetNumberItem() { return items.size(); }
		/**
		 * Returns null for any position outside 0..size-1; for a menu with items OFF and ON,
		 * position 1 gives ON's id and position 2 gives null.
		 */
		public String GetMenuItemID(int pos) {return ((pos >= GetNumberItem()) || pos < 0) ? null : items.get(pos).id; }
		/**
		 * Titles come back in item order, so index i of the result lines up with GetMenuItemID(i).
		 */
		public List<String> GetMenuItemTitleList() {
			List<String> list = new ArrayList<String>();
			int num = GetNumberItem();
			for(int i = 0; i < num; i ++) list.add(items.get(i).title);
			return list;
			}
		/**
		 * First looks for an item whose id equals sz, ignoring case, and returns its index.
		 * Otherwise it reads sz as a number and keeps it only if in range. With ids OFF and ON,
		 * "on" gives 1, "1" gives 1, and "5" gives -1. A non-numeric sz with no match makes
		 * Integer.valueOf throw NumberFormatException.
		 */
		public int GetItemId(String sz) {
			int i = -1;
			int num = GetNumberItem();
			for(i = 0; i < num; i ++) if(items.get(i).id.equalsIgnoreCase(sz)) return i;
			// Reached only when no id matched, so a numeric string counts as a position rather
			// than an id.
			i = Integer.valueOf(sz);
			if(i < 0 || i >= num) i = -1;
			return i;
			}
		}

	/**
	 * 二级菜单item
	 */
	public class MenuItem {
		/**
		 * One option inside a Menu: a display title, the id used in commands, and a type number.
		 */
		public final String title;
		public final String id;
		public final int type;

		public MenuItem(String title, String id, int type) {
			this.title = title;
			this.id = id;
			this.type = type;
		}
	}
	/**
	 * The layout must be set before initView looks up views, and initView must run before the
	 * fetch so the parse has widgets to fill.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder_setting);
		initView();
        new GetMenuSettingsValues().execute();//获取相机的信息
	}

	/**
	 * 获取EventSound状态并更新开关，请求失败时重试
	 */
	private void EventSpaceInfo() {
		// Reads the event-sound value alone, separate from the full settings fetch; each call
		// builds a new task because a task runs only once.
		AsyncTask<URL, Integer, String> asyncTask = new AsyncTask<URL, Integer, String>(){

			@Override
			protected String doInBackground(URL... params) {
				String result = null;
				try {
					result = CameraCommand.sendRequest(new URL(WiFiRequestURL.EVENTSOUND));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						 // Takes the text between "EventSound=" and the next line break; for a
						 // reply holding "EventSound=ON" followed by a new line this gives "ON". A
						 // reply without the key throws here, is caught below, and does not retry.
						 String EventsoundInfo= result.split("EventSound=")[1].split(System.getProperty("line.separator"))[0];
                        Log.i("ggg", "EventsoundInfo: iiippp " + EventsoundInfo);
                        // Any value other than exactly "ON" turns the switch off.
                        if (EventsoundInfo.equals("ON")) {
							TB_emergency_space_mini.setToggleOn();
						} else  {
							TB_emergency_space_mini.setToggleOff();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!isFinishing()) {
                    // A null response asks again a second later, while the screen is open, until
                    // the camera answers.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventSpaceInfo();
                        }
                    }, 1000);
					return;
				}
			}
		};
		asyncTask.execute();

	}

	/**
	 * Runs every time the screen becomes visible, so the per-device layout and the firmware row
	 * state are applied again after returning from the detail screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Uses the same rule as the end of ShowVisionView: the firmware row is clickable only
		// while the new-version label shows.
		if (tvNewVision.getVisibility() == View.VISIBLE) {
			relative_firmware_version.setEnabled(true);
		} else {
			relative_firmware_version.setEnabled(false);
		}
		// Both X1S rows are hidden first and shown again only for GKX1S, so every other device
		// type keeps them hidden.
		X1S_relative_poweroff.setVisibility(View.GONE);
		X1S_relative_park_control.setVisibility(View.GONE);
		// For X1 the general settings show and the emergency and language rows hide; for other
		// types the general settings hide, and the language row's visibility is not changed here.
		if (MyApplication.DEVICE_TYPE.equals("X1")) {
			rl_general_settings.setVisibility(View.VISIBLE);
			rlEmergencySpace.setVisibility(View.GONE);
			RL_tip_language_setting.setVisibility(View.GONE);
		} else {
			rl_general_settings.setVisibility(View.GONE);
			rlEmergencySpace.setVisibility(View.VISIBLE);
			if (MyApplication.DEVICE_TYPE.equals("GKX1S")) {
				X1S_relative_poweroff.setVisibility(View.VISIBLE);
				X1S_relative_park_control.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds every view used later; BtnListener is called at its end because it dereferences the
	 * switches found here.
	 */
	private void initView() {
		dialong = new AlertDialog.Builder(RecorderSettingActivity.this, R.style.AlertDialog2);

		tvLastVision = (TextView) findViewById(R.id.tv_latest_version);
		tvNewVision = (TextView) findViewById(R.id.tv_updata_new);
		tv_title = (TextView) findViewById(R.id.titlebar_name);
		tv_title.setText(getResources().getString(
				R.string.label_recorder_setting));
		image_left = (LinearLayout) findViewById(R.id.titlebar_left_icon);
		image_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 88 is set before finish so the calling screen receives it; onKeyDown does
				// the same for the back key.
				RecorderSettingActivity.this.setResult(88);
				RecorderSettingActivity.this.finish();
			}
		});
		relative_video_res = (RelativeLayout) findViewById(R.id.recorder_video_resolution_re);
		relative_video_fomats = (RelativeLayout) findViewById(R.id.recorder_video_formats_re);
		relativer_collosion_sensitivity =  (RelativeLayout) findViewById(R.id.recorder_collosion_sensitivity_re);
		relativer_loop_video = (RelativeLayout) findViewById(R.id.recorder_loop_video_re);

		relative_picture_resolution = (RelativeLayout) findViewById(R.id.recorder_picture_resolution_re);
		relative_continuous_capture = (RelativeLayout) findViewById(R.id.recorder_continuous_capture_re);
		relative_park_control = (RelativeLayout) findViewById(R.id.recorder_park_control_re);
		relative_flicker_frequency= (RelativeLayout) findViewById(R.id.recorder_flicker_frequency_re);

        relative_tire_pressure_warning = (RelativeLayout) findViewById(R.id.recorder_tire_pressure_warning_re);
		relative_product_number = (RelativeLayout) findViewById(R.id.recorder_product_number_re);
		relative_firmware_version = (ConstraintLayout) findViewById(R.id.recorder_firmware_version_re);
		relative_sd_infomation = (RelativeLayout) findViewById(R.id.recorder_sd_infomation_re);
		relative_wifi = (RelativeLayout) findViewById(R.id.recorder_wifi_setting_re);
		relative_reset = (RelativeLayout) findViewById(R.id.recorder_factory_reset_re);
		relative_poweroff= (RelativeLayout) findViewById(R.id.recorder_poweroff_re);
		relative_mtd = (RelativeLayout) findViewById(R.id.recorder_mtd_re);
		RL_videoquality= (RelativeLayout) findViewById(R.id.RL_videoquality);
        rlEmergencySpace = (RelativeLayout) findViewById(R.id.rl_emergency_space);
        TB_emergency_space_mini= (ToggleButton) findViewById(R.id.TB_emergency_space_mini);
		X1S_relative_poweroff= (RelativeLayout) findViewById(R.id.x1s_recorder_poweroff_re);
		X1S_tv_poweroff= (TextView) findViewById(R.id.x1s_recorder_poweroff_content);
		X1S_relative_park_control= (RelativeLayout) findViewById(R.id.x1s_recorder_park_control_re);
		X1S_tv_park_control= (TextView) findViewById(R.id.x1s_recorder_park_control_content);

		//同步时间
		RL_Sync_time= (RelativeLayout) findViewById(R.id.RL_Sync_time);
		// Sends time sync straight from the click, with no waiting dialog and no later re-fetch.
		RL_Sync_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraCommand.SynchronizationTime();
			}
		});




		// These rows route to onClick below, which switches on the view id.
		relative_video_res.setOnClickListener(this);
		relative_video_fomats.setOnClickListener(this);
		relativer_collosion_sensitivity.setOnClickListener(this);
		relativer_loop_video.setOnClickListener(this);

		relative_picture_resolution.setOnClickListener(this);
		relative_continuous_capture.setOnClickListener(this);
		relative_park_control.setOnClickListener(this);
        X1S_relative_park_control.setOnClickListener(this);
		relative_flicker_frequency.setOnClickListener(this);
		relative_poweroff.setOnClickListener(this);
        X1S_relative_poweroff.setOnClickListener(this);
		relative_mtd.setOnClickListener(this);//侦测移动
		RL_videoquality.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// A one-off dialog, not the shared builder: the first item (superfine) sends 1 and
				// the second (fine) sends 0. The URL is shown as a toast and no re-fetch follows.
				new AlertDialog.Builder(RecorderSettingActivity.this)
						.setTitle(getResources().getString(R.string.label_videoquality_title))
						.setItems(new String[]{getResources().getString(R.string.label_videoquality_superfine), getResources().getString(R.string.label_videoquality_fine)}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								URL url = null;
								if (i == 0) {
									url = CameraCommand.commandSetVideoQualityUrl(1, null);
								} else {
									url = CameraCommand.commandSetVideoQualityUrl(0, null);
								}
								if (url != null) {
									Toast.makeText(RecorderSettingActivity.this, url.toString(), Toast.LENGTH_SHORT).show();
									System.out.print(url.toString());
									new CameraSettingsSendRequest().execute(url);
								}
							}
						})
						.show();
			}
		});

		tv_videoRes = (TextView) findViewById(R.id.recorder_video_resolution_content);
		tv_videoFormats =  (TextView) findViewById(R.id.recorder_video_formats_content);
		tv_collosion_sensitivity =  (TextView) findViewById(R.id.recorder_collosion_sensitivity_content);
		tv_loop_video =  (TextView) findViewById(R.id.recorder_loop_video_content);
		tv_picture_resolution =  (TextView) findViewById(R.id.recorder_picture_resolution_content);
		tv_continuous_capture =  (TextView) findViewById(R.id.recorder_continuous_capture_content);
        tv_tire_pressure_warning = (TextView) findViewById(R.id.recorder_tire_pressure_warning_content);
		tv_product_number = (TextView) findViewById(R.id.recorder_product_number_content);
		tv_firmware_version = (TextView) findViewById(R.id.recorder_firmware_version_content);
		tv_sd_infomation =  (TextView) findViewById(R.id.recorder_sd_infomation_content);
		tv_poweroff =  (TextView) findViewById(R.id.recorder_poweroff_content);
		tv_park_control =  (TextView) findViewById(R.id.recorder_park_control_content);
		tv_mtd =  (TextView) findViewById(R.id.recorder_mtd_content);

		tv_flicker_frequency= (TextView) findViewById(R.id.recorder_flicker_frequency_content);

		// The switch views that the settings parse drives and that BtnListener listens to.
		btn_sound= (ToggleButton) findViewById(R.id.recorder_video_record_btn);// 录音开关
		btn_qshot= (ToggleButton) findViewById(R.id.recorder_video_autorec_btn);// 自动录像开关
		btn_adas= (ToggleButton) findViewById(R.id.recorder_adas_btn);
		btn_timelogo= (ToggleButton) findViewById(R.id.recorder_time_watermark_btn);
		btn_hdr= (ToggleButton) findViewById(R.id.recorder_video_hdr_btn);

		TB_recorder_LDWS_btn= (ToggleButton) findViewById(R.id.TB_recorder_LDWS_btn);
        TB_UpsideDown= (ToggleButton) findViewById(R.id.TB_UpsideDown);
        rl_general_settings =  (LinearLayout) findViewById(R.id.rl_general_settings);
		TB_recorder_checkAirInCar= (ToggleButton) findViewById(R.id.TB_recorder_checkAirInCar);

        tv_language = (TextView) findViewById(R.id.tv_language_en_or_cn);
        RL_tip_language_setting = (RelativeLayout) findViewById(R.id.rl_lang_language_setting);
        // The language row also routes to onClick, which reads the current label text as its
        // state.
        RL_tip_language_setting.setOnClickListener(this);
		
		BtnListener();
		
	}

	/**
	 * Attaches a change listener to each switch. All but the emergency-space switch follow one
	 * pattern: show the waiting dialog, send the set command built by CameraCommand with 1 for on
	 * and 0 for off, then post runnable to re-read all settings after 1 s. The exceptions are
	 * noted per switch.
	 */
	private void BtnListener() {
		//录音开关
		btn_sound.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// The dialog takes 60% of the screen width and 13% of its height; runnable
				// dismisses it.
				showDialong(R.layout.person_downloading_dialog,
						0.6f, 0.13f);
				if (on) {
					URL url = CameraCommand.commandSetSoundIndicatorUrl(1,
							null);
					Log.e("menuSoundIndicatorurl",
							"关闭录音= " + url.toString());

					// The request is sent only when a URL was built.
					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}

				} else {
					URL url = CameraCommand.commandSetSoundIndicatorUrl(0,
							null);
					Log.e("menuSoundIndicatorurl",
							"开启录音= " + url.toString());

					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}

				}

				// This re-read corrects the switch if the camera did not apply the change.
				handler.postDelayed(runnable, 1000);
			}
		});
		btn_qshot.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				showDialong(R.layout.person_downloading_dialog,
						0.6f, 0.13f);
				if (on) {
					// Q-SHOT follows the same pattern: on sends 1 and off sends 0.
					URL url = CameraCommand.commandSetQSHOTUrl(1,
							null);
					Log.e("menuSoundIndicatorurl",url.toString());

					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}

				} else {
					URL url = CameraCommand.commandSetQSHOTUrl(0, null);
					Log.e("commandSetQSHOTrurl",url.toString());
					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}
				}

				handler.postDelayed(runnable, 1000);
			}
		});

		//时间水印
		btn_timelogo.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				showDialong(R.layout.person_downloading_dialog, 0.6f, 0.13f);
				// The watermark values are reversed: on sends 0 and off sends 1. The parse at
				// LogoTimeStamp reads "0" as on to match.
				if (on) {
					Menu menuItem = GetAutoMenu(MENU_ID.menuTimeFormat);
					String itemPosition = null;
					if (menuItem != null) {
						itemPosition = menuItem.GetMenuItemID(1);
					}
					URL url = CameraCommand.commandSetLogoTimeStampUrl(0,
							null);
					Log.e("commandSetTimeFormatUrl", url.toString());

					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}

				} else {
					Menu menuItem = GetAutoMenu(MENU_ID.menuTimeFormat);
					String itemPosition = null;
					if (menuItem != null) {
						itemPosition = menuItem.GetMenuItemID(0);
					}
					URL url = CameraCommand.commandSetLogoTimeStampUrl(1,
							null);
					Log.e("commandSetTimeFormatUrl", url.toString());
					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}
				}

				handler.postDelayed(runnable, 1000);
			}
		});
		//hdr开关
		btn_hdr.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				showDialong(R.layout.person_downloading_dialog,
						0.6f, 0.13f);
				// HDR also passes the menu item id at index 1 for on and 0 for off. That id is
				// null when cammenu has no HDR menu or too few items.
				if (on) {
					Menu menuItem = GetAutoMenu(MENU_ID.menuHDR);
					String itemPosition = null;
					if (menuItem != null) {
						itemPosition = menuItem.GetMenuItemID(1);
					}
					URL url = CameraCommand.commandSetHDRUrl(1, itemPosition);
					Log.e("commandSetHDRUrl", url.toString());
					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}
				} else {
					Menu menuItem = GetAutoMenu(MENU_ID.menuHDR);
					String itemPosition = null;
					if (menuItem != null) {
						itemPosition = menuItem.GetMenuItemID(0);
					}
					URL url = CameraCommand.commandSetHDRUrl(0, itemPosition);
					Log.e("commandSetHDRUrl", url.toString());
					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}
				}

				handler.postDelayed(runnable, 1000);
			}
		});

		TB_recorder_LDWS_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				showDialong(R.layout.person_downloading_dialog,
						0.6f, 0.13f);
				if (on) {
					// LDWS sends 1 for on and 0 for off; the parse reads the same digits back.
					URL url = CameraCommand.commandSetLdwsUrl(1, null);
					Log.e("commandSetLDWSUrl", url.toString());

					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}
				} else  if (!on)  {
					URL url = CameraCommand.commandSetLdwsUrl(0, null);
					Log.e("commandSetLDWSUrl", url.toString());

					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}
				}

				handler.postDelayed(runnable, 1000);
			}
		});

          TB_UpsideDown.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				showDialong(R.layout.person_downloading_dialog,
						0.6f, 0.13f);
				if (on) {
					// Upside-down sends 1 for on and 0 for off; the parse reads the words
					// Upsidedown and Normal back.
					URL url = CameraCommand.commandSetUpsideDownUrl(1, null);
					Log.e("commandSetLDWSUrl", url.toString());

					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}
				} else  if (!on)  {
					URL url = CameraCommand.commandSetUpsideDownUrl(0, null);
					Log.e("commandSetLDWSUrl", url.toString());

					if (url != null) {
						new CameraSettingsSendRequest().execute(url);
					}
				}

				handler.postDelayed(runnable, 1000);
			}
		});


		// Event sound differs from the other switches. It sends a fixed URL string for on or off,
		// dismisses the dialog after 1 s without a full re-fetch, and re-reads only EventSound
		// after 6 s.
		TB_emergency_space_mini.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				showDialong(R.layout.person_downloading_dialog,
						0.6f, 0.13f);
                URL url = null;
                String urlString;
                if (on) {
                    urlString = WiFiRequestURL.EVENTSOUND_ON;
                    Log.e("commandSetLDWSUrliiippp", urlString.toString() + "   " + on);
                } else {
                    urlString = WiFiRequestURL.EVENTSOUND_OFF;
                    Log.e("commandSetLDWSUrliiippp", urlString.toString() + "   " + on);
                }
                try {
                    // A malformed constant skips sending, but the dialog dismissal and the 6 s
                    // re-read below still run.
                    url = new URL(urlString);
                    CameraSettingsSendRequest cameraCommand = new CameraSettingsSendRequest();
                    cameraCommand.execute(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // A new Handler created here posts to the current thread's looper, the UI thread
                // during a toggle callback, so the dismissal runs there.
                new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertDialog != null) {
                                    if (alertDialog.isShowing()) {
                                        alertDialog.dismiss();
                                    }
                                }


                            }
                        }, 1000);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
                        EventSpaceInfo();//开启完之后，在获取一下状态
					}
				}, 6000);


			}
		});


	}
	/**
	 * Maps the clicked row to the "type" extra and copies that row's parsed state into stateNow.
	 * Both power-off rows send "poweroff" and both park rows send "park_control", so the X1S and
	 * regular rows open the same detail page.
	 */
	@Override
	public void onClick(View v) {

		Intent intent = new Intent(RecorderSettingActivity.this,
				RecordDetailSettingsActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.recorder_video_resolution_re://分辨率
			bundle.putString("type", "video_resolution");
			stateNow = videoResState;
			break;
		case R.id.recorder_video_formats_re://视频格式
			bundle.putString("type", "video_formats");
			stateNow = videoFormatsState;
			break;
		case R.id.recorder_collosion_sensitivity_re://碰撞灵敏度
			bundle.putString("type", "collosion_sensitivity");
			stateNow = collosion_sensitivityState;
			break;
		case R.id.recorder_loop_video_re://循环录影
			bundle.putString("type", "loop_video");
			stateNow = loop_videoState;
			break;
		case R.id.x1s_recorder_poweroff_re://关机延时
			bundle.putString("type", "poweroff");
			stateNow = poweroffState;
			break;
        case R.id.x1s_recorder_park_control_re://Gsensor功能
            bundle.putString("type", "park_control");
            stateNow = park_controlState;
            break;
		case R.id.recorder_picture_resolution_re://图片分辨率
			bundle.putString("type", "picture_resolution");
			stateNow = picture_resolutionState;
			break;
		case R.id.recorder_continuous_capture_re://连续拍照
			bundle.putString("type", "continuous_capture");
			stateNow = continuous_captureState;
			break;
		case R.id.recorder_poweroff_re:
			bundle.putString("type", "poweroff");
			stateNow = poweroffState;
			break;
		case R.id.recorder_park_control_re://Gsensor功能
			bundle.putString("type", "park_control");
			stateNow = park_controlState;
			break;
		case R.id.recorder_mtd_re:
			bundle.putString("type", "mtd");
			stateNow = mtdState;
			break;
		case R.id.recorder_flicker_frequency_re:
			bundle.putString("type", "flicker_frequency");
			stateNow = flicker_frequencyState;
			break;
            case R.id.rl_lang_language_setting:
                bundle.putString("type", "tip_language_setting");
                if (tv_language != null) {
                    // The language state is the label text itself, trimmed, rather than a field
                    // filled by the parse.
                    stateNow = tv_language.getText().toString().trim();
                }
                break;
		default:
			break;
		}
		// The state strings stay null until a fetch parses them, so a click before the first
		// successful fetch does nothing unless stateNow still holds an earlier value.
		if (stateNow != null) {
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE);
		}
	}
	/**
	 * Opens the detail screen for information rows without any stateNow check; an unmatched id
	 * still starts it, with a bundle that has no "type".
	 */
	public void onClick1(View v) {

		Intent intent = new Intent(RecorderSettingActivity.this,
				RecordDetailSettingsActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.recorder_firmware_version_re://固件
			bundle.putString("type", "firmware_version");
			break;
		case R.id.recorder_tire_pressure_warning_re:// 胎压报警
			bundle.putString("type", "tire_pressure_warning");
			break;
		case R.id.recorder_product_number_re:
			bundle.putString("type", "product_number");
			break;
		case R.id.recorder_sd_infomation_re:
			bundle.putString("type", "sd_infomation");
			break;
		case R.id.recorder_wifi_setting_re:
			bundle.putString("type", "wifi_setting");
			break;
		case R.id.recorder_factory_reset_re:
			bundle.putString("type", "factory_reset");
			break;
		default:
			break;
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * The result code alone chooses the label; requestCode is not checked. The work is posted 50
	 * ms later, and super runs at once. For example, resultCode 3 sets tv_loop_video to the
	 * returned "content" and then fetches all settings again. With no data, nothing changes.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					// The label text comes from the "content" extra, which the detail screen must
					// set for every code.
					String content = data.getExtras().getString("content");
					boolean isRegain = false;
					switch (resultCode) {
						case 0:
							tv_videoRes.setText(content);
							isRegain = true;
							break;
						case 1:
							tv_videoFormats.setText(content);
							isRegain = true;
							break;
						case 2:
							tv_collosion_sensitivity.setText(content);
							isRegain = true;
							break;
						case 3:
							tv_loop_video.setText(content);
							isRegain = true;
							break;
						case 4:
							tv_picture_resolution.setText(content);
							isRegain = true;
							break;
						case 5:
							tv_continuous_capture.setText(content);
							isRegain = true;
							break;
						case 6:
                            tv_park_control.setText(content);
                            X1S_tv_park_control.setText(content);
							isRegain = true;
							break;
						case 7:
							tv_flicker_frequency.setText(content);
							isRegain = true;
							break;
						case 8:
                            // Power-off delay updates both labels and poweroffState directly;
                            // isRegain stays false, so no re-fetch follows.
                            tv_poweroff.setText(content);
                            X1S_tv_poweroff.setText(content);
                            poweroffState = content;
							break;
						case 9:
							tv_mtd.setText(content);
							isRegain = true;
							break;
						case 10:
							// Codes 10 and 13 close this screen as well, passing 88 up like the
							// back key.
							setResult(88);
							finish();
							break;
						case 11:
							tv_language.setText(content);
							isRegain = true;
							break;
						case 12:
                            // Code 12 hides both version labels and disables the firmware row; the
                            // re-fetch then runs ShowVisionView again and may show a label again.
                            tvLastVision.setVisibility(View.GONE);
                            tvNewVision.setVisibility(View.GONE);
                            relative_firmware_version.setEnabled(false);
                            isRegain = true;
							break;
						case 13:
							setResult(88);
							finish();
							break;
						default:
							break;
					}
					// One full fetch after any label change, so all other widgets also match the
					// camera.
					if (isRegain) {
						new GetMenuSettingsValues().execute();
					}
				}

			}
		}, 50);

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Wraps CameraCommand.SendRequest with the waiting flag set before the request and cleared
	 * after; it does not re-fetch, which the posted runnable does.
	 */
	private class CameraSettingsSendRequest extends CameraCommand.SendRequest {
		@Override
		protected void onPreExecute() {
			setWaitingState(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			setWaitingState(false);
			super.onPostExecute(result);
            Log.i("ggg", "onPostExecute: iiippp" + result);
		}
	}

	/**
	 * Fetches every setting in one request. Parameters passed to execute are ignored, because the
	 * URL is built inside doInBackground.
	 */
	private class GetMenuSettingsValues extends
			AsyncTask<URL, Integer, String> {
		@Override
		protected void onPreExecute() {
			setWaitingState(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... params) {
			String result = null;

			// Runs off the UI thread, so only the network call happens here; every view update
			// waits for onPostExecute.
			URL url = CameraCommand.commandGetMenuSettingsValuesUrl();
			Log.e("url", url.toString());
			if (url != null) {
				result = CameraCommand.sendRequest(url);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Activity activity = RecorderSettingActivity.this;
			Log.d("TAG", "TimeStamp property " + result);
			if (result != null) {
                // On every successful fetch for a non-X1 device, event sound is read separately,
                // because the full reply is not parsed for it.
                if (!MyApplication.DEVICE_TYPE.equals("X1")) {
                    EventSpaceInfo();
                }
				Log.e("result", result);
				try {
					String info = result.split("AWB=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				try {
					String info = result.split("DefMode=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}

				// Collision levels map 0 to Off, 1 to High, 2 to Middle and 3 to Low. An unknown
				// value leaves the old label, and the state is still copied from it.
				try {//碰撞灵敏度
					String info = result.split("GsensorLockLevel=")[1].split(System
							.getProperty("line.separator"))[0];
					if (info.equals("0")) {
						tv_collosion_sensitivity.setText(getString(R.string.label_Off));
					} else if (info.equals("1")) {
						tv_collosion_sensitivity.setText(getString(R.string.label_High));
					} else if (info.equals("2")) {
						tv_collosion_sensitivity.setText(getString(R.string.label_Middle));
					} else if (info.equals("3")) {
						tv_collosion_sensitivity.setText(getString(R.string.label_Low));
					}
                    collosion_sensitivityState = (String) tv_collosion_sensitivity.getText();
				} catch (Exception e) {
				}
				try {//HDR
					String info = result.split("HDR=")[1].split(System
							.getProperty("line.separator"))[0];
					// Only exact "ON" or "OFF" move the switch; any other value leaves it as it
					// was.
					if (info.equals("ON")) {
						btn_hdr.setToggleOn();
					} else if (info.equals("OFF")) {
						btn_hdr.setToggleOff();
					}
				} catch (Exception e) {
				}
				try {
					String info = result.split("LDWS=")[1].split(System
							.getProperty("line.separator"))[0];
					// For LDWS, "1" turns the switch on and "0" turns it off, as the switch sends them.
					if (info.equals("1")) {
						TB_recorder_LDWS_btn.setToggleOn();
					} else if (info.equals("0")) {
						TB_recorder_LDWS_btn.setToggleOff();
					}
				} catch (Exception e) {
				}
				try {
					String info = result.split("IsStreaming=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				// Reversed on purpose to mirror the switch: "0" means the watermark is on.
				try {//时间水印
					String info = result.split("LogoTimeStamp=")[1].split(System
							.getProperty("line.separator"))[0];
					if (info.equals("0")) {
						btn_timelogo.setToggleOn();
					} else if (info.equals("1")) {
						btn_timelogo.setToggleOff();
					}
				} catch (Exception e) {
				}
				try {
					String info = result.split("LoopingVideo=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				// The raw value is shown first and then replaced for 0 to 3, so an unknown level
				// stays visible as its raw text on both labels.
				try {//Gsensor功能
					String info = result.split("ParkGsensorLevel=")[1].split(System
							.getProperty("line.separator"))[0];
                    tv_park_control.setText(info);
                    X1S_tv_park_control.setText(info);

                    if (info.equals("0")) {
                        tv_park_control.setText(getString(R.string.label_Off));
                        X1S_tv_park_control.setText(getString(R.string.label_Off));
                    } else if (info.equals("1")) {
                        tv_park_control.setText(getString(R.string.label_High));
                        X1S_tv_park_control.setText(getString(R.string.label_High));
                    } else if (info.equals("2")) {
                        tv_park_control.setText(getString(R.string.label_Middle));
                        X1S_tv_park_control.setText(getString(R.string.label_Middle));
                    } else if (info.equals("3")) {
                        tv_park_control.setText(getString(R.string.label_Low));
                        X1S_tv_park_control.setText(getString(R.string.label_Low));
                    }
                    park_controlState = (String) tv_park_control.getText();
				} catch (Exception e) {
				}
				// Burst values OFF, 3_1SEC and 5_1SEC map to labels; any other value keeps the
				// previous text.
				try {//连续拍摄
					String info = result.split("PhotoBurst=")[1].split(System
							.getProperty("line.separator"))[0];

					if (info.equals("OFF")) {
						tv_continuous_capture.setText(getString(R.string.label_Off));
					} else if (info.equals("3_1SEC")) {
						tv_continuous_capture.setText(getString(R.string.label_3_Burst));
					} else if (info.equals("5_1SEC")) {
						tv_continuous_capture.setText(getString(R.string.label_5_Burst));
					}
                    continuous_captureState = (String) tv_continuous_capture.getText();
				} catch (Exception e) {
				}
				// Takes the text between the PowerOffDelay and PowerSaving keys with newlines
				// removed. For example, PowerOffDelay=10SEC followed by a PowerSaving line gives
				// "10SEC". If PowerSaving is absent, the rest of the reply is taken, nothing
				// matches, and both labels keep their text.
				try {//关机延时
					String info = result.split("Camera.Menu.PowerOffDelay=")[1].split("Camera.Menu.PowerSaving=")[0].replace("\n","");
                    Log.i("tttttttttt", "onPostExecute: " + info);
					if (info.equals("OFF")) {
						tv_poweroff.setText(getString(R.string.label_Off));
                        X1S_tv_poweroff.setText(getString(R.string.label_Off));
                        Log.i("tttttttttt", "onPostExecute:=============== " );
					} else if (info.equals("5SEC")) {
						tv_poweroff.setText(getString(R.string.label_5SEC));
                        X1S_tv_poweroff.setText(getString(R.string.label_5SEC));
					} else if (info.equals("10SEC")) {
						tv_poweroff.setText(getString(R.string.label_10SEC));
                        X1S_tv_poweroff.setText(getString(R.string.label_10SEC));
					} else if (info.equals("15SEC")) {
						tv_poweroff.setText(getString(R.string.label_15SEC));
                        X1S_tv_poweroff.setText(getString(R.string.label_15SEC));
					} else if (info.equals("30SEC")) {
						tv_poweroff.setText(getString(R.string.label_30SEC));
                        X1S_tv_poweroff.setText(getString(R.string.label_30SEC));
					} else if (info.equals("60SEC")) {
						tv_poweroff.setText(getString(R.string.label_60SEC));
                        X1S_tv_poweroff.setText(getString(R.string.label_60SEC));
					}
					poweroffState = (String) tv_poweroff.getText();
                    Log.i("tttttttttt", "onPostExecute: " +X1S_tv_poweroff.getText().toString());
				} catch (Exception e) {
				}
				try {
					String info = result.split("PowerSaving=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				// Q-SHOT is read as the words ON and OFF, while the switch sends 1 and 0.
				try {//自动录像
					String info = result.split("Q-SHOT=")[1].split(System
							.getProperty("line.separator"))[0];
					if (info.equals("OFF")) {
						btn_qshot.setToggleOff();
					} else if (info.equals("ON")) {
						btn_qshot.setToggleOn();
					}
				} catch (Exception e) {
				}
				try {
					String info = result.split("SD0=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				try {//sd 卡信息
					String info = result.split("SDCardStatus=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				// Sound indicator is read as ON and OFF and drives the recording switch.
				try {//录音开关
					String info = result.split("SoundIndicator=")[1].split(System
							.getProperty("line.separator"))[0];
					if (info.equals("ON")) {
						btn_sound.setToggleOn();
					} else if (info.equals("OFF")) {
						btn_sound.setToggleOff();
					}
				} catch (Exception e) {
				}

                // Only "Upsidedown" and "Normal" are recognised; anything else leaves the switch
                // unchanged.
                try {//录影翻转
                    String info = result.split("UpsideDown=")[1].split(System
                            .getProperty("line.separator"))[0];
                    if (info.equals("Upsidedown")) {
                        TB_UpsideDown.setToggleOn();
                    } else if (info.equals("Normal")) {
                        TB_UpsideDown.setToggleOff();
                    }
                } catch (Exception e) {
                }
				try {
					String info = result.split("SpotMeter=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				try {
					String info = result.split("StatusLights=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				try {
					String info = result.split("TV=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				// The TV system value is shown as-is in the video format row, with no label
				// mapping.
				try {//TVSystem
					String info = result.split("TVSystem=")[1].split(System
							.getProperty("line.separator"))[0];
					tv_videoFormats.setText(info);
					videoFormatsState =  (String) tv_videoFormats.getText();
				} catch (Exception e) {
				}
				try {
					String info = result.split("Timelapse=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				try {
					String info = result.split("UIMode=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				try {
					String info = result.split("UpsideDown=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				// Uses the same between-two-keys method as the power-off delay and relies on
				// VideoRes coming right after VideoClipTime in the reply.
				try {
					String info = result.split("Camera.Menu.VideoClipTime=")[1].split("Camera.Menu.VideoRes=")[0].replace("\n","");
					if (info.equals("OFF")) {
						tv_loop_video.setText(getString(R.string.label_Off));
					} else if (info.equals("1MIN")) {
						tv_loop_video.setText(getString(R.string.label_1Min));
					} else if (info.equals("3MIN")) {
						tv_loop_video.setText(getString(R.string.label_3Min));
					} else if (info.equals("5MIN")) {
						tv_loop_video.setText(getString(R.string.label_5Min));
					}
                    loop_videoState = (String) tv_loop_video.getText();
                } catch (Exception e) {
				}
				try {//视频大小
					// Takes everything after the key with newlines removed, which assumes VideoRes
					// is the last entry in the reply.
					String info = result.split("Camera.Menu.VideoRes=")[1].replace("\n","");
                    // X1 devices map five raw resolutions to their own labels. Other devices map
                    // only the 30 fps values, to 25 fps labels: "1080P30" shows Format_1080_25fps
                    // there.
                    if (MyApplication.DEVICE_TYPE.equals("X1")) {
                        if (info.equals("1080P60")) {
                            tv_videoRes.setText(MyApplication.Format_1080_60fps);
                        } else if (info.equals("1080P30")) {
                            tv_videoRes.setText(MyApplication.Format_1080_30fps);

                        } else if (info.equals("720P60")) {
                            tv_videoRes.setText(MyApplication.Format_720_60fps);
                        } else if (info.equals("720P30")) {
                            tv_videoRes.setText(MyApplication.Format_720_30fps);
                        } else if (info.equals("1440P30")) {
                            tv_videoRes.setText(MyApplication.Format_1440_30fps);
                        }
                    } else {
                        if (info.equals("1080P30")) {
                            tv_videoRes.setText(MyApplication.Format_1080_25fps);
                        } else if (info.equals("720P30")) {
							tv_videoRes.setText(MyApplication.Format_720_25fps);
						} else if (info.equals("1440P30")) {
							tv_videoRes.setText(MyApplication.Format_1440_25fps);
						}
                    }
                    videoResState = (String) tv_videoRes.getText();
                } catch (Exception e) {
				}
				try {//图片大小
					String info = result.split("ImageRes=")[1].split(System
							.getProperty("line.separator"))[0];
                    // X1 uses the cameraFormat labels for 3 to 16 MP; other devices use the
                    // cameraFormatmini labels for 2 to 4 MP only.
                    if (MyApplication.DEVICE_TYPE.equals("X1")) {
                        if (info.equals("8MP")) {
                            tv_picture_resolution.setText(MyApplication.cameraFormat_8M);
                        } else if (info.equals("16MP")) {
                            tv_picture_resolution.setText(MyApplication.cameraFormat_16M);
                        } else if (info.equals("12MP")) {
                            tv_picture_resolution.setText(MyApplication.cameraFormat_12M);
                        } else if (info.equals("5MP")) {
                            tv_picture_resolution.setText(MyApplication.cameraFormat_5M);
                        } else if (info.equals("3MP")) {
                            tv_picture_resolution.setText(MyApplication.cameraFormat_3M);
                        }
                    } else {
                        if (info.equals("4MP")) {
							tv_picture_resolution.setText(MyApplication.cameraFormatmini_4M);
						} else if (info.equals("3MP")) {
							tv_picture_resolution.setText(MyApplication.cameraFormatmini_3M);
						} else if (info.equals("2MP")) {
							tv_picture_resolution.setText(MyApplication.cameraFormatmini_2M);
						}
                    }
                    picture_resolutionState = (String) tv_picture_resolution.getText();
                } catch (Exception e) {
				}
				try {//移动侦测
					String info = result.split("MTD=")[1].split(System
							.getProperty("line.separator"))[0];
					// MTD uses LOW, MIDDLE and HIGH in plain order, unlike the numeric sensitivity
					// levels above, where 1 means High.
					if (info.equals("OFF")) {
						tv_mtd.setText(getString(R.string.label_Off));
					} else if (info.equals("LOW")) {
						tv_mtd.setText(getString(R.string.label_Low));
					} else if (info.equals("MIDDLE")) {
						tv_mtd.setText(getString(R.string.label_Middle));
					} else if (info.equals("HIGH")) {
						tv_mtd.setText(getString(R.string.label_High));
					}
                    mtdState = (String) tv_mtd.getText();
				} catch (Exception e) {
				}
				try {
					String info = result.split("AWB=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				// Flicker is shown raw, and the state is taken from the label.
				try {//Flicker
					String info = result.split("Flicker=")[1].split(System
							.getProperty("line.separator"))[0];
					tv_flicker_frequency.setText(info);
                    flicker_frequencyState =  (String) tv_flicker_frequency.getText();
				} catch (Exception e) {
				}
				try {//EV
					String info = result.split("EV=")[1].split(System
							.getProperty("line.separator"))[0];
				} catch (Exception e) {
				}
				try {//FWversion
					String info = result.split("Camera.Menu.FWversion=")[1].split(System
							.getProperty("line.separator"))[0];
					tv_firmware_version.setText(info);
                    // ShowVisionView expects a version made of parts joined by "_"; it also saves
                    // the version for later use.
                    ShowVisionView(info);
				} catch (Exception e) {
				}
				try {//语言切换
                    String info = result.split("Lang=")[1].split(System
                            .getProperty("line.separator"))[0];
                    // Only "en" and "cn" change the language label.
                    if (info.equals("en")) {
                        tv_language.setText(getString(R.string.tip_language_setting_en));
                    } else if (info.equals("cn")) {
                        tv_language.setText(getString(R.string.tip_language_setting_cn));
                    }

				} catch (Exception e) {
				}

			} else {
				// The activity reference is the enclosing instance and cannot be null; isFirstCome
				// alone limits the toast to once.
				if (activity != null && isFirstCome) {
					Toast.makeText(activity,
							activity.getResources().getString(R.string.message_fail_get_info),
							Toast.LENGTH_LONG).show();
					isFirstCome = false;
				}
			}
			// Both the success and the failure path end here, so the waiting flag always clears
			// after a fetch.
			setWaitingState(false);
			setInputEnabled(true);
			super.onPostExecute(result);
		}
	}

	private void setInputEnabled(boolean enabled) {
		// Acts on every view in mViewList; an empty list makes this a no-op.
		for (View view : mViewList) {
			view.setEnabled(enabled);
		}
	}

	private void setWaitingState(boolean waiting) {
		// Forwards only real changes: calling true twice in a row updates the indicator once.
		if (mWaitingState != waiting) {
			mWaitingState = waiting;
			setWaitingIndicator(mWaitingState, mWaitingVisible);
		}
	}

	private void setWaitingIndicator(boolean waiting, boolean visible) {
		// Input and progress bar change only when visible is true; otherwise the flag is recorded
		// and nothing on screen changes.
		if (visible) {
			setInputEnabled(!waiting);
			Activity activity = RecorderSettingActivity.this;
			if (activity != null) {
				activity.setProgressBarIndeterminate(true);
				activity.setProgressBarIndeterminateVisibility(waiting);
			}
		}
	}
	/** 当前版本设置 */
	private void ShowVisionView(String CurrentVision) {
		// Splits the version on "_": part 0 is compared as the device model and part 1 is parsed
		// as a yyyyMMdd date.
		String mFWVersionRet[] = CurrentVision.split("_");

		// Stores the model, the full version and MACVER on each fetch, so other screens can read
		// the current firmware.
		SharedPreUtils.saveStringData(MyApplication.getAppContext(),"DEVICE_CURRENT_TYPE",mFWVersionRet[0]);
		SharedPreUtils.saveStringData(MyApplication.getAppContext(),"DEVICE_CURRENT_VERSION",CurrentVision);
		SharedPreUtils.saveStringData(MyApplication.getAppContext(), SharedPreUtils.MACVER, CurrentVision);

		// The web version is read from preferences; the "" default means no web version is known,
		// and the device version is then treated as the latest.
		String webVision = SharedPreUtils.getStringData(MyApplication.getAppContext(), "DEVICE_WEB_VERSION","");
		Log.i(TAG, "ShowVisionView:webVision= " + webVision);
		Log.e(TAG, "ShowVisionView: currentVision=" + CurrentVision);

        Log.i(TAG, "ShowVisionView:空 " + !webVision.equals(""));


        if (!webVision.equals("")) {
			// 有联网
			String[] webStr = webVision.split("_");
            Log.i(TAG, "ShowVisionView:设备一样 " + webStr[0].equals(mFWVersionRet[0]));
            // The date comparison runs only when both versions share the same model part; a
            // different model counts as no known update.
            if (webStr[0].equals(mFWVersionRet[0])) {
				// 设备号一样
                Log.i(TAG, "ShowVisionView:设备号一样 " + CurrentVision.equals(webVision));
                // Identical strings count as up to date, so no date parsing is needed.
                if (CurrentVision.equals(webVision)) {
					//当前最新版
                    tvLastVision.setVisibility(View.VISIBLE);
                    tvNewVision.setVisibility(View.GONE);
				} else {
					// 对比日期
					String webDate = webStr[1];
					// A device version without "_" throws here, outside the inner try; the
					// caller's catch absorbs it, and the labels and firmware row keep their
					// previous state.
					String dvrDate = mFWVersionRet[1];
                    Log.i(TAG, "ShowVisionView: webDate=" + webDate + "  dvrDate=" + dvrDate);
					// webVision>currentVision
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
					try {
						Date webD = simpleDateFormat.parse(webDate);
						Date dvrD = simpleDateFormat.parse(dvrDate);
                        Log.i(TAG, "ShowVisionView:webD.getTime()= " + webD.getTime() + "  dvrD.getTime() =" + dvrD.getTime() + "  " + (webD.getTime() > dvrD.getTime()));
                        // Only a strictly later web date shows the new-version label. An equal or
                        // earlier date, or a date that fails to parse, shows the latest-version
                        // label.
                        if (webD.getTime() > dvrD.getTime()) {
                            tvLastVision.setVisibility(View.GONE);
                            tvNewVision.setVisibility(View.VISIBLE);
						} else {
                            tvLastVision.setVisibility(View.VISIBLE);
                            tvNewVision.setVisibility(View.GONE);
						}
					} catch (Exception e1) {
                        tvLastVision.setVisibility(View.VISIBLE);
                        tvNewVision.setVisibility(View.GONE);
						e1.printStackTrace();
					}
				}
			} else {
				//服务器无更新该设备的信息
                tvLastVision.setVisibility(View.VISIBLE);
                tvNewVision.setVisibility(View.GONE);
			}
		} else {
			// 无网 或者 服务器无数据
            tvLastVision.setVisibility(View.VISIBLE);
            tvNewVision.setVisibility(View.GONE);
		}
        // The firmware row is clickable only while an update is shown; onStart applies the same
        // rule when the screen returns.
        if (tvNewVision.getVisibility() == View.VISIBLE) {
            relative_firmware_version.setEnabled(true);
		} else {
            relative_firmware_version.setEnabled(false);
		}
	}


	/**
	 * Turns a MENU_ID into a fixed title and returns the first menu in cammenu whose title
	 * matches, ignoring case; menuHDR finds the menu titled "HDR". Ids without a title here, such
	 * as menuAWB or menuEV, return null at once.
	 */
	private Menu GetAutoMenu(MENU_ID menuid) {
		// With no menu tree loaded, callers get null and pass a null item id to their commands.
		if (cammenu == null || cammenu.isEmpty() == true) return null;
		String title = null;
		switch (menuid) {
			case menuVIDEO_RES:
				title = new String("VIDEO RESOLUTION");
				break;
			case menuIMAGE_RES:
				title = new String("CAPTURE RESOLUTION");
				break;
			case menuLOOPING_VIDEO:
				title = new String("LOOPING VIDEO");
				break;
			case menuWHITE_BALANCE:
				title = new String("WHITE BALANCE");
				break;
			case menuBURST:
				title = new String("BURST");
				break;
			case menuTIME_LAPSE:
				title = new String("TIME LAPSE");
				break;
			case menuHDR:
				title = new String("HDR");
				break;
			case menuSoundIndicator:
				title = new String("SOUNDINDICATOR");
				break;
			case menuQSHOT:
				title = new String("Q_SHOT");
				break;
			case menuMTD:
				title = new String("MTD");
				break;
			case menuTimeFormat:
				title = new String("TimeFormat");
				break;
			default:
				return null;
		}

		int num = cammenu.size();
		Menu item = null;
		for(int i = 0; i < num; i ++) {
			item = cammenu.get(i);
			// Returns the first matching menu, so a duplicate title later in the list is never
			// reached.
			if (item.title.equalsIgnoreCase(title)) return item;
		}

		return null;
	}

	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key sets result 88 and finishes, like the title-bar back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RecorderSettingActivity.this.setResult(88);
			finish();
		}
		// Returns true for every key, so no key event reaches the default handling, including keys
		// other than back.
		return true;
	}
	/**
	 * 执行Dialog
	 */
	private AlertDialog alertDialog;

	/**
	 * Replaces any showing dialog with a new one sized as fractions of the screen in pixels. On a
	 * 1080 by 1920 screen with 0.6 and 0.13, the dialog is 648 by 249 pixels (1920 times 0.13 is
	 * 249.6, truncated by the int cast). Returns the inflated content view.
	 */
	private View showDialong(int layout, float Width, float Height) {
		// Dismissing first keeps only one waiting dialog on screen when switches change quickly.
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}
		View inflateDialong = LayoutInflater.from(this).inflate(layout, null);
		alertDialog = dialong.create();
		// An outside touch cannot dismiss it; the posted runnables do.
		alertDialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before its window is changed, so the content and background below
		// replace what show() set up.
		alertDialog.show();// 显示
        Window window = alertDialog.getWindow();
        // A transparent window background lets only the inflated layout show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(inflateDialong);
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		DisplayMetrics dm2 = getResources().getDisplayMetrics();
		int width = dm2.widthPixels;
		int height = dm2.heightPixels;
		float dWidth = width * Width;
		float DHeight = height * Height;
		lp.width = (int) dWidth;
		lp.height = (int) DHeight;
		// The attributes are applied after show() so the new size takes effect on the visible
		// window.
		alertDialog.getWindow().setAttributes(lp);
		return inflateDialong;
	}

		}
