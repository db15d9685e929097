/*
 * Builds a two-tab discovery screen plus a post button. Checking a radio button replaces the
 * content of fl_discovery with one of two child fragments, SelectionResetFragment or
 * NewestFragment, through the host activity's fragment manager. The post button either offers
 * Wi-Fi settings when MainActivity.isEvsanexNetWork() is true, or opens MainActivity's post-type
 * chooser once a cookie is stored and no upload is running. onCreateView must inflate the view
 * before wiring, and initRadioGroup creates both child fragments before its simulated click
 * selects the first tab.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.MainActivity;
import com.evsanex.neekindvr.adapter.MyPagerAdapter;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.resetproject.fragment.SelectionResetFragment;
import com.evsanex.neekindvr.utils.ScreenUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private static String TAG = "DiscoveryFragment";
    private View view;
    private ViewPager viewPager;
    private Context mContext;
    private RadioGroup radioGroup;
    private ImageView IV_writeSomethingToShow;
    private static List<Fragment> fragments = new ArrayList<>();
    MyPagerAdapter adapter = null;
    AlertDialog dialog;
    View nonetview;
    Handler refrueshhandler;
    Runnable refrushrunnable;
    boolean isredresh = false;
    int asknum = 5;

    /**
     * Caches the host activity as mContext, which initView needs for the status bar height. It
     * publishes the activity to MyApplication.recorderActivityGlobal only when attached, so a null
     * activity leaves the previous global untouched.
     */
    private void GetActivityInMain() {
        Activity mActivity = getActivity();
        mContext = getActivity();
        if (mActivity != null) {
            MyApplication.recorderActivityGlobal = mActivity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, " DiscoveryFragment oncreate");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, " DiscoveryFragment oncreateview");
        view = inflater.inflate(R.layout.fragment_discovery, container, false);
        GetActivityInMain();
        initRadioGroup();
        initView();
        refrueshhandler = new Handler();
        return view;
    }

    /**
     * Re-checks isEvsanexNetWork() itself, so calling it off that network does nothing. The custom
     * layout is set after show() because AlertDialog builds its own content on show; the button
     * lookups then find views in dialog_diy.
     */
    private void initwificontainer() {
        if (MainActivity.isEvsanexNetWork()) {
            dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.show();
            dialog.getWindow().setContentView(R.layout.dialog_diy);
            dialog.getWindow().findViewById(R.id.diydialog_positiveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The dialog is dismissed first, then the system Wi-Fi settings open so the
                    // user can leave the current network.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            dialog.getWindow().findViewById(R.id.diydialog_negativeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void initView() {
        // The top spacer is sized to the status bar height so the tabs sit below it. The cast
        // requires discovery_top's parent to be a LinearLayout.
        View viewTop = view.findViewById(R.id.discovery_top);
        LinearLayout.LayoutParams topView = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
        topView.height = ScreenUtil.getStateHeight(mContext);
        viewTop.setLayoutParams(topView);
        IV_writeSomethingToShow = (ImageView) view.findViewById(R.id.IV_writeSomethingToShow);
        IV_writeSomethingToShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.isEvsanexNetWork()) {
                    initwificontainer();
                } else {
                    // A non-empty stored "cookie" counts as logged in; an empty one only shows the
                    // login toast.
                    String stringData = SharedPreUtils.getStringData(MyApplication.getAppContext(), "cookie", "");
                    if (!stringData.equals("")) {
                        Log.i("cookie", "cookie present");
                        // While MyApplication.isuploading is set, a notice is shown instead of the
                        // chooser, so only one post is started at a time.
                        if (MyApplication.isuploading) {
                            Toast.makeText(MyApplication.getAppContext(), getString(R.string.label_uploadinnotic), Toast.LENGTH_SHORT).show();
                        } else {
                            // Reveals a static view owned by MainActivity rather than anything in
                            // this fragment.
                            MainActivity.LL_share_choosePostType.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(MyApplication.getAppContext(), getString(R.string.pleaselogin), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "DiscoveryFragment onstop");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "DiscoveryFragment onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "DiscoveryFragment onResume");
    }

    private void initRadioGroup() {
        // Logs the previous instances before replacing them; each onCreateView builds fresh child
        // fragments, so the old tab fragments are dropped.
        Log.i(TAG, "initRadioGroup: " + fragment1 + "    " + fragment2);
        fragment1 = new SelectionResetFragment();
        fragment2 = new NewestFragment();
        radioGroup = (RadioGroup) view.findViewById(R.id.discovery_top_rg);
        radioGroup.setOnCheckedChangeListener(this);
        // The listener is attached first so this click fires onCheckedChanged and commits the
        // first tab. fragment1 must already exist at this point.
        view.findViewById(R.id.radio1).performClick();
    }

    SelectionResetFragment fragment1;
    NewestFragment fragment2;

    /**
     * Forwards only to the selection tab. It does nothing before onCreateView has created
     * fragment1.
     */
    public void RefreshData() {
        if (fragment1 != null) {
            fragment1.RefreshData();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // getActivity() must be non-null, so this only works while attached. replace swaps out
        // whatever currently sits in fl_discovery.
        FragmentTransaction mTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (checkedId) {
            case R.id.radio1:
                mTransaction.replace(R.id.fl_discovery, fragment1);
                mTransaction.commit();
                break;
            case R.id.radio2:
                // The newest tab is unavailable on the DVR network; fall back to the first tab
                if (MainActivity.isEvsanexNetWork()) {
                    // Clicking radio1 re-enters onCheckedChanged with radio1, which commits
                    // fragment1; the transaction begun in this call is left uncommitted.
                    view.findViewById(R.id.radio1).performClick();
                } else {
                    mTransaction.replace(R.id.fl_discovery, fragment2);
                    mTransaction.commit();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: DiscoveryFragment ");
    }
}
