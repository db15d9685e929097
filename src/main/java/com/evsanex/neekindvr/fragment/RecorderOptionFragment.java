/*
 * Base of the single-choice setting screens. A subclass passes its result code, title and recorder
 * property, and lists its choices in addOptions. initView builds the list from them, checks the
 * row whose label equals RecorderSettingActivity.stateNow, and sends each tap to send. send asks
 * the recorder to set the property to the tapped value. An OK reply closes the activity with the
 * subclass's result code and the label; anything else restores the old check and shows the fail
 * tip.
 */
package com.evsanex.neekindvr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.RecorderSettingActivity;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CommandFailUitls;
import com.evsanex.neekindvr.resetproject.Presenter.recorder_asynctask.RecorderAsyncTskUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One recorder setting as a list of choices (the detail screens of RecorderSettingActivity). The
 * row's current label (RecorderSettingActivity.stateNow) is checked; picking another sends
 * Config.cgi set property=value to the recorder, and when it answers OK the screen closes with the
 * row's result code and extra "content" = the label to show.
 */
public abstract class RecorderOptionFragment extends BaseFragment {
    private final int resultCode;
    private final int titleRes;
    private final String property;
    /**
     * values and labels are parallel: the value sent and the label shown for a row share its
     * index.
     */
    private final List<String> values = new ArrayList<String>();
    private final List<String> labels = new ArrayList<String>();
    private View view;
    private ListView listView;
    /**
     * Row index of the label that was current on opening, or -1 when stateNow matches no label.
     */
    private int checked = -1;

    protected RecorderOptionFragment(int resultCode, int titleRes, String property) {
        this.resultCode = resultCode;
        this.titleRes = titleRes;
        this.property = property;
    }

    /** Adds the choices, in order, with option(value, label). */
    protected abstract void addOptions();

    protected void option(String value, String label) {
        values.add(value);
        labels.add(label);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recorder_option, container, false);
        initView();
        return view;
    }

    @Override
    public void initView() {
        ((TextView) view.findViewById(R.id.titlebar_name)).setText(titleRes);
        ((LinearLayout) view.findViewById(R.id.titlebar_left_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // initView runs each time the view is created; clearing first keeps a re-created view from
        // listing every choice twice.
        values.clear();
        labels.clear();
        addOptions();
        listView = (ListView) view.findViewById(R.id.lv_recorder_option);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, labels));
        // stateNow is matched against labels, not values, so it must hold the exact displayed
        // text.
        checked = labels.indexOf(RecorderSettingActivity.stateNow);
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                send(position);
            }
        });
    }

    private void send(final int position) {
        URL url = RecorderAsyncTskUtils.setUrl("http://" + MyApplication.DvrWifiGateway
                + "/cgi-bin/Config.cgi?action=set&property=" + property + "&value=" + values.get(position));
        RecorderAsyncTskUtils.CameraVideoRecordValue(url, false, new RecorderAsyncTskUtils.AsyncTskUtilsCallback() {
            @Override
            public void onAsyncTskUtilsCallback(String reply) {
                if (getActivity() == null) {
                    return;
                }
                if (reply != null && reply.contains("OK")) {
                    // The caller gets the label, not the value, under "content"; for example,
                    // MTD's "MIDDLE" returns the Middle label.
                    Intent data = new Intent();
                    data.putExtra("content", labels.get(position));
                    getActivity().setResult(resultCode, data);
                    getActivity().finish();
                } else {
                    // Single choice mode has already moved the check to the tapped row, so a
                    // failure puts it back on the previous row, or clears it when none was
                    // checked.
                    if (checked >= 0) {
                        listView.setItemChecked(checked, true);
                    } else {
                        listView.clearChoices();
                    }
                    CommandFailUitls.CommandFailTip(getActivity());
                }
            }
        });
    }
}
