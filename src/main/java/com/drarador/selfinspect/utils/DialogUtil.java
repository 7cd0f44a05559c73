/*
 * Wraps AlertDialog.Builder to give a one-button message dialog that reports the press through
 * OnDialogCompleteListener. The dialog is only created, so the caller must still call show.
 */
package com.drarador.selfinspect.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtil {

    public interface OnDialogCompleteListener {
        void onDialogComplete();
    }

    /**
     * Builds, but does not show, a message dialog whose one button calls the listener.
     */
    public static AlertDialog showAlertDialog(Context context, String message, String buttonText,
                                              final OnDialogCompleteListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is called with no null check, so a caller must pass one.
                        listener.onDialogComplete();
                    }
                })
                .create();
    }
}
