/*
 * Static helpers for activities: pinning and releasing the screen orientation, and putting an
 * error marker on a spinner.
 */
package com.drarador.selfinspect.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

public class Utils {

    /**
     * Keeps the activity in the orientation it has now until unlockOrientation is called.
     */
    public static void lockCurrentOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unlockOrientation(Activity activity) {
        // UNSPECIFIED gives the choice of orientation back to the system, undoing
        // lockCurrentOrientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Shows the error on the spinner's selected view; a spinner with no selected view shows none.
     */
    public static void setErrorForSpinner(Spinner spinner, String error) {
        View selectedView = spinner.getSelectedView();
        // The instanceof test is false for null and for rows that are not text views, so both
        // cases are skipped without error.
        if (selectedView instanceof TextView) {
            ((TextView) selectedView).setError(error);
        }
    }
}
