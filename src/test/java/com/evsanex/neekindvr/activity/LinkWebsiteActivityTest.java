/*
 * Builds LinkWebsiteActivity from an intent with uri and webtitle extras and checks that the title
 * bar shows the title and the WebView was asked to load exactly that address.
 */
package com.evsanex.neekindvr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkWebsiteActivityTest {

    /** The page of the uri extra opens under the webtitle extra. */
    @Test
    public void opensPageWithTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkWebsiteActivity.class)
                .putExtra("uri", "http://127.0.0.1/apps_rule.php").putExtra("webtitle", "Rules");
        LinkWebsiteActivity activity = Robolectric.buildActivity(LinkWebsiteActivity.class, intent).setup().get();
        assertEquals("Rules", ((TextView) activity.findViewById(R.id.titlebar_name)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.wv_link_website);
        // getLastLoadedUrl returns the address last passed to loadUrl, so any change made to the
        // uri fails the equality.
        assertEquals("http://127.0.0.1/apps_rule.php", shadowOf(web).getLastLoadedUrl());
    }
}
