/*
 * Checks the feedback screen against the local market server. Non-empty text is posted, and the
 * screen finishes with a success toast; empty text is refused with a toast, and the screen stays
 * open.
 */
package com.pridelin.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.widget.EditText;

import com.pridelin.market.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        server.MarketServer.ensureStarted();
    }

    @Test
    public void feedbackIsPostedAndSuccessShown() throws Exception {
        SuggestActivity s = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.suggest_input)).setText("很好用");
        s.findViewById(R.id.suggest_send).performClick();
        // Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each time so the
        // reply's main-thread work runs. It stops early once the screen is finishing.
        for (int i = 0; i < 250 && !s.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(s.isFinishing());
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        SuggestActivity s = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        s.findViewById(R.id.suggest_send).performClick();
        // Idling runs the click's main-thread work so the refusal toast is recorded before it is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
    }
}
