/*
 * Dismisses the shared static ProgressDialog when it exists and is showing, and otherwise does
 * nothing.
 */
package com.torrilia.flightboard.utils;

import android.app.ProgressDialog;

public class CommonMethods {

    private static ProgressDialog progressDialog;

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
