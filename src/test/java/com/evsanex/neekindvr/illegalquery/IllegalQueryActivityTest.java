/*
 * Robolectric tests of the query screen. start stores a login cookie before the activity is built,
 * and enterPlate and enterCar fill the form the way a user would. The tests then check which
 * activity is started, which toast appears, or what the server returns. post sends form requests
 * straight to the app's HTTP endpoints, both to save a car ahead of a test and to read back what
 * the screen saved. StandIns.start() runs once for the class before any of this.
 */
package com.evsanex.neekindvr.illegalquery;

import static com.evsanex.neekindvr.TestHelper.text;
import static com.evsanex.neekindvr.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.Constant;
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class IllegalQueryActivityTest {
    static final String CODES = "ABCDEFGHJKLMNPQRSTUVWXYZ1234567890";

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    static IllegalQueryActivity start(String cookie) {
        // Saved before the activity is built so the screen reads this cookie when it starts;
        // savedCarFillsForm depends on that order. Each test uses its own cookie value.
        SharedPreUtils.saveStringData(RuntimeEnvironment.getApplication(), "cookie", cookie);
        IllegalQueryActivity activity = Robolectric.buildActivity(IllegalQueryActivity.class).setup().get();
        // the first input field has the focus, as a device gives it for this app's target SDK
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.et_carFrame));
        return activity;
    }

    /** Types the plate on the screen's own keyboard: a province (index in its grid), then letters and digits. */
    static void enterPlate(IllegalQueryActivity activity, int province, String rest) {
        // Tapping the plate field opens the keyboard dialog, which is then fetched as the latest
        // dialog shown.
        activity.findViewById(R.id.tv_carNumer).performClick();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        ((GridView) keyboard.findViewById(R.id.gv_province)).performItemClick(null, province, province);
        GridView code = (GridView) keyboard.findViewById(R.id.gv_code);
        for (char c : rest.toCharArray()) {
            code.performItemClick(null, CODES.indexOf(c), CODES.indexOf(c));
        }
        // Dismissed once typing is done; the typed plate is already on the plate field. For
        // example, index 0 and "B12345" read back as 粤B12345.
        keyboard.dismiss();
    }

    static void enterCar(IllegalQueryActivity activity, String frame, String engine) {
        ((EditText) activity.findViewById(R.id.et_carFrame)).setText(frame);
        ((EditText) activity.findViewById(R.id.et_carEngine)).setText(engine);
    }

    /** Plate, car model, frame and engine -> query -> first record on the result screen; the car is saved with its brand. */
    @Test
    public void queryShowsFirstRecordAndSavesCar() throws Exception {
        final IllegalQueryActivity activity = start("u98");
        enterPlate(activity, 0, "B12345");
        assertEquals("粤B12345", text(activity, R.id.tv_carNumer));
        activity.findViewById(R.id.tv_carBrand).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarBrandActivity.class.getName(), picker.getComponent().getClassName());
        // Answers the picker as CarBrandActivity would, with result code 100 and the three extras.
        shadowOf(activity).receiveResult(picker, 100, new Intent().putExtra("carBrand", "本田")
                .putExtra("carSeries", "雅阁").putExtra("carYears", "2016"));
        enterCar(activity, "LHGCM5650A2001234", "K24A81234");
        activity.findViewById(R.id.tv_save).performClick();

        final Intent[] result = new Intent[1];
        // The query finishes asynchronously, so the test polls until an activity start shows up.
        // The one-element array lets the lambda hand the intent out.
        waitFor(() -> (result[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(IllegalResultActivity.class.getName(), result[0].getComponent().getClassName());
        // The first record's position, time, money and score travel as extras. The time must have
        // minute precision, and money and score carry their unit suffixes.
        assertTrue(result[0].getStringExtra(Constant.POSITION).startsWith("深圳"));
        assertTrue(result[0].getStringExtra(Constant.TIME).matches("2026-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(result[0].getStringExtra(Constant.MONEY).matches("\\d+元"));
        assertTrue(result[0].getStringExtra(Constant.SCORE).matches("\\d+分"));

        // Building the result screen from that very intent checks that it shows the position taken
        // from it and the state 未处理.
        IllegalResultActivity shown = Robolectric.buildActivity(IllegalResultActivity.class, result[0]).setup().get();
        assertEquals(result[0].getStringExtra(Constant.POSITION), text(shown, R.id.tv_Position));
        assertEquals("未处理", text(shown, R.id.tv_state));

        // the car is saved with the brand and the series apart; getCert gives it back
        final String[] cert = new String[1];
        // Saving is asynchronous too, so getCar is polled with the same key as the cookie until
        // the reply holds 1001. The reply must then carry the brand and the city of the plate.
        waitFor(() -> (cert[0] = post(Http_URLs.getCar, "key", "u98")).contains("1001"));
        assertTrue(cert[0], cert[0].contains("\"brand\":\"本田\"") && cert[0].contains("\"city\":\"深圳\""));
    }

    /** An empty field, no login and an unsupported city each stop the query with the screen's own message. */
    @Test
    public void incompleteQueryIsRefused() {
        IllegalQueryActivity activity = start("u98b");
        // With nothing entered, the completeness check fires first.
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("数据不完整", ShadowToast.getTextOfLatestToast());

        // Province index 0 with letter Z is a plate the screen flags with icon_tips and later
        // refuses with the unsupported-city toast.
        enterPlate(activity, 0, "Z12345");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_tips).getVisibility());
        ((TextView) activity.findViewById(R.id.tv_carBrand)).setText("雅阁");
        enterCar(activity, "LHGCM5650A2001234", "K24A81234");
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("目前该城市不支持查询", ShadowToast.getTextOfLatestToast());

        // With the city still unsupported, an empty cookie gives the login toast, so the login
        // check comes before the city check.
        SharedPreUtils.saveStringData(activity, "cookie", "");
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
    }

    /** A reply with no record is shown as the server's text, not read as a record. */
    @Test
    public void replyWithoutRecordIsShown() throws Exception {
        final IllegalQueryActivity activity = start("u98c");
        enterPlate(activity, 1, "A12343");
        ((TextView) activity.findViewById(R.id.tv_carBrand)).setText("A4L");
        enterCar(activity, "WAUZZZ8K9BA123456", "CDN123456");
        activity.findViewById(R.id.tv_save).performClick();
        // ShadowToast reports null until a toast is shown, so this waits for the asynchronous
        // reply.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该车无违章记录", ShadowToast.getTextOfLatestToast());
        // No result screen was started for the reply without a record.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** A logged-in user's saved car fills the form, the series decoded. */
    @Test
    public void savedCarFillsForm() throws Exception {
        // Saves a car under key u98d before the screen starts. The screen, logged in with that
        // same key, loads it and fills the form.
        post(Http_URLs.postCar, "key", "u98d", "city", "杭州", "brand", "丰田", "series", "卡罗拉", "year", "2018",
                "engine", "2ZR123456", "frame", "LVGBM5650A2001234", "number", "浙A88888");
        final IllegalQueryActivity activity = start("u98d");
        // Loading is asynchronous; the plate field turning non-empty marks that the form has been
        // filled.
        waitFor(() -> !text(activity, R.id.tv_carNumer).isEmpty());
        assertEquals("浙A88888", text(activity, R.id.tv_carNumer));
        // The brand field shows only the series of the saved car.
        assertEquals("卡罗拉", text(activity, R.id.tv_carBrand));
        assertEquals("LVGBM5650A2001234", text(activity, R.id.et_carFrame));
        assertEquals("2ZR123456", text(activity, R.id.et_carEngine));
    }

    /** The agreement link opens the car-service agreement page. */
    @Test
    public void agreementLinkOpensAgreement() {
        // An empty cookie is enough, because the link does not need a login.
        IllegalQueryActivity activity = start("");
        activity.findViewById(R.id.tv_xieyi).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        XieYiActivity page = Robolectric.buildActivity(XieYiActivity.class, intent).setup().get();
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getString(R.string.label_car_service_agreement), text(page, R.id.titlebar_name));
        assertEquals(c.getString(R.string.label_car_service_agreement_content), text(page, R.id.tv_xieyi_content));
        page.findViewById(R.id.titlebar_left_icon).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Posts the arguments as form fields, name then value, and returns the whole reply body as a
     * string. An odd number of arguments throws ArrayIndexOutOfBoundsException, and
     * try-with-resources closes the response.
     */
    static String post(String url, String... pairs) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.add(pairs[i], pairs[i + 1]);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
            assertNotNull(response.body());
            return response.body().string();
        }
    }
}
