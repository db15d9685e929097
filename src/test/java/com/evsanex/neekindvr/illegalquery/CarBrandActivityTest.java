/*
 * Robolectric test of the car brand picker. It checks that the brand list's letter headers come in
 * order, then clicks through brand, series and year rows on the real views. It then checks the
 * finished activity's result and that the query screen shows the chosen series. find walks the
 * view tree to reach rows by their text, and layout advances the main looper after each click so
 * the views a click adds or changes exist before the next lookup.
 */
package com.evsanex.neekindvr.illegalquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.illegalquery.adapter.ListViewAdapter;
import com.evsanex.neekindvr.illegalquery.model.CarBrandBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class CarBrandActivityTest {

    static void layout() {
        // Runs what the main looper has queued over 100 ms of its clock, so views that a click
        // adds or posts are in place before the tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The view below root whose text is text, or null. */
    static View find(View root, String text) {
        // Depth-first, parent before children: the first TextView in child order whose text is
        // exactly this one wins. text must not be null, since equals is called on it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Brand -> series -> year; the choice goes back to the query screen. */
    @Test
    public void pickBrandSeriesAndYear() {
        CarBrandActivity activity = Robolectric.buildActivity(CarBrandActivity.class).setup().get();
        StickyListHeadersListView sticky = (StickyListHeadersListView) activity.findViewById(R.id.stickyListView);
        ListViewAdapter adapter = (ListViewAdapter) sticky.getAdapter();
        // brands of one letter sit together under one header, the letters in order
        StringBuilder headers = new StringBuilder();
        // Index of the 本田 row. The loop keeps the last match, and the index stays -1 if no row has
        // that name.
        int honda = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            headers.append(((CarBrandBean) adapter.getItem(i)).getHeader());
            assertTrue(i == 0 || adapter.getHeaderId(i) >= adapter.getHeaderId(i - 1));
            honda = "本田".equals(((CarBrandBean) adapter.getItem(i)).getName()) ? i : honda;
        }
        // Five rows whose headers read A, B, B, D, F, so two brands share the B header.
        assertEquals("ABBDF", headers.toString());

        ListView list = sticky.getWrappedList();
        list.performItemClick(null, honda, honda);
        layout();
        list.performItemClick(null, honda, honda);
        layout();
        View row = find(list, "本田");
        // Climbs from the matched TextView to the row view with id carBrand. If find returned
        // null, row.getId() throws and the test fails here.
        while (row.getId() != R.id.carBrand) {
            row = (View) row.getParent();
        }
        // The row's grandparent holds ll_addView, the container the series list is put into.
        // Exactly one child means one list was added.
        LinearLayout addView = (LinearLayout) ((View) row.getParent().getParent()).findViewById(R.id.ll_addView);
        assertEquals(1, addView.getChildCount());
        ExpandableListView series = (ExpandableListView) addView.getChildAt(0);
        // Clicks flat position 1, passing the view that holds 思域 so the listener gets that row.
        series.performItemClick(find(series, "思域"), 1, 1);
        layout();
        find(series, "2016").performClick();
        layout();

        // Tapping a year ends the picker: it finishes with result code 100 and the three choices
        // as extras.
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        Intent choice = shadowOf(activity).getResultIntent();
        assertEquals("本田", choice.getStringExtra("carBrand"));
        assertEquals("思域", choice.getStringExtra("carSeries"));
        assertEquals("2016", choice.getStringExtra("carYears"));

        IllegalQueryActivity query = Robolectric.buildActivity(IllegalQueryActivity.class).setup().get();
        query.findViewById(R.id.tv_carBrand).performClick();
        // Feeds that same result intent back to the query screen as the answer to the picker it
        // started. The brand field then shows the series alone, not the brand.
        shadowOf(query).receiveResult(shadowOf(query).getNextStartedActivity(), 100, choice);
        assertEquals("思域", ((TextView) query.findViewById(R.id.tv_carBrand)).getText().toString());
    }
}
