/*
 * Settings screen for linking the DVR to the phone's Wi-Fi hotspot. Its rows open SetWifiHotName,
 * send the hotspot name and password to the DVR, send a reset-and-reconnect command, check the
 * hotspot's connected clients before opening GetDvrWifiHotspotMac, and turn the hotspot on. The
 * send and open-hotspot actions both read the name and password from the SharedPreUtils keys
 * "DvrWifiHotspotName" and "DvrWifiHotspotPW". DVR commands are URLs built by CameraCommand and
 * sent asynchronously through NetworkConfigurationSendRequest.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.GetDvrWifiHotspotMac;
import com.evsanex.neekindvr.activity.SetWifiHotName;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.tw.com.a_i_t.IPCamViewer.SystemManager;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.WifiApAdmin;

import java.net.URL;

public class DvrReverseSettingActivity extends Activity {

	private LinearLayout image_left;
	private TextView tv_title;

	private RelativeLayout RL_mine_SetDvrWifiHotName;
	private RelativeLayout RL_mine_SetWifiHotspotToDvr;
	private RelativeLayout RL_mine_ResetDvr;
	private RelativeLayout RL_mine_GetDvrWifiHotspot;
	private RelativeLayout RL_mine_OpenWifiHotspot;

	/**
	 * Static and replaced by a new WifiApAdmin on every setWifiApEnabled call, so it holds the
	 * admin from the latest attempt.
	 */
	public static WifiApAdmin mWifiAP = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_me_setting);

		initView();
		MyApplication.checkWifiState();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_name);
		tv_title.setText(this.getResources().getString(R.string.label_SetDvrReverseLink));
		image_left = (LinearLayout) findViewById(R.id.titlebar_left_icon);
		image_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DvrReverseSettingActivity.this.finish();
			}
		});

		RL_mine_SetDvrWifiHotName = (RelativeLayout) findViewById(R.id.RL_mine_SetDvrWifiHotName);
		RL_mine_SetDvrWifiHotName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DvrReverseSettingActivity.this,SetWifiHotName.class);
				startActivity(intent);
			}
		});

		RL_mine_SetWifiHotspotToDvr = (RelativeLayout) findViewById(R.id.RL_mine_SetWifiHotspotToDvr);
		RL_mine_SetWifiHotspotToDvr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWifiHotspotNameToDvr();
			}
		});

		RL_mine_ResetDvr = (RelativeLayout) findViewById(R.id.RL_mine_ResetDvr);
		RL_mine_ResetDvr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetDvrToConnectWifiHotspot();
			}
		});

		RL_mine_GetDvrWifiHotspot = (RelativeLayout) findViewById(R.id.RL_mine_GetDvrWifiHotspot);
		RL_mine_GetDvrWifiHotspot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the system service and the toast context from
				// MyApplication.recorderActivityGlobal, so that global must already be set. An
				// enabled Wi-Fi client is treated as the hotspot being off, so the user is
				// reminded to open it.
				WifiManager mWifiManager = (WifiManager) MyApplication.recorderActivityGlobal.getSystemService(Context.WIFI_SERVICE);
				if(mWifiManager.isWifiEnabled()){
					ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_remindToOpenWifiHotspot));
				}
				else{
					// The client list is stored globally before GetDvrWifiHotspotMac starts. An
					// empty list means no device has joined the hotspot, so the screen stays here
					// with a reminder.
					MyApplication.DvrHotspot_Ip_Mac = MyApplication.getConnectedIP();
					if(MyApplication.DvrHotspot_Ip_Mac.size() == 0){
						ToastUtil.showShort(MyApplication.recorderActivityGlobal, getResources().getString(R.string.label_remindToMakeSureDVRcontectWifiHotspot));
					}
					else{
						Intent intent = new Intent(DvrReverseSettingActivity.this,GetDvrWifiHotspotMac.class);
						startActivity(intent);
					}
				}
			}
		});

		RL_mine_OpenWifiHotspot = (RelativeLayout) findViewById(R.id.RL_mine_OpenWifiHotspot);
		RL_mine_OpenWifiHotspot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWifiApEnabled(true);
			}
		});

	}

	public void setWifiHotspotNameToDvr(){
		String DvrWifiHotspotName = SharedPreUtils.getStringData(this, "DvrWifiHotspotName", "");
		String DvrWifiHotspotPW = SharedPreUtils.getStringData(this, "DvrWifiHotspotPW", "");
		// The toast echoes the stored name and password exactly as they are sent.
		ToastUtil.showShort(DvrReverseSettingActivity.this, getString(R.string.label_dvr_phone_connect)+"\nDvrWifiHotspotName:"+DvrWifiHotspotName+"\nDvrWifiHotspotPW:"+DvrWifiHotspotPW);
		
		// A null URL means no command could be built, and nothing is sent.
		URL url = CameraCommand.commandSetDvrToConnectWifiHotspotUrl(DvrWifiHotspotName, DvrWifiHotspotPW);
		if(url != null)
		{
			Log.i("WifiHot", url.toString());
			new NetworkConfigurationSendRequest().execute(url);
		}
	}

	public void ResetDvrToConnectWifiHotspot(){
		URL url = null;
		url = CameraCommand.commandResetDvrToConnectWifiHotspotUrl();
		if(url != null)
		{
			Log.i("WifiHot", url.toString());
			new NetworkConfigurationSendRequest().execute(url);
			// Runs on the calling thread right after the request is queued, so the one-second
			// sleep happens while the request goes out in the background.
			spandTimeMethod();
		}
	}
	
	// Waits briefly, then routes traffic over the wlan1 interface instead of the mobile one
	private void spandTimeMethod(){
		try {
			Thread.sleep(1000);
			// Routes are removed from rmnet0 first so the default route added next points only at
			// wlan1. An InterruptedException during the sleep skips both route commands.
			SystemManager.WriteCmd("ip route del dev rmnet0\n");
			SystemManager.WriteCmd("ip route add default dev wlan1\n");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a WPA2-PSK access point config with CCMP ciphers from the stored name and password,
	 * then passes it to WifiApAdmin. The result is that call's return value, or false if any
	 * exception is thrown.
	 */
	public boolean setWifiApEnabled(boolean enabled){
		boolean isSetSus = false;
		mWifiAP = new WifiApAdmin(getApplicationContext());
		String DvrWifiHotspotName = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "DvrWifiHotspotName", "");
		String DvrWifiHotspotPW = SharedPreUtils.getStringData(MyApplication.recorderActivityGlobal, "DvrWifiHotspotPW", "");
		ToastUtil.showShort(DvrReverseSettingActivity.this, "\nDvrWifiHotspotName:"+DvrWifiHotspotName+"\nDvrWifiHotspotPW:"+DvrWifiHotspotPW);
		try{
			WifiConfiguration mWifiConfig = new WifiConfiguration();

			mWifiConfig.SSID = DvrWifiHotspotName;
			mWifiConfig.preSharedKey = DvrWifiHotspotPW;

			mWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			mWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			mWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			// 4 is the hidden KeyMgmt.WPA2_PSK value
			mWifiConfig.allowedKeyManagement.set(4);
			mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			isSetSus = mWifiAP.setWifiApEnabledOfMine(mWifiConfig, enabled);
			return isSetSus;
		}catch(Exception ex){
		}
		return isSetSus;
	}

	/**
	 * Both overrides only call super, so requests behave exactly like CameraCommand.SendRequest.
	 */
	private class NetworkConfigurationSendRequest extends CameraCommand.SendRequest{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}
}
