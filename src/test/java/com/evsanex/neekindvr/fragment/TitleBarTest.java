/*
 * Lays out DvrReverseSettingActivity with native graphics, so text is measured with real fonts. It
 * checks that the title bar's name lies between the back icon and the right text, and that it fits
 * on one line.
 */
package com.evsanex.neekindvr.fragment;

import static com.evsanex.neekindvr.TestHelper.wifiAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.evsanex.neekindvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The shared title bar, with text measured as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleBarTest {

    /** A long title stays on one line between "Back" and the right part. */
    @Test
    public void longTitleKeepsClearOfBack() {
        // The phone is given an address on Wi-Fi before the settings page opens.
        wifiAt("192.168.1.1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DvrReverseSettingActivity.class);
        DvrReverseSettingActivity page = Robolectric.buildActivity(DvrReverseSettingActivity.class, open).setup().get();
        TextView title = (TextView) page.findViewById(R.id.titlebar_name);
        // Asserting "not overlapping" rather than "with a gap" lets the edges touch: a title whose
        // left equals the icon's right still passes.
        assertFalse(title.getLeft() < page.findViewById(R.id.titlebar_left_icon).getRight());
        assertFalse(title.getRight() > page.findViewById(R.id.titlebar_right_tv).getLeft());
        // One line means the title fits its width without wrapping.
        assertEquals(1, title.getLineCount());
    }
}
