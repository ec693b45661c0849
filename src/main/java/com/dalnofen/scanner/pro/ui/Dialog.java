/*
 * DialogFragment whose dialog is an indeterminate ProgressDialog showing the constructor's
 * message. BaseActivity.hideProgress only finds and dismisses it when it was added under the tag
 * Dialog.class.toString().
 */
package com.dalnofen.scanner.pro.ui;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Progress dialog: a spinner beside the message it was built with.
 */
public class Dialog extends DialogFragment {
    private String message;

    public Dialog(String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        return dialog;
    }
}
