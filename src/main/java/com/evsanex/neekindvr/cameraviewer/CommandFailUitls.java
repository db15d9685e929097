package com.evsanex.neekindvr.cameraviewer;

import android.content.Context;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.utils.ToastUtil;

/**
 * Tells the user whether the recorder carried out a command.
 */
public class CommandFailUitls {

    public static void CommandFailTip(Context context) {
        ToastUtil.showShort(context, R.string.label_command_failed);
    }

    public static void CommandSuccessTip(Context context) {
        ToastUtil.showShort(context, R.string.label_command_succeeded);
    }
}
