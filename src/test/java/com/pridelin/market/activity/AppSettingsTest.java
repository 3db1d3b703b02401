/*
 * Checks the settings screen: its toggle rows save preferences that AppHelper then reads, its
 * clear-search and delete-package rows empty the history and the downloaded apks, and its other
 * rows open their targets. Each test builds a new AppSettings through start. What one instance
 * writes is read back through AppHelper, SearchHistoryStore or a second instance, showing the
 * settings outlast the screen.
 */
package com.pridelin.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.util.SearchHistoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Builds and sets up a new instance, which reads the saved settings as it starts.
     */
    private static AppSettings start() {
        return Robolectric.buildActivity(AppSettings.class).setup().get();
    }

    @Test
    public void togglesSaveTheSettingsTheReadersSee() {
        AppSettings s = start();
        // One click on each row flips its setting, so the readers afterwards show notify off,
        // wifi-only on, install after download off and delete package on.
        for (int row : new int[] {R.id.btn_update_notify, R.id.btn_wifi, R.id.btn_install_after_downloaded, R.id.btn_delete_package}) {
            s.findViewById(row).performClick();
        }
        assertFalse(AppHelper.isNotifyEnabled(s));
        assertTrue(AppHelper.isWifiOnly(s));
        assertFalse(AppHelper.isInstallEnabled(s));
        assertTrue(AppHelper.isDeleteEnabled(s));
        ((CheckBox) s.findViewById(R.id.checkbox_wifi)).setChecked(false);
        assertFalse(AppHelper.isWifiOnly(s));
        // A second instance shows the saved values rather than the defaults.
        AppSettings again = start();
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_update_notify)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_delete_package)).isChecked());
    }

    @Test
    public void clearSearchEmptiesTheHistory() {
        // One history entry is enough for the clear button to be enabled; after clearing it turns
        // disabled.
        new SearchHistoryStore(RuntimeEnvironment.getApplication()).addHistory("QQ", 1L);
        AppSettings s = start();
        assertTrue(s.findViewById(R.id.btn_clear_search).isEnabled());
        s.findViewById(R.id.btn_clear_search).performClick();
        assertEquals(0, new SearchHistoryStore(s).getHistoryCount());
        assertEquals("清除搜索记录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(s.findViewById(R.id.btn_clear_search).isEnabled());
    }

    @Test
    public void deleteRemovesTheDownloadedApks() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One apk sits in appDirPath and another in a subdirectory, so the delete has to reach
        // nested files.
        File dir = new File(AppHelper.appDirPath, "sub");
        dir.mkdirs();
        File apk = new File(AppHelper.appDirPath, "a.apk"), nested = new File(dir, "b.apk");
        assertTrue(apk.createNewFile() && nested.createNewFile());
        AppSettings s = start();
        assertTrue(s.findViewById(R.id.btn_delete_downloaded_package).isEnabled());
        s.findViewById(R.id.btn_delete_downloaded_package).performClick();
        // The deletion completes after the click returns, so this polls up to 100 times at 20 ms,
        // about two seconds, before asserting.
        for (int i = 0; i < 100 && (apk.exists() || nested.exists()); i++) Thread.sleep(20);
        assertFalse(apk.exists() || nested.exists());
        assertEquals("删除已下载安装包成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOpenTheirTargetsAndTapsWithin800msAreDropped() throws Exception {
        AppSettings s = start();
        s.findViewById(R.id.btn_evaluate).performClick();
        Intent market = shadowOf(s).getNextStartedActivity();
        assertEquals("market://details?id=com.pridelin.market", market.getDataString());
        s.findViewById(R.id.btn_share_app).performClick();
        // This share tap comes within 800 ms of the evaluate tap, so it starts nothing.
        assertNull(shadowOf(s).getNextStartedActivity());
        // Sleeping 800 ms lets the next tap through.
        Thread.sleep(800);
        s.findViewById(R.id.btn_share_app).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent.
        Intent share = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Thread.sleep(800);
        s.findViewById(R.id.btn_send_mail).performClick();
        assertEquals(SuggestActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // Version is tapped right after send mail without a pause and still opens AppAbout.
        s.findViewById(R.id.btn_version).performClick();
        assertEquals(AppAbout.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}
