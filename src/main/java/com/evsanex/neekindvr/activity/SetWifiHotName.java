/*
 * Lets the user edit the DVR Wi-Fi hotspot name and password, which are loaded from and saved to
 * the "DvrWifiHotspotName" and "DvrWifiHotspotPW" preferences through static fields shared by
 * every instance. Saving trims both values, stores them and closes the screen without sending
 * anything to the DVR. Two public methods use the same fields. setWifiHotspotToDvr sends the
 * credentials to the DVR as a CameraCommand URL; when the feedback is not "0", it sends a reset
 * command and changes the routes. setWifiApEnabled re-reads the saved values and switches the
 * phone's own access point on or off through WifiApAdmin.
 */
package com.evsanex.neekindvr.activity;

import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.tw.com.a_i_t.IPCamViewer.SystemManager;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.WifiApAdmin;

import java.net.URL;

public class SetWifiHotName extends ActionBarActivity {

    private LinearLayout titlebar_left_icon;
    private TextView titlebar_name;
    private EditText wifi_setting_Hotspod_Name;
    private EditText wifi_setting_Hotspod_password;
    /**
     * Static, so the last loaded or entered name outlives a single instance; initView, the save
     * handler and setWifiApEnabled all overwrite it.
     */
    private static String DvrWifiHotspotName;
    private static String DvrWifiHotspotPW;

    private Button Btn_saveAndSetting;
    /**
     * Written by the polling thread in WaitForSetCommandFeedback and read by its caller; it holds
     * "" until the "CommandGetFeedback" preference becomes non-empty.
     */
    private static String CommandGetFeedback="";

    /**
     * Replaced with a new WifiApAdmin on each setWifiApEnabled call.
     */
    public static WifiApAdmin mWifiAP = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wifi_hot_name);
        initView();
    }

    private void initView() {
        titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setText(getString(R.string.label_wifi_setting));

        //Actionbar返回鍵
        titlebar_left_icon = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        titlebar_left_icon.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Defaults to "" when nothing has been saved, so both fields start empty on first use.
        DvrWifiHotspotName = SharedPreUtils.getStringData(SetWifiHotName.this, "DvrWifiHotspotName", "");
        DvrWifiHotspotPW = SharedPreUtils.getStringData(SetWifiHotName.this, "DvrWifiHotspotPW", "");
        wifi_setting_Hotspod_Name = (EditText) findViewById(R.id.wifi_setting_Hotspod_Name);
        wifi_setting_Hotspod_Name.setText(DvrWifiHotspotName);
        wifi_setting_Hotspod_password = (EditText) findViewById(R.id.wifi_setting_Hotspod_password);
        wifi_setting_Hotspod_password.setText(DvrWifiHotspotPW);

        Btn_saveAndSetting = (Button)findViewById(R.id.Btn_saveAndSetting);
        Btn_saveAndSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed before saving, so " cam1 " is stored as "cam1" and an
                // all-blank entry is stored as "".
                DvrWifiHotspotName= wifi_setting_Hotspod_Name.getText().toString().trim();
                DvrWifiHotspotPW= wifi_setting_Hotspod_password.getText().toString().trim();
                SharedPreUtils.saveStringData(SetWifiHotName.this, "DvrWifiHotspotName", DvrWifiHotspotName);
                SharedPreUtils.saveStringData(SetWifiHotName.this, "DvrWifiHotspotPW", DvrWifiHotspotPW);
                SetWifiHotName.this.finish();
            }
        });
    }

    // Send the hotspot credentials to the DVR
    public void setWifiHotspotToDvr() {
        ToastUtil.showShort(SetWifiHotName.this, getString(R.string.label_dvr_phone_connect));
        URL url = CameraCommand
                .commandSetDvrToConnectWifiHotspotUrl(
                        DvrWifiHotspotName, DvrWifiHotspotPW);
        // A null URL skips sending, but the feedback check below still runs.
        if (url != null) {
            Log.i("WifiHot",url.toString());
            new NetworkConfigurationSendRequest().execute(url);
        }
        // Any feedback other than "0" leads to the reset command and, when its URL is non-null, to
        // the route changes in spandTimeMethod.
        if (!WaitForSetCommandFeedback().equals("0")) {
            url = CameraCommand
                    .commandResetDvrToConnectWifiHotspotUrl();
            if (url != null) {
                Log.i("WifiHot",url.toString());
                new NetworkConfigurationSendRequest().execute(url);
                spandTimeMethod();
            }
            if (WaitForSetCommandFeedback().equals("0")) {
            }

        }
    }
    //Get feedback
    public String WaitForSetCommandFeedback() {
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing the field first makes the loop wait for a fresh preference value. It
                // polls once per second with no time limit, and an interrupt is only printed while
                // polling continues.
                CommandGetFeedback="";
                while(CommandGetFeedback.equals("")){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CommandGetFeedback = SharedPreUtils.getStringData(SetWifiHotName.this, "CommandGetFeedback", "");
                }
            }
        });
        thread.start();
        // Returns the static field as it stands when start() returns; the new thread keeps running
        // and may change the field afterward.
        return CommandGetFeedback;
    }
    /**
     * Sleeps one second on the calling thread, then passes two newline-terminated ip commands to
     * SystemManager.WriteCmd: first delete the routes on device rmnet0, then add a default route
     * through wlan1.
     */
    private void spandTimeMethod() {
        try {
            Thread.sleep(1000);
            SystemManager.WriteCmd("ip route del dev rmnet0" + "\n");
            SystemManager.WriteCmd("ip route add default dev wlan1" + "\n");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // set wifiap
    public boolean setWifiApEnabled(boolean enabled) {
        boolean isSuccess=false;
        mWifiAP = new WifiApAdmin(SetWifiHotName.this);
        // Re-read from preferences, so edits not yet saved from the text fields are not used.
        DvrWifiHotspotName = SharedPreUtils.getStringData(SetWifiHotName.this, "DvrWifiHotspotName", "");
        DvrWifiHotspotPW = SharedPreUtils.getStringData(SetWifiHotName.this, "DvrWifiHotspotPW", "");
        try {
            // Builds a WPA/RSN configuration with CCMP for both pairwise and group ciphers, using
            // the saved name as SSID and the saved password as pre-shared key.
            WifiConfiguration netConfig = new WifiConfiguration();
            netConfig.SSID = DvrWifiHotspotName;
            netConfig.preSharedKey = DvrWifiHotspotPW;
            netConfig.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            netConfig.allowedProtocols
                    .set(WifiConfiguration.Protocol.WPA);
            netConfig.allowedProtocols
                    .set(WifiConfiguration.Protocol.RSN);
            // 4 = WPA2_PSK, a hidden KeyMgmt constant
            netConfig.allowedKeyManagement
                    .set(4);
            netConfig.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            netConfig.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);

            // isSuccess stays false when any step throws; the exception is logged, not rethrown.
            isSuccess=mWifiAP.setWifiApEnabledOfMine(netConfig, enabled);
        } catch (Exception e) {
            Log.e("WifiHot", "setWifiApEnabled failed", e);
        }
        return isSuccess;
    }

    /**
     * Both overrides only call super, so requests behave exactly as CameraCommand.SendRequest;
     * execute receives the command URL.
     */
    private class NetworkConfigurationSendRequest extends CameraCommand.SendRequest {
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
