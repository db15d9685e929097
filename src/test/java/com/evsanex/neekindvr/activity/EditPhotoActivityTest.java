/*
 * Tests the photo editor with Robolectric's native graphics mode, so JPEG encoding, decoding and
 * pixel reads work on real pixels. Before each test the device reports OpenGL ES 2.0 and a blue
 * photo is written into a temporary folder. The editor is then reached through the local viewer,
 * as a user would reach it. Saving finishes some time after the click, so saved() polls the folder
 * while idling the main looper. lightPixels then tells from the saved file whether text was drawn
 * onto the blue photo.
 */
package com.evsanex.neekindvr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.gpufilter.adapter.FilterAdapterGPU;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicWarmFilter;
import com.evsanex.neekindvr.gpufilter.fragment.AddFilterFragment;
import com.evsanex.neekindvr.gpufilter.fragment.AddTextFragment;
import com.evsanex.neekindvr.gpufilter.helper.AllFilter;
import com.evsanex.neekindvr.gpufilter.ui.TextStickerView;
import com.evsanex.neekindvr.impl.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoActivityTest {
    /**
     * JUnit makes and removes this folder around each test; the photo and the editor's output both
     * land in its root, the only place saved() looks.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File photo;

    /** A blue 640x480 photo; the host reports OpenGL ES 2.0, which GPUImage asks for. */
    @Before
    public void photo() throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        photo = new File(tmp.getRoot(), "photo.jpg");
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // Red 40 and green 120 stay below the 150 threshold of lightPixels, so the plain photo
        // counts no light pixels.
        b.eraseColor(Color.rgb(40, 120, 200));
        FileOutputStream out = new FileOutputStream(photo);
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** The editor as the local photo viewer starts it for the photo shown (a tap on the photo). */
    private EditPhotoActivity open() {
        Intent view = new Intent(RuntimeEnvironment.getApplication(), PictureViewLocal.class)
                .putExtra("mName", photo.getPath());
        PictureViewLocal viewer = Robolectric.buildActivity(PictureViewLocal.class, view).setup().get();
        // A click on the photo makes the viewer start the editor, whose intent is then used to
        // build it with the same extras.
        viewer.findViewById(R.id.IV_picture_view_local).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        return Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
    }

    /** The NK_P*.JPG written beside the photo, waiting (main looper idled) up to 10 s. */
    private File saved() {
        // A wall-clock deadline with real sleeps, so work that idling the main looper does not
        // drive has time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = tmp.getRoot().listFiles();
            for (File f : files) {
                // Eight digits, an underscore, six digits, then .JPG; a zero length skips a file
                // created but not yet written.
                if (f.getName().matches("NK_P\\d{8}_\\d{6}\\.JPG") && f.length() > 0) {
                    // After a match a further sleep and idle let the steps that follow the save on
                    // the main thread, such as finishing, run before the caller asserts.
                    SystemClock.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                    return f;
                }
            }
            SystemClock.sleep(20);
        }
        // Nothing found in 10 s gives null, which the tests catch with assertNotNull.
        return null;
    }

    /** Pixels of the sticker colour (light grey, the photo is blue). */
    private static int lightPixels(File f) {
        Bitmap b = BitmapFactory.decodeFile(f.getPath());
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                // All three channels must exceed 150, so the blue photo's own pixels never count.
                if (Color.red(c) > 150 && Color.green(c) > 150 && Color.blue(c) > 150) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void tap(RecyclerView rv, int position) {
        // The list is measured and laid out at 720x72 by hand so view holders exist; for a
        // position with no laid-out holder findViewHolderForAdapterPosition returns null and the
        // click throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 72);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * A thumbnail hands its filter to the preview's GPUImageView; the original (position 0)
     * is saved as a new NK_P*.JPG and the screen closes with RESULT_CODE_EDIT_PHOTO. (OpenGL does
     * not render here, so the thumbnails that CreateSmallPicTask renders are given as plain
     * copies, and the filtered render itself is not saved.)
     */
    @Test
    public void filterChoiceAndSave() {
        EditPhotoActivity a = open();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_filters);
        List<Bitmap> thumbs = new ArrayList<>();
        // Every filter type gets the editor's own bitmap as its thumbnail, one per entry of
        // AllFilter.types so each position has an item.
        for (int i = 0; i < AllFilter.types.length; i++) {
            thumbs.add(a.mBitmap);
        }
        rv.setLayoutManager(new LinearLayoutManager(a, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(new FilterAdapterGPU(a, a.mBitmap, AllFilter.types, thumbs));
        // Position 2 must give a MagicWarmFilter in the preview and hide the original image;
        // position 0 brings the original back.
        tap(rv, 2);
        GPUImageView preview = (GPUImageView) a.findViewById(R.id.gpuImage);
        assertTrue(preview.getFilter() instanceof MagicWarmFilter);
        assertEquals(View.GONE, a.findViewById(R.id.orignImage).getVisibility());
        tap(rv, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.orignImage).getVisibility());

        a.findViewById(R.id.tv_photoSave).performClick();
        File out = saved();
        assertNotNull(out);
        // A width of 640 shows the full-size photo was saved, not a thumbnail.
        assertEquals(640, BitmapFactory.decodeFile(out.getPath()).getWidth());
        assertTrue(a.isFinishing());
        assertEquals(Constants.RESULT_CODE_EDIT_PHOTO, shadowOf(a).getResultCode());
    }

    /**
     * The text tab's prompt opens TextInputActivity; an empty text is refused there; the
     * typed text comes back into the sticker, and Save writes the photo with the text drawn on it.
     */
    @Test
    public void textStickerSaved() {
        EditPhotoActivity a = open();
        a.findViewById(R.id.ll_addText).performClick();
        View prompt = a.findViewById(R.id.tv_dragText);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TextInputActivity.class.getName(), ask.getComponent().getClassName());

        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, ask).setup().get();
        // No text typed yet: the empty input is refused and the screen stays open.
        input.findViewById(R.id.tv_Ok).performClick();
        assertFalse(input.isFinishing());
        EditText field = (EditText) input.findViewById(R.id.et_text);
        field.requestFocus();
        // The field is focused and set as the activity's current focus, as a tap into it would
        // leave it, before the text is set.
        shadowOf(input).setCurrentFocus(field);
        field.setText("DASH CAM\nDAY ONE");
        input.findViewById(R.id.tv_Ok).performClick();
        assertTrue(input.isFinishing());
        assertEquals(Constants.RESULT_CODE_TEXT_INPUT, shadowOf(input).getResultCode());

        // The input screen's result is delivered to the editor by hand under the intent the editor
        // started.
        shadowOf(a).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        TextStickerView sticker = (TextStickerView) a.findViewById(R.id.tv_textInput);
        assertEquals(View.VISIBLE, sticker.getVisibility());
        // The editor hides the prompt with INVISIBLE, whereas the text tab in filterAndTextTabs
        // uses GONE.
        assertEquals(View.INVISIBLE, prompt.getVisibility());

        a.findViewById(R.id.tv_photoSave).performClick();
        File out = saved();
        assertNotNull(out);
        // More than 50 light pixels in the saved file show the text was drawn onto the photo.
        assertTrue(lightPixels(out) > 50);
        assertEquals(Constants.RESULT_CODE_EDIT_PHOTO, shadowOf(a).getResultCode());
    }

    /**
     * The filter and text tabs hosted in the editor: the text tab shows the filter tab's
     * picture, the text from TextInputActivity reaches the tab's sticker, and OK saves the photo
     * with the text.
     */
    @Test
    public void filterAndTextTabs() {
        EditPhotoActivity a = open();
        AddFilterFragment filterTab = new AddFilterFragment();
        AddTextFragment textTab = new AddTextFragment();
        // Each commitNow runs at once, so the filter tab is attached before the text tab is added
        // and before the editor is asked for it.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, filterTab).commitNow();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, textTab).commitNow();
        assertEquals(filterTab, a.getFilterFragment());
        assertEquals(a.mBitmap, filterTab.getBitmapAfterEffect());
        assertEquals(a.mBitmap, textTab.getTextBitmap());

        textTab.getView().findViewById(R.id.tv_dragText).performClick();
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent text = new Intent().putExtra("text", "NEEKIN");
        // The input screen is skipped: a reply with the text extra and RESULT_CODE_TEXT_INPUT goes
        // straight to the editor and must reach the tab's sticker.
        shadowOf(a).receiveResult(ask, Constants.RESULT_CODE_TEXT_INPUT, text);
        assertEquals(View.VISIBLE, textTab.getView().findViewById(R.id.tv_textInput).getVisibility());
        assertEquals(View.GONE, textTab.getView().findViewById(R.id.tv_dragText).getVisibility());

        textTab.getView().findViewById(R.id.tv_Ok).performClick();
        File out = saved();
        assertNotNull(out);
        // The text is one short line, so fewer light pixels are required than in textStickerSaved.
        assertTrue(lightPixels(out) > 20);
        assertTrue(a.isFinishing());
    }
}
