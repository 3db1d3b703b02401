/*
 * Opens UpdateDialog as a forced update and checks the title it shows for that case, then checks
 * that pressing OK finishes it with RESULT_OK.
 */
package com.pridelin.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    @Test
    public void forcedUpdateAsksAndOkAccepts() {
        Intent intent = new Intent().putExtra("type", 1).putExtra("forceupdate", true);
        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, intent).setup().get();
        assertEquals("程序必须更新到最新版本才能继续使用!", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(dialog.isFinishing());
        // Finishing delivers the result to no caller here, so the code is read from the dialog's
        // shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }
}
