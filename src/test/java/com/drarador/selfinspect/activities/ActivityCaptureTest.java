/*
 * Runs the scanner screen under Robolectric. It builds the screen with a help label and reads the
 * private camera field to feed it preview frames. It then checks that a blank frame is ignored,
 * that a barcode frame finishes the screen with the decoded text, and that pausing releases the
 * camera.
 */
package com.drarador.selfinspect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.drarador.selfinspect.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ActivityCaptureTest {

    /**
     * LicenceDiscScanTest also uses this text as the scanned disc and checks the form fields it
     * fills.
     */
    static final String DISC = "%MVL1CC%0129%4025T0G3%1%4025051G37DD%CA123456%Sedan%TOYOTA%COROLLA%White%Corolla"
            + "%AHTBB3QE000123456%2ZR1234567%2019-06-30%";

    /** The camera that the scanner opened, where a test hands it preview frames. */
    static ShadowCamera cameraOf(ActivityCapture capture) throws ReflectiveOperationException {
        // Reflection is needed because the field is private, and the name must match
        // ActivityCapture's camera field.
        Field cameraField = ActivityCapture.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        // The field is non-null only between resume and pause, so this is called after setup and
        // before pause.
        return shadowOf((Camera) cameraField.get(capture));
    }

    @Test
    public void decodesTheDiscBarcodeFromThePreviewAndReturnsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCapture.class).putExtra("helpLabel", "Scan the disc");
        ActivityController<ActivityCapture> controller = Robolectric.buildActivity(ActivityCapture.class, intent).setup();
        ActivityCapture capture = controller.get();
        assertEquals("Scan the disc", ((TextView) capture.findViewById(R.id.help_label)).getText().toString());
        ShadowCamera camera = cameraOf(capture);

        // A frame with no barcode makes the reader throw, and the screen swallows that and stays
        // open; the buffer is sized like barcodeFrame's 640x480 NV21 frame.
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(capture.isFinishing());
        camera.invokePreviewCallback(ScreenTest.barcodeFrame(DISC));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(DISC, shadowOf(capture).getResultIntent().getStringExtra("result_string"));

        // Pausing runs onPause, which detaches and releases the camera.
        controller.pause();
        assertTrue(camera.isReleased());
    }
}
