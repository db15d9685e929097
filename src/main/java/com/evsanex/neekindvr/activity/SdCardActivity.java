/*
 * Hosts SDPhotoFragment in the fragment_content container and sends the back key to the fragment's
 * static onKeyDown first, closing with result code 88 only when that handler reports it did not
 * consume the key.
 */
package com.evsanex.neekindvr.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.fragment.SDPhotoFragment;

public class SdCardActivity extends BaseActivity {
    private String TAG="SdCardActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcard);
        initUI();
    }

    SDPhotoFragment fragment ;
    private void initUI() {
         fragment = new SDPhotoFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragment the container already holds before adding the new one.
        ft.replace(R.id.fragment_content, fragment);
        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // SDPhotoFragment.onKeyDown is called once in the log line and again in the condition, so
        // it runs twice per back press. A false result sets result 88 and closes the screen.
        // Returning true in both cases stops the default back action from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "onKeyDown: ===== "+!SDPhotoFragment.onKeyDown(keyCode,event));
            if(!SDPhotoFragment.onKeyDown(keyCode,event)){
                setResult(88);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
