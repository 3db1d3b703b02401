/*
 * Opens AppAbout, checks its version label, presses the update button and waits for it to ask
 * UpdateDialog for a result. An OK result must then start the upgrade service with the server's
 * download URL.
 */
package com.pridelin.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.UpdateDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppAboutTest {

    @BeforeClass
    public static void server() throws Exception {
        server.MarketServer.ensureStarted();
    }

    @Test
    public void checkFindsTheNewerVersionAndOkStartsTheUpgrade() throws Exception {
        AppAbout about = Robolectric.buildActivity(AppAbout.class).setup().get();
        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        about.findViewById(R.id.about_update).performClick();
        ShadowActivity.IntentForResult dialog = null;
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each time so
        // the background check's result is handled; each poll takes the queued intent, so the loop
        // stops at the first one.
        for (int i = 0; i < 250 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            dialog = shadowOf(about).getNextStartedActivityForResult();
        }
        assertNotNull(dialog);
        assertEquals(UpdateDialog.class.getName(), dialog.intent.getComponent().getClassName());
        assertEquals(100, dialog.requestCode);
        shadowOf(about).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        // receiveResult runs the activity's result handling at once, so the service start is
        // already queued on its shadow.
        Intent upgrade = shadowOf(about).getNextStartedService();
        assertEquals("action_upgrade_market", upgrade.getAction());
        assertEquals("http://setup.appmarket.example/thirdapk/PrideLinMarket.apk", upgrade.getStringExtra("download_url"));
    }
}
