/*
 * Drives the caption input screen through Robolectric. It starts the screen with a three-line
 * text. It then fills the field with more CJK text than the field accepts. Last, it empties the
 * field and presses Back to read the result the screen hands back.
 */
package com.evsanex.neekindvr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.impl.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextInputActivityTest {

    /**
     * The caption rules: a text handed in keeps its first two lines; typing stays under 109 UTF-8
     * bytes (36 CJK characters); Back on an emptied field hands back an empty text.
     */
    @Test
    public void twoLinesByteLimitAndEmptyBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextInputActivity.class)
                .putExtra("content", "ab\ncd\nef");
        TextInputActivity a = Robolectric.buildActivity(TextInputActivity.class, intent).setup().get();
        EditText field = (EditText) a.findViewById(R.id.et_text);
        // "ab\ncd\nef" keeps only its first two lines and loses the line breaks, so "ab" and "cd"
        // join as "abcd".
        assertEquals("abcd", field.getText().toString());

        StringBuilder cjk = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            cjk.append('行');
        }
        // Each of the 40 characters is 3 bytes in UTF-8. 36 of them make 108 bytes, and a 37th
        // would make 111 and pass the limit, so 4 are dropped.
        field.setText(cjk);
        assertEquals(36, field.getText().length());
        assertEquals(108, field.getText().toString().getBytes("UTF-8").length);

        field.setText("");
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);
        a.findViewById(R.id.iv_Back).performClick();
        // Back on an emptied field still sets a result: the text-input result code and an empty
        // string under "text", not a missing extra.
        assertEquals(Constants.RESULT_CODE_TEXT_INPUT, shadowOf(a).getResultCode());
        assertEquals("", shadowOf(a).getResultIntent().getStringExtra("text"));
    }
}
