/*
 * String keys for stored app values, each equal to its own constant name, grouped by topic: the
 * connected Wi-Fi, a coin count, sign-in records and device firmware details.
 */
package com.evsanex.neekindvr.resetproject.Presenter;

public class ConstantUtils {

    public static final String CURRENT_CONNECTWIFI = "CURRENT_CONNECTWIFI";
    public static final String CURRENT_CONNECTWIFI_ID = "CURRENT_CONNECTWIFI_ID";

    public static final String KCOINCOUNT = "KCOINCOUNT";

    public static final String SIGNINCOUNT = "SIGNINCOUNT";
    public static final String SIGNTIME = "SIGNTIME";
    public static final String SIGNINDAY = "SIGNINDAY";

    /**
     * Several of these DEVICE_ keys are used through SharedPreUtils in GetFirmwareHttp. The
     * current type and version are read to build the firmware query. The web version, update
     * message and firmware size are written from the reply.
     */
    public static final String DEVICE_WEB_VERSION = "DEVICE_WEB_VERSION";
    public static final String DEVICE_WEB_VERSION_UPDATE = "DEVICE_WEB_VERSION_UPDATE";
    public static final String DEVICE_CURRENT_VERSION = "DEVICE_CURRENT_VERSION";
    public static final String DEVICE_WEB_LINK = "DEVICE_WEB_LINK";
    public static final String DEVICE_LOCAL_VERSION = "DEVICE_LOCAL_VERSION";
    public static final String DEVICE_WEB_FIRMWARE_SIZE = "DEVICE_WEB_FIRMWARE_SIZE";
    public static final String DEVICE_CURRENT_TYPE = "DEVICE_CURRENT_TYPE";
}
