/*
 * Checks that ImageLoader puts the given drawable resource into an ImageView once its work
 * completes.
 */
package com.drarador.selfinspect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.drarador.selfinspect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void loadsTheDrawableIntoTheView() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        new ImageLoader(context, view, R.drawable.mileage1).execute();
        // Polls for up to 10 seconds. Idling the main looper on each turn runs anything the loader
        // posted there, and the deadline turns a hang into a failure.
        long deadline = System.currentTimeMillis() + 10000;
        while (view.getDrawable() == null) {
            if (System.currentTimeMillis() > deadline) {
                fail("not loaded");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The shadow's resource id shows that this exact drawable was loaded, not just some image.
        assertEquals(R.drawable.mileage1, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
