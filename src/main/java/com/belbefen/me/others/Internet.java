package com.belbefen.me.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.belbefen.me.ws.Utils;

public class Internet {

    public static boolean isAvailable(Context context) {
        return Utils.isNetworkAvailable(context);
    }

    /**
     * Shows a dialog with an OK button. status picks the icon: true = information, false = error.
     * Returns null when there is no live Activity to show it on.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, boolean status) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", null)
                .show();
    }
}
