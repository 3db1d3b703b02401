/*
 * Launches WelcomeActivity and follows what it starts, read in order from the application's shadow
 * queues: the recommend service, the update dialog asked for a result, the upgrade service and the
 * home screen. Each test sets one condition first, either a settings flag with no network or an
 * installed version older than the server's. Each then drains the starts it expects, so a leftover
 * intent would shift the later asserts.
 */
package com.pridelin.market;

import static com.pridelin.market.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pridelin.market.recommand.RecommadServer;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J1, J2: the splash, the recommend prefetch, the version check and the hand-over to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        server.MarketServer.ensureStarted();
    }

    private WelcomeActivity launch() {
        // setup runs create through resume, so the splash has begun its prefetch and version check
        // by the time this returns.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void splashPrefetchesChecksVersionAndHandsOverToHome() throws Exception {
        WelcomeActivity welcome = launch();
        assertEquals(RecommadServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The version check runs off the main thread; finishing marks the hand-over, which await
        // waits for while advancing the looper.
        await(() -> welcome.isFinishing());
        assertTrue(welcome.config != null && "1.0".equals(welcome.config.versionName));
        assertEquals(MarketActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keyShowSkipsThePrefetchAndNoNetworkGoesStraightOn() throws Exception {
        app.getSharedPreferences(MarketActivity.settingPrefsName, 0).edit().putBoolean(MarketActivity.showKeyName, true).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline for the splash.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity welcome = launch();
        assertNull(shadowOf(app).getNextStartedService());
        // The flag is already set right after setup, before any wait, since offline there is
        // nothing to check.
        assertTrue(welcome.resultHandled);
        await(() -> welcome.isFinishing());
        assertNull(welcome.config);
        assertEquals(MarketActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionAsksOnceADayAndOkStartsTheUpgrade() throws Exception {
        // Lowering the installed versionName to 0.9, below the server's 1.0 seen in the first
        // test, makes the check find a newer version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        WelcomeActivity welcome = launch();
        ShadowActivity shadow = shadowOf(welcome);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(UpdateDialog.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(100, asked.requestCode);
        // The default of true makes this assert that the extra was set, and set to false: the
        // update is optional.
        assertFalse(asked.intent.getBooleanExtra("forceupdate", true));
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, null);
        await(() -> welcome.isFinishing());
        Intent upgrade = shadowOf(app).getNextStartedService();
        // The RecommadServer start, queued at launch, may come ahead of the upgrade start and is
        // skipped.
        if (upgrade.getComponent().getClassName().equals(RecommadServer.class.getName()))
            upgrade = shadowOf(app).getNextStartedService();
        assertEquals("action_upgrade_market", upgrade.getAction());
        assertEquals("http://setup.appmarket.example/thirdapk/PrideLinMarket.apk", upgrade.getStringExtra("download_url"));
        assertEquals(UpdateDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());   // no home after OK

        WelcomeActivity again = launch();   // asked less than a day ago: straight on
        await(() -> again.isFinishing());
        // The queue was drained above, so this start belongs to the second launch, which asks
        // nothing.
        assertEquals(MarketActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
