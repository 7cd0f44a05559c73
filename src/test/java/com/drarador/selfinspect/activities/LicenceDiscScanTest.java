/*
 * Tests the licence disc path on the vehicle details screen. It covers the scan button's camera
 * permission handling, the launch of ActivityCapture with its help label, and what the screen does
 * with the scanner's text. That ranges from filling the form and looking the vehicle up by VIN to
 * alerts for unreadable or unknown discs. Every test first picks a year so the make list has
 * loaded. Results are handed back with receiveResult, and only one test runs the real scanner on a
 * barcode frame.
 */
package com.drarador.selfinspect.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.drarador.selfinspect.R;
import com.drarador.selfinspect.backend.BackendStub;
import com.drarador.selfinspect.utils.SessionVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceDiscScanTest extends ScreenTest {

    /**
     * A year is picked first and the make list is waited for, so the form is in the state a user
     * would scan from.
     */
    private VehicleDetailsActivity openWithYear() {
        VehicleDetailsActivity activity = open();
        pick(activity, R.id.year_spinner_list_item, "2018", R.id.make_spinner_list_item);
        return activity;
    }

    private static Intent nextScannerStart(VehicleDetailsActivity activity) {
        // Each call consumes the next recorded start, and the assertion fails if that start is not
        // the scanner.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityCapture.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void scanButtonAsksForTheCameraAndStartsTheScannerOnceGranted() {
        VehicleDetailsActivity activity = openWithYear();
        activity.findViewById(R.id.button_scan_car_license).performClick();
        // With no rationale flag set, the first click asks for the camera directly, and denying it
        // leaves no scanner start.
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With the rationale flag set, the next click shows an explanation dialog instead of
        // asking at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.findViewById(R.id.button_scan_car_license).performClick();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only after the rationale's positive button closes the dialog does the permission request
        // show up for answerPermissionRequest.
        idleUntil(() -> !rationale.isShowing());
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        Intent scanner = nextScannerStart(activity);
        assertEquals(activity.getString(R.string.vehicle_scan_help_label), scanner.getStringExtra("helpLabel"));
    }

    /** Checks that the camera was asked for, and answers as the user would. */
    private static void answerPermissionRequest(VehicleDetailsActivity activity, int result) {
        String[] camera = {Manifest.permission.CAMERA};
        assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The permission request is recorded as a started activity with the platform's request
        // action, so the user's answer is fed back as its result carrying the names and result
        // codes.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", camera)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void scannedDiscFillsTheFormAndTheVinLookupPicksTheVehicle() throws Exception {
        // With the camera already granted, the scan click starts the scanner at once with no
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VehicleDetailsActivity activity = openWithYear();
        activity.findViewById(R.id.button_scan_car_license).performClick();
        Intent scanner = nextScannerStart(activity);

        // The scanner is built from the very intent the screen started, so the real help label
        // flows through.
        ActivityCapture capture = Robolectric.buildActivity(ActivityCapture.class, scanner).setup().get();
        ActivityCaptureTest.cameraOf(capture).invokePreviewCallback(barcodeFrame(ActivityCaptureTest.DISC));
        // The result code and intent go back to the screen exactly as the scanner set them.
        shadowOf(activity).receiveResult(scanner, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The VIN lookup loads the dependent lists one after another, so the wait is for the last
        // list and for every dialog to close.
        idleUntil(() -> spinner(activity, R.id.model_type_spinner_list_item).getAdapter() != null && noDialog(activity));

        assertEquals("CA123456", text(activity, R.id.reg_no_edit_text_list_item));
        assertEquals("AHTBB3QE000123456", text(activity, R.id.vin_no_edit_text_list_item));
        assertEquals("2ZR1234567", text(activity, R.id.engine_no_edit_text_list_item));
        assertEquals("2019-06-30", text(activity, R.id.valid_edit_text_list_item));
        assertEquals("TOYOTA", selected(activity, R.id.make_spinner_list_item));
        assertEquals("COROLLA", selected(activity, R.id.model_spinner_list_item));
        assertEquals("Corolla 1.6 Prestige", selected(activity, R.id.model_type_spinner_list_item));
        // The disc text holds no price, so this value shows that the lookup reached a model type.
        assertEquals("180000", text(activity, R.id.trading_price_edit_text_list_item));
    }

    @Test
    public void scanAfterAFailedMakeLoadFillsTheForm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VehicleDetailsActivity activity = openWithYear();
        // The make is picked so the model list has loaded before the backend goes down.
        pick(activity, R.id.make_spinner_list_item, "TOYOTA", R.id.model_spinner_list_item);
        // With the backend stopped, the make reload that follows a type change fails and shows the
        // load error.
        backend.stop();
        // waitId is 0 because that load never succeeds; alertMessage does the waiting.
        pick(activity, R.id.vehicle_type_spinner_list_item, "Bakkie", 0);
        assertEquals(activity.getString(R.string.load_make_error), alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A new stub has its own root, so SessionVariables.api is pointed at it again; stopBackend
        // later stops this one.
        backend = new BackendStub();
        SessionVariables.api = backend.root();

        activity.findViewById(R.id.button_scan_car_license).performClick();
        shadowOf(activity).receiveResult(nextScannerStart(activity), Activity.RESULT_OK,
                new Intent().putExtra("result_string", ActivityCaptureTest.DISC));
        // The scan has to fill the form even though the earlier make load failed.
        idleUntil(() -> noDialog(activity));
        assertEquals("AHTBB3QE000123456", text(activity, R.id.vin_no_edit_text_list_item));
    }

    @Test
    public void badScanAndUnknownVinShowAlerts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VehicleDetailsActivity activity = openWithYear();
        activity.findViewById(R.id.button_scan_car_license).performClick();
        Intent scanner = nextScannerStart(activity);

        // A truncated disc string is rejected with the invalid scan alert.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result_string", "%MVL1CC%0129%CA123456%"));
        assertEquals(activity.getString(R.string.invalid_scan), alertMessage());

        // Only the VIN is swapped, so the disc still parses but the lookup finds no vehicle and
        // shows the no-info alert.
        String unknownVin = ActivityCaptureTest.DISC.replace("AHTBB3QE000123456", "WVWZZZ1KZ00000000");
        // The same recorded scanner intent can be answered again, which lets one test check two
        // results.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result_string", unknownVin));
        assertEquals(activity.getString(R.string.load_no_info), alertMessage());
    }
}
