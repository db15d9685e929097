/*
 * Hosts one fragment, chosen by the "type" string extra of the launching intent, in
 * setting_frame_layout. The type string also serves as the fragment's tag, so the fragment can be
 * found again by that string. On destroy it dismisses KBSignFragment's static failedDialog when
 * one is set.
 */
package com.evsanex.neekindvr.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.fragment.AboutFragment;
import com.evsanex.neekindvr.fragment.CollectFragment;
import com.evsanex.neekindvr.fragment.FeedbackFragment;
import com.evsanex.neekindvr.fragment.HelpStartFragment;
import com.evsanex.neekindvr.fragment.KBSignFragment;
import com.evsanex.neekindvr.fragment.MessageFragment;
import com.evsanex.neekindvr.fragment.PersonalFragment;
import com.evsanex.neekindvr.fragment.ShareFragment;
import com.evsanex.neekindvr.fragment.mineSettingFragment;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        // Must be non-null, since switching on a null String throws NullPointerException; a value
        // that matches no case leaves fragment null when it reaches replace.
        String type = getIntent().getStringExtra("type");
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        Fragment fragment = null;
        switch (type) {
            case "person":
                fragment = new PersonalFragment();
                break;
            case "integral":
                fragment = new KBSignFragment();
                break;
            case "collect":
                fragment = new CollectFragment();
                break;
            case "share":
                fragment = new ShareFragment();
                break;
            case "message":
                fragment = new MessageFragment();
                break;
            case "help":
                fragment = new HelpStartFragment();
                break;
            case "feedback":
                fragment = new FeedbackFragment();
                break;
            case "about":
                fragment = new AboutFragment();
                break;
            case "setting":
                fragment = new mineSettingFragment();
                break;
        }
        // The tag equals the type, e.g. "about" for AboutFragment, so findFragmentByTag("about")
        // returns that fragment.
        ft.replace(R.id.setting_frame_layout,fragment,type);
        ft.commit();
    }

    /**
     * Empty body, so the base class's full-screen hook does nothing for this screen.
     */
    @Override
    public void fullScreen() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked for null because the static field may hold no dialog when this activity is
        // destroyed.
        if (KBSignFragment.failedDialog != null){
            KBSignFragment.failedDialog.dismiss();
        }
    }
}
