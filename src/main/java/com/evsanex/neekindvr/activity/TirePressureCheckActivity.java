/*
 * Screen that only inflates the tire-pressure check layout on creation and defines no behaviour of
 * its own.
 */
package com.evsanex.neekindvr.activity;

import android.os.Bundle;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;

/**
 * 胎压检测界面
 *
 */
public class TirePressureCheckActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tire_pressure_check);
	}
}
