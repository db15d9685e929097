/*
 * Handles every failed Volley request the same way: the error details are ignored and a short
 * fixed toast is shown through the application-wide context.
 */
package com.evsanex.neekindvr.impl;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsanex.neekindvr.base.MyApplication;

public class VolleyErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        Toast.makeText(MyApplication.getAppContext(), "DVR connect server fail", Toast.LENGTH_SHORT).show();  //哎呀！通讯故障！

    }

}
