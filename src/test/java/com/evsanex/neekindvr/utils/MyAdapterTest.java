/*
 * Taps the select control of MyAdapter grid cells and checks the shared static ImgList selection,
 * the toast shown and the counter TextView the adapter updates. The cap of nine pictures counts
 * those already attached (ImgList.make) as well as the ticked ones.
 */
package com.evsanex.neekindvr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAdapterTest {

    private static View cell(MyAdapter adapter, int position) {
        // A null convertView makes the adapter build a new cell on each call. The selection still
        // persists across cells because it lives in ImgList, not in the views.
        return adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /** A tap ticks and unticks a cell; the cap of 9 counts the pictures already attached. */
    @Test
    public void ticksUpToNineWithAttached() {
        Context c = RuntimeEnvironment.getApplication();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            names.add("p" + i + ".jpg");
        }
        TextView count = new TextView(c);
        MyAdapter adapter = new MyAdapter(c, names, R.layout.grid_item, "/pics", count);
        ImgList.listNew();
        // There are three attached pictures, so only six cells can be ticked: 3 + 6 = 9.
        ImgList.make = 3;

        View first = cell(adapter, 0);
        first.findViewById(R.id.id_item_select).performClick();
        first.findViewById(R.id.id_item_select).performClick();
        assertTrue(ImgList.mSelectedImage.isEmpty());
        // Seven taps on cells 0 to 6 tick p0 to p5. The seventh tap, on p6, is refused, and that
        // refusal raises the toast and leaves the counter at (9/9).
        for (int i = 0; i < 7; i++) {
            cell(adapter, i).findViewById(R.id.id_item_select).performClick();
        }
        assertEquals(6, ImgList.mSelectedImage.size());
        assertFalse(ImgList.mSelectedImage.contains("/pics/p6.jpg"));
        assertEquals(c.getString(R.string.label_MostCanPut9Pic), ShadowToast.getTextOfLatestToast());
        assertEquals(c.getString(R.string.label_haveDonePic) + "(9/9)", count.getText().toString());
    }
}
