/*
 * Shows and changes the recorder's Wi-Fi name and password. initView fills both fields from the
 * Camera.Menu reply when it arrives and wires up Save. Save checks the input, then calls setValue
 * for the name and carries the password along. Each successful reply of setValue sends the next
 * property, so the password request only goes out after the name was accepted, and the screen
 * closes only after both. A failed step shows the fail tip and stops the chain.
 */
package com.evsanex.neekindvr.cameraviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.http.WiFiRequestURL;
import com.evsanex.neekindvr.resetproject.Presenter.recorder_asynctask.RecorderAsyncTskUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The recorder's own Wi-Fi: shows its network name and password (WiFiSSID, WiFiPassword of the
 * Camera.Menu.* reply) and sends new ones, name first, then password.
 */
public class WifiSettingFragment extends BaseFragment {
    /** WPA2 passwords have at least 8 characters. */
    private static final int MIN_PASSWORD = 8;

    private View view;
    private EditText etName;
    private EditText etPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wifi_setting, container, false);
        initView();
        return view;
    }

    @Override
    public void initView() {
        ((TextView) view.findViewById(R.id.titlebar_name)).setText(R.string.label_wifi_setting);
        ((LinearLayout) view.findViewById(R.id.titlebar_left_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        etName = (EditText) view.findViewById(R.id.et_recorder_wifi_name);
        etPassword = (EditText) view.findViewById(R.id.et_recorder_wifi_password);
        Button save = (Button) view.findViewById(R.id.btn_recorder_wifi_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Both inputs are trimmed first, so "  abc  " counts as 3 characters and is
                // refused; an empty name is refused too.
                if (name.isEmpty() || password.length() < MIN_PASSWORD) {
                    ToastUtil.showShort(getActivity(), R.string.label_wifi_setting_invalid);
                    return;
                }
                setValue("WiFiSSID", name, password);
            }
        });
        RecorderAsyncTskUtils.GetRecorderValues(RecorderAsyncTskUtils.setUrl(WiFiRequestURL.CAMERA_MENU),
                new RecorderAsyncTskUtils.AsyncTskUtilsCallback() {
                    @Override
                    public void onAsyncTskUtilsCallback(String reply) {
                        // The reply comes back asynchronously; if it failed or the fragment has
                        // left its activity, the fields stay as they are.
                        if (reply == null || getActivity() == null) {
                            return;
                        }
                        etName.setText(value(reply, "WiFiSSID="));
                        etPassword.setText(value(reply, "WiFiPassword="));
                    }
                });
    }

    /**
     * Returns the text after the first occurrence of key up to the next newline, trimmed. For
     * example, "WiFiSSID=Car\nWiFiPassword=x" with "WiFiSSID=" gives "Car". A missing key gives
     * "", which empties the field.
     */
    private static String value(String reply, String key) {
        int at = reply.indexOf(key);
        if (at < 0) {
            return "";
        }
        String rest = reply.substring(at + key.length());
        int end = rest.indexOf('\n');
        return (end < 0 ? rest : rest.substring(0, end)).trim();
    }

    /** Sends one property; after the name, the password follows; after both, the screen closes. */
    private void setValue(final String property, String value, final String password) {
        String encoded;
        try {
            // The value goes into a query string, so it is percent-encoded; for example, a space
            // becomes "+". Java always supports UTF-8, so the fallback to the raw text is not
            // expected to run.
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = value;
        }
        RecorderAsyncTskUtils.CameraVideoRecordValue(RecorderAsyncTskUtils.setUrl("http://" + MyApplication.DvrWifiGateway
                        + "/cgi-bin/Config.cgi?action=set&property=" + property + "&value=" + encoded), false,
                new RecorderAsyncTskUtils.AsyncTskUtilsCallback() {
                    @Override
                    public void onAsyncTskUtilsCallback(String reply) {
                        // A reply that arrives after the fragment was detached is dropped without
                        // a toast.
                        if (getActivity() == null) {
                            return;
                        }
                        if (reply == null || !reply.contains("OK")) {
                            CommandFailUitls.CommandFailTip(getActivity());
                        } else if (password != null) {
                            setValue("WiFiPassword", password, null);
                        } else {
                            CommandFailUitls.CommandSuccessTip(getActivity());
                            getActivity().finish();
                        }
                    }
                });
    }
}
