/*
 * Shows a single button that sends the DVR factory-reset command. While the request runs, the
 * button is disabled and the host activity's indeterminate progress indicator is shown. The
 * request's pre- and post-execute callbacks switch this waiting state on and off through
 * setWaitingState.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class FactoryResetFragment extends BaseFragment{

    private View view;

    private LinearLayout image_left;
    private TextView tv_title;

    private TextView TV_factory_reset;

	/**
	 * mWaitingState tracks whether a request is pending. mWaitingVisible gates all indicator and
	 * input changes and stays true here.
	 */
	private boolean mWaitingState = false;
	private boolean mWaitingVisible = true;

	/**
	 * Holds the views to disable while waiting. initView clears it before adding, so a recreated
	 * view does not keep stale entries.
	 */
	private List<View> mViewList = new LinkedList<View>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.fragment_factory_reset, container, false);
        initView();
        return view;
    }

    @Override
    public void initView() {
    	
        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_title.setText(this.getResources().getString(R.string.label_recorder_factory_reset));
        image_left = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);
        image_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back icon finishes the whole host activity rather than popping this
                // fragment.
                getActivity().finish();
            }
        });
        
        TV_factory_reset = (TextView) view.findViewById(R.id.TV_factory_reset);
        mViewList.clear();
        mViewList.add(TV_factory_reset);
        TV_factory_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetFactoryReset();
			}
		});
        
    }
    
    private void SetFactoryReset(){
		// When no URL can be built, nothing is sent and the waiting state never changes.
		URL url = CameraCommand.commandFactoryResetUrl();
		if(url != null){
			Log.e("SetGsensorLockLevelUrl", url.toString());
			new CameraSettingsSendRequest().execute(url);			
	}
	}

	/**
	 * Acts only on a real change, so repeated calls with the same state do not toggle input or
	 * progress again.
	 */
	private void setWaitingState(boolean state) {
		if (mWaitingState != state) {
			mWaitingState = state;
			setWaitingIndicator(mWaitingState, mWaitingVisible);
		}
	}
	
	/**
	 * With visible false, neither input nor progress is touched; otherwise input is disabled
	 * exactly while state is true. The progress calls are skipped when the fragment is detached.
	 */
	private void setWaitingIndicator(boolean state, boolean visible) {
		if (visible) {
			setInputEnabled(!state);
			Activity activity = getActivity();
			if (activity != null) {
				activity.setProgressBarIndeterminate(true);
				activity.setProgressBarIndeterminateVisibility(state);
			}
		}
		
	}
	
	private void setInputEnabled(boolean enabled) {
		for (View view : mViewList) {
			view.setEnabled(enabled);
		}
	}

	private class CameraSettingsSendRequest extends CameraCommand.SendRequest{

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before the background send, so input is locked
			// before the command leaves. onPostExecute unlocks it when the result arrives.
			setWaitingState(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			setWaitingState(false);
			super.onPostExecute(result);
		}
		
	}
}
