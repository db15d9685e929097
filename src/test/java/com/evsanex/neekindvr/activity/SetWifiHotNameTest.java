/*
 * Tests the phone-hotspot settings screen: it fills the name and password from SharedPreUtils and
 * writes the edited values back when the save button is clicked.
 */
package com.evsanex.neekindvr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetWifiHotNameTest {

    /** The stored hotspot name and password are shown, edited and saved on leaving. */
    @Test
    public void editsHotspotNameAndPassword() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreUtils.saveStringData(app, "DvrWifiHotspotName", "OldAP");
        SharedPreUtils.saveStringData(app, "DvrWifiHotspotPW", "oldpass1");
        SetWifiHotName activity = Robolectric.buildActivity(SetWifiHotName.class).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.wifi_setting_Hotspod_Name);
        EditText password = (EditText) activity.findViewById(R.id.wifi_setting_Hotspod_password);
        assertEquals("OldAP", name.getText().toString());
        assertEquals("oldpass1", password.getText().toString());

        // The padded name is stored as "PhoneAP", so the name is trimmed before saving; the
        // password is stored exactly as typed.
        name.setText(" PhoneAP ");
        password.setText("12345678");
        activity.findViewById(R.id.Btn_saveAndSetting).performClick();
        assertEquals("PhoneAP", SharedPreUtils.getStringData(app, "DvrWifiHotspotName", ""));
        assertEquals("12345678", SharedPreUtils.getStringData(app, "DvrWifiHotspotPW", ""));
        // The same click that saves also finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
