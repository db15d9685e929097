/*
 * A LinearLayout that carries a self-repeating Runnable: each run rereads the stored "photo" int
 * and, when it differs from the last value seen, shows the unselected image and hides the selected
 * one.
 */
package com.evsanex.neekindvr.activity;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsanex.neekindvr.utils.SharedPreUtils;

public class titleBarSelected extends LinearLayout{

	private ImageView IV_photo_titlebar_right_selected ;
	private ImageView IV_photo_titlebar_right_unselected ;
	
	/**
	 * FragmentOldId keeps the last value read, so the swap happens only on a change; both start at
	 * 0, so a stored 0 on the first run swaps nothing.
	 */
	int FragmentNewId = 0;
	int FragmentOldId = 0;
	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {
		public void run() {
			FragmentNewId = SharedPreUtils.getIntData(getContext(), "photo", 0);
			if (FragmentOldId != FragmentNewId) {
				FragmentOldId = FragmentNewId;
				IV_photo_titlebar_right_unselected.setVisibility(View.VISIBLE);
				IV_photo_titlebar_right_selected.setVisibility(View.GONE);
			}
			switch (FragmentNewId){
			default:
				break;
			}
			// Reposting itself makes the check repeat every 2000 ms until its callbacks are
			// removed from mHandler.
			mHandler.postDelayed(this, 2000);
		}
	};
	public titleBarSelected(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	

}
