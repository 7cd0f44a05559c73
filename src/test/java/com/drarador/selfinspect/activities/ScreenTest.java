/*
 * Shared harness for the vehicle details screen tests. Before each test it starts a fresh backend
 * stub, resets the session and seeds two vehicle types. It also swaps in a Volley queue whose
 * responses are parked in a local queue instead of posted to the main thread. idleUntil then
 * alternates between running the main looper and releasing one parked response, so a test decides
 * when network answers reach the screen. The other helpers open the screen, read its views, pick
 * spinner items and wait for alerts.
 */
package com.drarador.selfinspect.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.drarador.selfinspect.backend.BackendStub;
import com.drarador.selfinspect.dataobjects.SimpleOption;
import com.drarador.selfinspect.models.HTTPModel;
import com.drarador.selfinspect.utils.SessionVariables;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs VehicleDetailsActivity against the backend replacement in stubs/, with the session that
 * the app's earlier screens hand in.
 */
public abstract class ScreenTest {
    protected BackendStub backend;
    /** Answers from the network, handed to the screen one at a time by idleUntil. */
    private final Queue<Runnable> answers = new ConcurrentLinkedQueue<>();
    private RequestQueue requestQueue;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStub();
        // The session is static, so it is cleared first to keep one test's values out of the next.
        SessionVariables.clear();
        SessionVariables.api = backend.root();
        SessionVariables.vehicleTypes.add(new SimpleOption("CAR", "Car"));
        SessionVariables.vehicleTypes.add(new SimpleOption("BAKKIE", "Bakkie"));
        // Volley hands each response to the delivery executor, here answers::add, so responses
        // wait in the queue instead of running. The queue has two network threads, and NoCache
        // makes every request reach the stub.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 2, new ExecutorDelivery(answers::add));
        // HTTPModel's queue is a private static field, so it is replaced by reflection; set(null)
        // works because it is static, and it must be set before a screen is opened.
        Field queueField = HTTPModel.class.getDeclaredField("mRequestQueue");
        queueField.setAccessible(true);
        queueField.set(null, requestQueue);
        requestQueue.start();
    }

    @After
    public void stopBackend() {
        // Stops the network threads before the stub is shut down.
        requestQueue.stop();
        backend.stop();
    }

    /**
     * Runs the main looper until done. As on a device, the screen is laid out and its listeners
     * are told of new selections (a frame each 16 ms) before the next answer from the network
     * comes in.
     */
    protected void idleUntil(BooleanSupplier done) {
        // A 10-second wall-clock limit, checked only when no answer is waiting, so a steady stream
        // of answers never times out.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // 100 ms of looper time is about six 16 ms frames, enough for layout and the selection
            // callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked before each answer is released, so answers left over once the condition
            // holds stay queued for the next wait.
            if (done.getAsBoolean()) {
                return;
            }
            Runnable answer = answers.poll();
            if (answer != null) {
                // Only one answer is released per round, and the looper then runs again before the
                // next.
                answer.run();
            } else if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            } else {
                try {
                    // Gives the network threads time to produce an answer.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** A 640x480 NV21 camera preview frame showing the PDF417 barcode of text. */
    protected static byte[] barcodeFrame(String text) throws WriterException {
        int width = 640, height = 480;
        // Requested at 600x200 and drawn 20 columns right and 140 rows down, so a symbol of that
        // size spans columns 20 to 619 and rows 140 to 339 of the 640x480 frame.
        BitMatrix code = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 600, 200);
        // NV21 holds width*height luma bytes plus half as many chroma bytes: 307200 + 153600 =
        // 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // Runs after the 128 fill, so the luma plane ends up white while the chroma bytes stay
        // 128.
        Arrays.fill(frame, 0, width * height, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // A dark module becomes a black luma byte at row * width + column.
                    frame[(y + 140) * width + x + 20] = 0;
                }
            }
        }
        return frame;
    }

    protected static VehicleDetailsActivity open() {
        // setup runs create through resume, so the screen is ready for input.
        return Robolectric.buildActivity(VehicleDetailsActivity.class).setup().get();
    }

    protected static Spinner spinner(VehicleDetailsActivity activity, int id) {
        return activity.findViewById(id);
    }

    protected static String text(VehicleDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String selected(VehicleDetailsActivity activity, int id) {
        // String.valueOf yields "null" when there is no adapter or selection, instead of throwing.
        return String.valueOf(spinner(activity, id).getSelectedItem());
    }

    /** True while no progress dialog or alert of the screen is up. */
    protected static boolean noDialog(VehicleDetailsActivity activity) {
        // The tag must match the one the screen gives its dialogs.
        return activity.getSupportFragmentManager().findFragmentByTag("VEHICLE_DIALOG") == null;
    }

    /** Waits for an alert of the screen and gives its message. */
    protected String alertMessage() {
        // A ProgressDialog is not this support AlertDialog type, so progress dialogs are skipped
        // and only a real alert ends the wait.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks the item with this description and waits until the list with waitId has loaded. */
    protected void pick(VehicleDetailsActivity activity, int id, String description, int waitId) {
        Spinner spinner = spinner(activity, id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched by toString, the text the row shows.
            if (spinner.getItemAtPosition(i).toString().equals(description)) {
                spinner.setSelection(i);
                // With waitId 0 the condition is true at once, so the looper runs one pass and
                // nothing is waited for.
                idleUntil(() -> waitId == 0 || (spinner(activity, waitId).getAdapter() != null && noDialog(activity)));
                return;
            }
        }
        // Fails the test when no item has that text.
        fail("no " + description);
    }
}
