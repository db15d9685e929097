/*
 * Base fragment that gives subclasses a soft-keyboard hider and one reusable popup dialog sized as
 * a fraction of the screen. onCreate must run first, because it fetches the input-method service
 * and the styled dialog builder that hideInput and showDialong use. showDialong and hideDialong
 * share the single alertDialog field.
 */
package com.evsanex.neekindvr.base;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evsanex.neekindvr.R;

public class BaseFragment extends Fragment {
    public String TAG = "xxxxxf";
    protected InputMethodManager imm;//软键盘管理对象
    private AlertDialog.Builder dialong;
    private AlertDialog alertDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The builder is kept and reused, and each showDialong call creates a new dialog from it.
        dialong = new AlertDialog.Builder(getActivity(), R.style.AlertDialog2);
    }

    public void initView(){

    }

    /*
   隐藏软键盘
    */
    public void hideInput() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 展示Dialong
     */
    protected View showDialong(int layout, float Width, float Height) {
        // Only one dialog is tracked, so a visible one is dismissed before its replacement is
        // created.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        View inflateDialong = LayoutInflater.from(getActivity()).inflate(layout, null);
        alertDialog = dialong.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // AlertDialog installs its own layout when it is first shown, so the inflated view,
        // background and size are set on the window only after show().
        alertDialog.show();
        Window window = alertDialog.getWindow();
        int mWidth = 0;
        int mHeight = 0;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(inflateDialong);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;

        // Width and Height are fractions of the screen size in pixels, so 0.8 on a 1080-pixel-wide
        // screen gives 864.
        float dWidth = mWidth * Width;
        float DHeight = mHeight * Height;

        lp.width = (int) dWidth;

        lp.height = (int) DHeight;
        alertDialog.getWindow().setAttributes(lp);
        return inflateDialong;
    }

    /**
     * 关闭dialog
     */
    protected void hideDialong() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();

            }
        }
    }
}
