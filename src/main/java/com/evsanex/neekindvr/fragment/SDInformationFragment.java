/*
 * Shows the recorder's SD card total and free space and lets the user format the card. onCreate
 * starts GetMenuSettingsValues, which fetches the device settings, cuts out the SDCardStatus entry
 * and fills the two capacity views. Formatting starts from a confirm dialog. For device type X1 a
 * single SD0 command is sent. Otherwise a preformat request goes first, and its reply is stored as
 * "1" or "0" under the preference key CommandGetFeedback. A thread polls that key every 4 s, and
 * the handler sends the final format request only on "1". isTip marks the final request, so its
 * reply shows a result tip and closes the activity.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.cameraviewer.CommandFailUitls;
import com.evsanex.neekindvr.resetproject.Presenter.WiFiRequestUtils;
import com.evsanex.neekindvr.utils.SharedPreUtils;

import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * 录像机的SD卡信息页面
 */
public class SDInformationFragment extends BaseFragment {
    private TextView tv_title;
    private TextView tv_total;
    private TextView tv_leale;
    private TextView tv_format;
    private LinearLayout image_left;
    private View view;
    /**
     * Text after "SDCardStatus=" up to the line end, such as "32,20000" (total, then free).
     */
    String SDCardStatus;
    /**
     * Shown when the user confirms; dismissed by the handler's failure branch or by
     * CameraSettingsSendRequest.onPostExecute.
     */
    private KProgressHUD hud;//格式化时的等待提示
    /**
     * true while the request in flight is the last step; its reply is then reported, instead of
     * being stored for the poll thread.
     */
    boolean isTip = false;
    /**
     * Written by the poll thread and read by the handler; "" means no reply yet.
     */
    private String CommandGetFeedback = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //执行请求菜单属性值的功能  request menu properties and set menu values
        new GetMenuSettingsValues().execute();
        hud = KProgressHUD.create(getActivity())// 转圈圈！
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在格式化中...")
                .setCancellable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sdinformation, container, false);
        initView();
        return view;
    }

    @Override
    public void initView() {
        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_title.setText(getResources().getString(R.string.label_recorder_sd_infomationn));
        image_left = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);//返回图片
        image_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tv_total = (TextView) view.findViewById(R.id.sd_total_values);
        tv_leale = (TextView) view.findViewById(R.id.sd_residue_values);
        tv_format = (TextView) view.findViewById(R.id.sd_formatting);

        tv_format.setOnClickListener(new View.OnClickListener() {//格式化内存卡
            @Override
            public void onClick(View v) {
                AlertDialogConfirmToDel(getActivity());
            }
        });
    }

    //确认格式化的对话框
    public void AlertDialogConfirmToDel(Context mContext) {
        // Cancel only closes the dialog; OK closes it, shows the spinner and starts SetSD0.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(getResources().getString(R.string.label_ConfirmToFormatSDcard));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.discoverChangeNetWork_cancel), new DialogInterface.OnClickListener() {//取消
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.discoverChangeNetWork_OK), new DialogInterface.OnClickListener() {//确定
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                hud.show();
                SetSD0();

            }
        });
        alertDialog.show();

    }

    private boolean mWaitingState = false;
    private boolean mWaitingVisible = false;
    /**
     * With an empty list, setInputEnabled changes nothing.
     */
    private List<View> mViewList = new LinkedList<View>();

    private void setInputEnabled(boolean enabled) {
        for (View view : mViewList) {
            view.setEnabled(enabled);
        }
    }

    private void setWaitingState(boolean waiting) {
        // Acts only on a real change, so repeated calls with the same value do not touch the
        // indicator again.
        if (mWaitingState != waiting) {
            mWaitingState = waiting;
            setWaitingIndicator(mWaitingState, mWaitingVisible);
        }
    }

    private void setWaitingIndicator(boolean waiting, boolean visible) {
        // Does nothing unless visible is true; then it disables the listed views while waiting and
        // toggles the activity's indeterminate progress in the title.
        if (visible) {
            setInputEnabled(!waiting);
            Activity activity = getActivity();
            if (activity != null) {
                // hide/show a spinning wheel indicating waiting for something in the title
                activity.setProgressBarIndeterminate(true);
                activity.setProgressBarIndeterminateVisibility(waiting);
            }
        }
    }

    //向录像机发送格式化命令
    private void SetSD0() {
        if (MyApplication.DEVICE_TYPE.equals("X1")) {
            // isTip is set before sending, so the single X1 reply is handled as the final result.
            isTip = true;
            URL url = CameraCommand.commandSD0Url();
            Log.e("commandSD0Url", url.toString());
            if (url != null) {
                new CameraSettingsSendRequest().execute(url);
            }
        } else {
            try {
                // Other devices get the preformat step first; the poll starts right after the
                // request is launched.
                URL url = new URL("http://" + MyApplication.DvrWifiGateway + "/cgi-bin/Config.cgi?action=set&property=SD0&value=preformat");
                Log.e("commandSD0Url", url.toString());
                if (url != null) {
                    new CameraSettingsSendRequest().execute(url);
                }
                WaitForSetCommandFeedback();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

    }

    //轮询预格式化命令的反馈，收到后交给handler处理
    public String WaitForSetCommandFeedback() {
        // The application context is taken before the thread starts, because getActivity() can
        // return null later.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clears both the field and the stored key, so an earlier answer is not read as
                // this one.
                CommandGetFeedback = "";
                SharedPreUtils.saveStringData(context, "CommandGetFeedback", "");
                // Checks every 4 s until the key is non-empty or the fragment is detached; a reply
                // stored after 6 s is seen on the second check, at 8 s.
                while (CommandGetFeedback.equals("") && getActivity() != null) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CommandGetFeedback = SharedPreUtils.getStringData(context, "CommandGetFeedback", "");
                }
                // If the fragment was detached, the thread ends without posting a message.
                if (getActivity() == null) {
                    return;
                }

                handler.sendMessage(handler.obtainMessage());
            }
        }).start();
        // Returns at once with the field's current value; the real answer reaches the handler
        // later.
        return CommandGetFeedback;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // "1" means the preformat reply contained OK, so the final format request is sent with
            // isTip set. Any other value closes the spinner and shows the failure tip.
            if (CommandGetFeedback.equals("1")) {
                isTip = true;
                URL url=null;
                try {
                    url = new URL("http://" + MyApplication.DvrWifiGateway + "/cgi-bin/Config.cgi?action=set&property=SD0&value=format");
                    Log.i("commandSD0Url","handleMessage: " + url.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                if (url != null) {
                    new CameraSettingsSendRequest().execute(url);
                }

            } else {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                CommandFailUitls.CommandFailTip(getActivity());
            }
        }
    };

    private class CameraSettingsSendRequest extends WiFiRequestUtils.SendRequest {

        @Override
        protected void onPreExecute() {
            setWaitingState(true);
            super.onPreExecute();
        }

        /**
         * Replies to the final step show a tip and close the activity. A preformat reply only
         * stores "1" or "0" for the poll thread.
         */
        @Override
        protected void onPostExecute(String result) {
            setWaitingState(false);
            Log.i("commandSD0Url", "onPostExecute: " + result);
            if (result != null) {
                String response = result;
                if (MyApplication.DEVICE_TYPE.equals("X1") || isTip) {
                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
                    // Any reply containing "OK" anywhere counts as success.
                    if (response.indexOf("OK") >= 0) {
                        CommandFailUitls.CommandSuccessTip(getActivity());
                    } else {
                        CommandFailUitls.CommandFailTip(getActivity());
                    }
                    isTip = false;
                    // Resets isTip before closing, so a later reply is not treated as final.
                    getActivity().finish();//结束当前Activity，finish() 后面的代码依然会执行。
                } else {
                    if (response.indexOf("OK") >= 0) {
                        SharedPreUtils.saveStringData(getActivity(), "CommandGetFeedback", "1");
                    } else {
                        SharedPreUtils.saveStringData(getActivity(), "CommandGetFeedback", "0");
                    }
                }

            } else {
                // A null reply also dismisses the spinner so it cannot stay on screen. No answer is a
                // failure; before the final step it also ends the feedback poll.
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                if (MyApplication.DEVICE_TYPE.equals("X1") || isTip) {
                    CommandFailUitls.CommandFailTip(getActivity());
                } else {
                    SharedPreUtils.saveStringData(getActivity(), "CommandGetFeedback", "0");
                }
            }
            super.onPostExecute(result);
        }
    }

    //----获取录像机的SD卡的总量和剩余量并显示----
    private class GetMenuSettingsValues extends AsyncTask<URL, Integer, String> {

        @Override
        protected void onPreExecute() {
            setWaitingState(true);
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(URL... params) {
            // The params argument is ignored; the URL always comes from CameraCommand.
            URL url = CameraCommand.commandGetMenuSettingsValuesUrl();
            Log.e("url", url.toString());
            String result = null;
            if (url != null) {
                result = CameraCommand.sendRequest(url);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Activity activity = getActivity();
            Log.d("TAG", "TimeStamp property " + result);
            if (result != null) {
                Log.e("result", result);
                try {
                    // Example: a line "SDCardStatus=32,20000" gives SDStatus {"32","20000"}. A
                    // missing key, field or number throws, and the catch below swallows it,
                    // leaving both views unchanged.
                    String[] SDCardStatusSplit = result.split("SDCardStatus=");
                    String[] SDSplit = SDCardStatusSplit[1].split(System.getProperty("line.separator"));
                    //分割、裁剪
                    SDCardStatus = SDSplit[0];
                    String[] SDStatus = SDCardStatus.split(",");
                    // Total capacity as sent by the device, shown unchanged for X1.
                    double SDtotalCapacity = Double.parseDouble(SDStatus[0]);
                    if (MyApplication.DEVICE_TYPE.equals("X1")) {
                        tv_total.setText(SDStatus[0] + "GB");
                    } else {
                        NumberFormat df = NumberFormat.getInstance();
                        df.setRoundingMode(RoundingMode.HALF_UP);
                        df.setMinimumFractionDigits(1);
                        df.setMaximumFractionDigits(1);
                        // Other devices: total × 1000 / 1024, rounded half-up to one decimal, so
                        // 32 gives 31.25, shown as "31.3GB". NumberFormat follows the default
                        // locale, so the separator may be a comma.
                        tv_total.setText(df.format(SDtotalCapacity * 1000 / 1024) + "GB");
                    }
                    double SDresidueCapacity = Double.parseDouble(SDStatus[1]);
                    // Free space is in MB. With 20000 free and 32 total, the else branch shows
                    // "19.5GB". With 33000 free, which exceeds 32 × 1000, the converted total
                    // "31.3GB" is shown instead. Below 1000, 850 is shown as "850.0MB".
                    if (SDresidueCapacity >= 1000) {
                        if (SDresidueCapacity - (SDtotalCapacity * 1000) > 0) {
                            NumberFormat df = NumberFormat.getInstance();
                            df.setRoundingMode(RoundingMode.HALF_UP);
                            df.setMinimumFractionDigits(1);
                            df.setMaximumFractionDigits(1);
                            tv_leale.setText(df.format(SDtotalCapacity * 1000 / 1024) + "GB");
                        } else {
                            tv_leale.setText(String.format("%.1f", SDresidueCapacity / 1024) + "GB");
                        }
                    } else {
                        tv_leale.setText(SDresidueCapacity + "MB");//剩余量的格式修改
                    }

                } catch (Exception e) {
                }
            } else {
                if (activity != null)
                    Toast.makeText(activity, activity.getResources().getString(R.string.message_fail_get_info), Toast.LENGTH_LONG).show();
            }
            // Runs whether the fetch succeeded or not, so input is always enabled again.
            setWaitingState(false);
            setInputEnabled(true);
            super.onPostExecute(result);
        }


    }
}
