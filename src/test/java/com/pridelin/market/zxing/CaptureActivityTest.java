/*
 * Follows the QR button of the search screen into CaptureActivity, then feeds the activity's
 * camera NV21 preview frames built by frame. A frame with no code must start nothing; a frame
 * holding a QR code must start an ACTION_VIEW intent for the encoded text and finish the scanner.
 * next pops the oldest activity intent the application recorded, and each step builds the next
 * activity from that intent.
 */
package com.pridelin.market.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pridelin.market.R;
import com.pridelin.market.activity.AppSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The QR-code button of the search screen: the scanner decodes camera frames and opens the text. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    @Test
    public void aQrCodeFrameOpensItsText() throws Exception {
        // start records an intent for AppSearch, which next() then hands to buildActivity.
        AppSearch.start(Robolectric.buildActivity(Activity.class).setup().get());
        AppSearch search = Robolectric.buildActivity(AppSearch.class, next()).setup().get();
        search.findViewById(R.id.btn_qrcode).performClick();
        // The button finishes the search screen as it opens the scanner.
        assertTrue(search.isFinishing());
        Intent started = next();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // The activity's private camera, read by reflection, gives the preview size the frames
        // must match.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame without a code opens nothing.
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        assertNull(next());
        assertFalse(capture.isFinishing());
        String text = "http://setup.appmarket.example/thirdapk/voicesearch.apk";
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(text, view.getDataString());
        assertTrue(capture.isFinishing());
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** An NV21 preview frame: a white picture (the luminance plane) with the QR code of text in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 holds width*height luminance bytes, then half as many chroma bytes; 640 by 480, for
        // example, gives 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // Only the luminance plane is set to white; the chroma bytes stay 0.
        Arrays.fill(frame, 0, width * height, (byte) 0xff);
        if (text != null) {
            // A square code, half the frame height wide, with the quiet margin QRCodeWriter adds.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
            // Centres the code; on a 640 by 480 frame a 240 wide code starts at left 200 and top
            // 120.
            int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Each dark module becomes luminance 0; get takes x before y.
                        frame[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }
}
