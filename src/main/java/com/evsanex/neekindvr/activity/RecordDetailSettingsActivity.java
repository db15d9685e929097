/*
 * Hosts one recorder setting screen, chosen by the "type" string extra. initView maps that string
 * to a fragment and places it in R.id.recorder_detail_setting, tagged with the same string.
 * Choosing the firmware screen first empties the EvsanexDVR/Firmwareupdate folder on external
 * storage. The back key is handed to UpdateFirmwareFragment while that screen is shown, and
 * onDestroy dismisses that fragment's static failedDialog if it exists.
 */
package com.evsanex.neekindvr.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.cameraviewer.WifiSettingFragment;
import com.evsanex.neekindvr.fragment.FactoryResetFragment;
import com.evsanex.neekindvr.fragment.FlickerFrequencyFragment;
import com.evsanex.neekindvr.fragment.GsensorLockLevelFragment;
import com.evsanex.neekindvr.fragment.LoopVideoFragment;
import com.evsanex.neekindvr.fragment.MTDFragment;
import com.evsanex.neekindvr.fragment.ParkControlFragment;
import com.evsanex.neekindvr.fragment.PhotoBurstFragment;
import com.evsanex.neekindvr.fragment.PictureResolutionFragment;
import com.evsanex.neekindvr.fragment.PowerOffDelayFragment;
import com.evsanex.neekindvr.fragment.ProductNumberFragment;
import com.evsanex.neekindvr.fragment.SDInformationFragment;
import com.evsanex.neekindvr.fragment.TipLanguageSettingFragment;
import com.evsanex.neekindvr.fragment.TirePressureWarningFragment;
import com.evsanex.neekindvr.fragment.UpdateFirmwareFragment;
import com.evsanex.neekindvr.fragment.VideoFormatsFragment;
import com.evsanex.neekindvr.fragment.VideoResolutionFragment;

import java.io.File;

public class RecordDetailSettingsActivity extends BaseActivity {
    /**
     * Kept as a field so onKeyDown can tell which screen is showing.
     */
    Fragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail_settings);
        initView();
    }

    private void initView() {
        String type = getIntent().getStringExtra("type");

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // A switch on a String needs a non-null value, so a missing "type" extra throws
        // NullPointerException here.
        switch (type) {
            case "video_resolution":
                fragment = new VideoResolutionFragment();
                break;
            case "collosion_sensitivity":
                fragment = new GsensorLockLevelFragment();
                break;
            case "loop_video":
                fragment = new LoopVideoFragment();
                break;
            case "picture_resolution":
                fragment = new PictureResolutionFragment();
                break;
            case "continuous_capture":
                fragment = new PhotoBurstFragment();
                break;
            case "park_control":
                fragment = new ParkControlFragment();
                break;
            case "flicker_frequency":
                fragment = new FlickerFrequencyFragment();
                break;
            case "tire_pressure_warning":
                fragment = new TirePressureWarningFragment();
                break;
            case "product_number":
                fragment = new ProductNumberFragment();
                break;
            case "firmware_version":
                fragment = new UpdateFirmwareFragment();
                // Builds the absolute path of the folder under external storage that holds the
                // firmware files.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                        "EvsanexDVR/Firmwareupdate/";
                File file = new File(path);
                //删除文件夹下的所有文件
                File[] files = file.listFiles();
                // listFiles returns null when the folder is absent or unreadable; that case skips
                // deletion. Only direct children are removed, and the result of each delete is not
                // checked.
                if (file.exists() && files != null) {
                    for (File file1 : files) {
                        file1.delete();
                    }
                }
                break;
            case "sd_infomation":
                fragment = new SDInformationFragment();
                break;
            case "wifi_setting":
                fragment = new WifiSettingFragment();
                break;
            case "factory_reset":
                fragment = new FactoryResetFragment();
                break;
            case "poweroff":
                fragment = new PowerOffDelayFragment();
                break;
            case "mtd":
                fragment = new MTDFragment();
                break;
            case "tip_language_setting":
                fragment = new TipLanguageSettingFragment();
                break;
            case "video_formats":
                fragment = new VideoFormatsFragment();
                break;
        }
        // The tag equals the type string, so the fragment can later be found with
        // findFragmentByTag(type).
        fragmentTransaction.replace(R.id.recorder_detail_setting, fragment, type);
        fragmentTransaction.commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key on the firmware screen is routed to UpdateFirmwareFragment's static
        // handler, whose return value decides whether the event is consumed. Every other key or
        // screen gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null) {
            if (fragment instanceof UpdateFirmwareFragment) {
                return UpdateFirmwareFragment.onKeyDown(keyCode, event);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is static, so it is dismissed here to avoid it outliving this activity's
        // window.
        Log.i(TAG, "onDestroy: " + (UpdateFirmwareFragment.failedDialog != null));
        if (UpdateFirmwareFragment.failedDialog != null)
            UpdateFirmwareFragment.failedDialog.dismiss();
    }
}
