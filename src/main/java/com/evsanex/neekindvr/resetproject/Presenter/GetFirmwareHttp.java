/*
 * Asks a firmware web service about updates for the stored device type and version, and saves the
 * answer in shared preferences. Getfirmware reads both values under ConstantUtils keys, tidies
 * them, adds the language from CheckLanguage and sends an asynchronous GET with xUtils HttpUtils.
 * The callback parses the JSON into GetFirmwareBean and always saves its message; on code 1001 it
 * also saves the web version and firmware size. A static helper turns a packed int address into
 * dotted form.
 */
package com.evsanex.neekindvr.resetproject.Presenter;

import static com.evsanex.neekindvr.resetproject.Presenter.ConstantUtils.DEVICE_CURRENT_TYPE;
import static com.evsanex.neekindvr.resetproject.Presenter.ConstantUtils.DEVICE_CURRENT_VERSION;
import static com.evsanex.neekindvr.resetproject.Presenter.ConstantUtils.DEVICE_WEB_FIRMWARE_SIZE;
import static com.evsanex.neekindvr.resetproject.Presenter.ConstantUtils.DEVICE_WEB_VERSION;
import static com.evsanex.neekindvr.resetproject.Presenter.ConstantUtils.DEVICE_WEB_VERSION_UPDATE;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.model.GetFirmwareBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;

import java.io.File;

public class GetFirmwareHttp {
    public static void Getfirmware(final Context context) {
        String type = SharedPreUtils.getStringData(context, DEVICE_CURRENT_TYPE, "");
        String version = SharedPreUtils.getStringData(context, DEVICE_CURRENT_VERSION, "");
        // The request is skipped silently when either key is missing or empty, since both default
        // to "".
        if (!type.equals("") && !version.equals("")) {
            if (version.contains(" ")) {
                // A version that holds a space is cut to at most ten characters: "ABCDEFGHIJ KL"
                // becomes "ABCDEFGHIJ". A short one such as "A B" is kept whole, space included,
                // through Math.min.
                version = version.substring(0, Math.min(10, version.length()));
            }
            if (type.contains(" ")) {
                // Any type containing a space is replaced by the fixed type "MINI1" before it is
                // sent.
                type = "MINI1";
            }
            final String language = CheckLanguage.askLanguageCheck(context);
            HttpUtils httpUtils = new HttpUtils();
            String url = Http_URLs.GETFIRMWARE + "?apply=" + type + "&version=" + version + "&language=" + language;
            // send returns at once and the callback runs later, so the stored values are not
            // updated yet when Getfirmware returns.
            httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i("GetFirmwareHttp", "onSuccess: " +responseInfo.result);
                    GetFirmwareBean getFirmwareBean = GsonUtil.getBean(responseInfo.result, GetFirmwareBean.class);
                    // The message is stored for every parsed reply, whatever its error code.
                    SharedPreUtils.saveStringData(context, DEVICE_WEB_VERSION_UPDATE, getFirmwareBean.getMsg());
                    Log.e("GetFirmwareHttp", "onSuccess: " +getFirmwareBean);
                    // Only error code 1001 stores a web version and size; any other code leaves
                    // the earlier values in place.
                    if (getFirmwareBean.getErrCode() == 1001) {
                        SharedPreUtils.saveStringData(context, DEVICE_WEB_VERSION, getFirmwareBean.getVersion());
                        Log.i("GetFirmwareHttp",getFirmwareBean.getVersion()+"  onSuccess: "+SharedPreUtils.getStringData(MyApplication.getAppContext(), DEVICE_WEB_VERSION, ""));
                        SharedPreUtils.saveStringData(context, DEVICE_WEB_FIRMWARE_SIZE, getFirmwareBean.getSize());
                        Log.i("GetFirmwareHttp",getFirmwareBean.getSize()+"  onSuccess: "+SharedPreUtils.getStringData(MyApplication.getAppContext(), DEVICE_WEB_FIRMWARE_SIZE, ""));
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Failures are only logged, and stored values keep their last contents.
                    Log.i("GetFirmwareHttp", "onFailure: "+s);
                }

            });
        }
    }

    private static void showDown(GetFirmwareBean getFirmwareBean) {

    }

    /**
     * Walks a directory depth-first and deletes only regular files; the directories themselves are
     * left in place.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFile(f);
            }
        } else if (file.exists()) {
            file.delete();
        }
    }

    public static String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();
    }
}
