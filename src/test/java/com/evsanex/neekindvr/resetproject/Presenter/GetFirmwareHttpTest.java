/*
 * Robolectric tests of GetFirmwareHttp.Getfirmware, which reads the device type and current
 * version from SharedPreUtils, asks the server for firmware and writes the answer back to the same
 * store. Each test seeds those two values, makes the call and polls until
 * DEVICE_WEB_VERSION_UPDATE is set. That key is written in both the 1001 case and the other case,
 * so it marks the answer as handled.
 */
package com.evsanex.neekindvr.resetproject.Presenter;

import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetFirmwareHttpTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** A 1001 answer stores the web version, its size and the message. */
    @Test
    public void storesNewestFirmware() {
        Context c = RuntimeEnvironment.getApplication();
        // The type and the current version are the inputs the request is built from; for type
        // MINI1 a newer version is answered.
        SharedPreUtils.saveStringData(c, ConstantUtils.DEVICE_CURRENT_TYPE, "MINI1");
        SharedPreUtils.saveStringData(c, ConstantUtils.DEVICE_CURRENT_VERSION, "MINI1_20230101");
        GetFirmwareHttp.Getfirmware(c);
        waitFor(() -> !SharedPreUtils.getStringData(c, ConstantUtils.DEVICE_WEB_VERSION_UPDATE, "").isEmpty());
        assertEquals("MINI1_20240315", SharedPreUtils.getStringData(c, ConstantUtils.DEVICE_WEB_VERSION, ""));
        // The size is stored as text, here 20480.
        assertEquals("20480", SharedPreUtils.getStringData(c, ConstantUtils.DEVICE_WEB_FIRMWARE_SIZE, ""));
    }

    /** Another code stores only the message. */
    @Test
    public void otherAnswerStoresOnlyMessage() {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreUtils.saveStringData(c, ConstantUtils.DEVICE_CURRENT_TYPE, "OTHER");
        SharedPreUtils.saveStringData(c, ConstantUtils.DEVICE_CURRENT_VERSION, "OTHER_20230101");
        GetFirmwareHttp.Getfirmware(c);
        waitFor(() -> !SharedPreUtils.getStringData(c, ConstantUtils.DEVICE_WEB_VERSION_UPDATE, "").isEmpty());
        assertEquals("No firmware for this recorder", SharedPreUtils.getStringData(c, ConstantUtils.DEVICE_WEB_VERSION_UPDATE, ""));
        // Only the message was stored; the empty default coming back shows the web version was
        // never written.
        assertEquals("", SharedPreUtils.getStringData(c, ConstantUtils.DEVICE_WEB_VERSION, ""));
    }
}
