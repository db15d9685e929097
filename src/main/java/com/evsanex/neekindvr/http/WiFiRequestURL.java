/*
 * Builds HTTP command addresses for the camera's CGI interface by prefixing each query with
 * MyApplication.DvrWifiGateway_copy. Entries with action=get read a Camera property, and those
 * with action=set change a setting. The fields are static but not final, so each string is fixed
 * from the gateway value current when this class initializes, and a later gateway change is not
 * reflected unless a field is reassigned.
 */
package com.evsanex.neekindvr.http;

import com.evsanex.neekindvr.base.MyApplication;

public class WiFiRequestURL {
    /**
     *获取预览视频的RTSP地址
     */
    public  static String CAMERA_PREVIEW_REST = "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.RTSP.av";

    /**
     * 获取摄像头参数接口
     */

    public static String CAMERA_MENU = "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.*";//获取摄像头全部参数

    public static String CAMERA_RECORD_TOTAL = "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=get&property=Camera.Record.Total";//录像/照片文件数接口

    public static String CAMERA_PREVIEW_STATAUS_RECORD= "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.status.record";//获取摄像头是否正在录像
    public static String CAMERA_DEVTYPE = "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=get&property=Camera.DevType";//开机询问摄像头固件类型
    /**
     * UIMODE_VIDEO and UIMODE_CAMERA share one set command and differ only in the value parameter.
     */
    public static String UIMODE_VIDEO = "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=set&property=UIMode&value=VIDEO";//设置成视频模式
    public static String UIMODE_CAMERA = "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=set&property=UIMode&value=CAMERA";//设置成照相模式
    /**
     * The trailing .* asks for every property under TimeStamp in one request, as CAMERA_MENU does
     * for Camera.Menu.
     */
    public static String TIMESTAMP = "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.TimeStamp.*";//获取时间戳


    public static String EVENTSOUND = "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.EventSound";//获取事件提示音设置
    /**
     * EVENTSOUND reads the setting through Camera.Menu.EventSound, but the ON and OFF writes use
     * the shorter property name EventSound.
     */
    public static String EVENTSOUND_OFF= "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=set&property=EventSound&value=OFF";//关闭事件提示音
    public static String EVENTSOUND_ON= "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=set&property=EventSound&value=ON";//开启事件提示音
    public static String LANG_CN = "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=set&property=Lang&value=cn";//摄像头中文
    public static String LANG_EN = "http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Config.cgi?action=set&property=Lang&value=en";//摄像头英文
    /**
     * Unlike the other entries, this one targets Upload.cgi with no query string, so no action or
     * property is part of the address.
     */
    public static String UPLOAD_TO_DVR="http://" + MyApplication.DvrWifiGateway_copy + "/cgi-bin/Upload.cgi";//上传文件到DVR
}
