/*
 * Builds the recorder's Config.cgi URLs from MyApplication.DvrWifiGateway and sends them over
 * HTTP. Setters go through set, which URL-encodes the property and value; getters go through get.
 * sendRequest blocks and returns the reply text, or null on any failure, so it must run off the UI
 * thread. SendRequest wraps it in an AsyncTask and saves "1" or "0" to the CommandGetFeedback
 * pref. A builder returns null when the URL cannot be formed, and the senders check for that.
 */
package com.evsanex.neekindvr.cameraviewer;

import android.os.AsyncTask;

import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.utils.SharedPreUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The recorder's CGI commands: URL builders on MyApplication.DvrWifiGateway, a blocking sender and
 * SendRequest, the task whose reply is stored in the pref CommandGetFeedback ("1" ok, "0" fail).
 */
public class CameraCommand {

    public static final String CGI_PATH = "/cgi-bin/Config.cgi";

    private static String cgi() {
        // The gateway is read on every call, so a changed MyApplication.DvrWifiGateway takes
        // effect for the next URL built.
        return "http://" + MyApplication.DvrWifiGateway + CGI_PATH;
    }

    private static URL url(String query) {
        try {
            // A malformed URL gives null here, so every builder can return null.
            return new URL(cgi() + "?" + query);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String enc(String s) {
        try {
            // Null is sent as an empty value. UTF-8 is always supported, so the raw fallback does
            // not run in practice.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static URL get(String property) {
        // The property is inserted without encoding; "Camera.Menu.*" is sent as written.
        return url("action=get&property=" + property);
    }

    private static URL set(String property, String value) {
        // Property and value are both encoded: a space becomes "+", and '$' or '/' become percent
        // escapes.
        return url("action=set&property=" + enc(property) + "&value=" + enc(value));
    }

    private static String onOff(int value) {
        // 1 maps to "ON", and every other value maps to "OFF".
        return value == 1 ? "ON" : "OFF";
    }

    /** Blocking GET; the reply text, or null when there is no answer. */
    public static String sendRequest(URL url) {
        // The default read timeout is 10 s, and the connect timeout is 3 s.
        return sendRequest(url, 10000);
    }

    public static String sendRequest(URL url, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            // Any status other than 200 gives null, the same as having no answer.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until read returns -1 at end of stream; the reply is then decoded as UTF-8.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Sends params[0]; the reply goes to onPostExecute and to the pref CommandGetFeedback. */
    public static class SendRequest extends AsyncTask<URL, Integer, String> {
        @Override
        protected String doInBackground(URL... params) {
            // With no argument or a null URL, no request is made and the reply is null.
            return params.length > 0 && params[0] != null ? sendRequest(params[0]) : null;
        }

        @Override
        protected void onPostExecute(String reply) {
            // A reply counts as ok when "OK" appears anywhere in it; no reply counts as a fail.
            // The pref is overwritten after every request, so it reflects only the last one.
            boolean ok = reply != null && reply.contains("OK");
            SharedPreUtils.saveStringData(MyApplication.getAppContext(), "CommandGetFeedback", ok ? "1" : "0");
        }
    }

    /** Sets the recorder's clock to the phone's. */
    public static void SynchronizationTime() {
        // The phone's time is formatted as year$month$day$hour$minute$second. Locale.US keeps the
        // digits ASCII, and enc escapes each '$'.
        String now = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.US).format(new Date());
        URL url = set("TimeSettings", now);
        if (url != null) {
            new SendRequest().execute(url);
        }
    }

    public static URL commandGetMenuSettingsValuesUrl() {
        return get("Camera.Menu.*");
    }

    public static URL commandSetVideoQualityUrl(int value, String itemId) {
        // 1 selects "SUPERFINE", and any other value selects "FINE".
        return set("VideoQuality", value == 1 ? "SUPERFINE" : "FINE");
    }

    public static URL commandSetSoundIndicatorUrl(int value, String itemId) {
        return set("SoundIndicator", onOff(value));
    }

    public static URL commandSetQSHOTUrl(int value, String itemId) {
        return set("Q-SHOT", onOff(value));
    }

    public static URL commandSetLogoTimeStampUrl(int value, String itemId) {
        // The number is sent as decimal text, not mapped to ON or OFF.
        return set("LogoTimeStamp", String.valueOf(value));
    }

    public static URL commandSetHDRUrl(int value, String itemId) {
        return set("HDR", onOff(value));
    }

    public static URL commandSetLdwsUrl(int value, String itemId) {
        return set("LDWS", String.valueOf(value));
    }

    public static URL commandSetUpsideDownUrl(int value, String itemId) {
        return set("UpsideDown", value == 1 ? "Upsidedown" : "Normal");
    }

    public static URL commandSetDvrToConnectWifiHotspotUrl(String ssid, String password) {
        // One query carries two property/value pairs, so SSID and password are set by a single
        // request; both are encoded.
        return url("action=set&property=Net.Hotspot.SSID&value=" + enc(ssid)
                + "&property=Net.Hotspot.Password&value=" + enc(password));
    }

    public static URL commandResetDvrToConnectWifiHotspotUrl() {
        return set("Net.Hotspot.Connect", "RESET");
    }

    /** Deletes one file by its recorder path (/SD/<dir>/<file>). */
    public static URL commandSetdeletesinglefileUrl(String mName) {
        // The whole path is encoded, so "/SD/Photo/a.jpg" is sent with each '/' as "%2F".
        return url("action=del&property=" + enc(mName));
    }

    public static URL commandGetAirLevelUrl() {
        return get("Camera.AirLevel");
    }

    public static URL commandFactoryResetUrl() {
        return set("FactoryReset", "Camera");
    }

    /** 0 start recording, 1 stop recording, 2 take a photo, 3 playback mode. */
    public static URL commandSetVideoUrl(int action, String itemId) {
        // The action is an index into this array: 2 gives "capture". A value below 0 or above 3
        // gives null and no URL.
        String[] values = {"record", "stop", "capture", "playback"};
        if (action < 0 || action >= values.length) {
            return null;
        }
        return set("Video", values[action]);
    }

    public static URL commandSetVideoImageUrl(String property, String value) {
        return set(property, value);
    }

    public static URL commandSD0Url() {
        // Asks the recorder to format its card SD0.
        return set("SD0", "format");
    }

    public static URL commandIMAGERESUrl() {
        return get("Camera.Menu.ImageRes");
    }

    public static URL commandVIDEORESUrl() {
        return get("Camera.Menu.VideoRes");
    }

    public static URL commandGetRecordTime() {
        return get("Camera.Record.Total");
    }

    public static URL commandTimeStampUrl() {
        return get("Camera.Preview.MJPEG.TimeStamp.*");
    }
}
