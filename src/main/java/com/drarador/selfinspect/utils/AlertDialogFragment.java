/*
 * Builds one of two dialogs from the fragment's argument bundle. The factories store a title, a
 * message and a progress flag there, and onCreateDialog reads them back each time the dialog is
 * built. Because the values live in the arguments and not in fields, the same dialog can be
 * rebuilt when the system recreates the fragment.
 */
package com.drarador.selfinspect.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * An alert with an OK button, or an indeterminate progress dialog that the caller dismisses.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_PROGRESS = "progress";

    public static AlertDialogFragment newAlertInstance(String title, String message) {
        return newInstance(title, message, false);
    }

    public static AlertDialogFragment newProgressInstance(String message) {
        // The title is null here because the progress branch never reads it.
        return newInstance(null, message, true);
    }

    private static AlertDialogFragment newInstance(String title, String message, boolean progress) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_PROGRESS, progress);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args.getBoolean(ARG_PROGRESS)) {
            // Back presses and outside touches do not close it; only the caller's dismiss does.
            setCancelable(false);
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setMessage(args.getString(ARG_MESSAGE));
            return dialog;
        }
        // The OK button has a null listener, so pressing it just closes the alert.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
