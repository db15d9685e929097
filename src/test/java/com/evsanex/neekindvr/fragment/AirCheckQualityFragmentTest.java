/*
 * Opens the air quality screen, an activity despite its name, after setting the last air level
 * read from the recorder to "3". It then checks the words and the two pictures shown for that
 * level.
 */
package com.evsanex.neekindvr.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirCheckQualityFragmentTest {

    /** The last air level read from the recorder is shown with its picture and words. */
    @Test
    public void showsLastAirLevel() {
        // The level is static, so it is set before the screen is built and reads it.
        MyApplication.AirLevelNow = "3";
        AirCheckQualityFragment page = Robolectric.buildActivity(AirCheckQualityFragment.class).setup().get();
        assertEquals(page.getString(R.string.label_recorder_air_quality_badly),
                ((TextView) page.findViewById(R.id.IV_air_quality_text)).getText().toString());
        // Each drawable's shadow gives the resource it was made from: level "3" maps to
        // air_quality_1 and air_bad.
        assertEquals(R.mipmap.air_quality_1, shadowOf(((ImageView) page.findViewById(R.id.IV_air_quality_level)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.air_bad, shadowOf(((ImageView) page.findViewById(R.id.IV_air_quality_state)).getDrawable()).getCreatedFromResId());
    }
}
