/*
 * Holds shared UI helpers: one static progress dialog that requests show and listeners hide,
 * toasts and alerts that fall back to a toast when no live Activity is at hand, a connectivity
 * check, and two formatters for server timestamps. Both formatters go through one strict parser,
 * so a string that fails it is shown unchanged rather than throwing. showProgressDialog hides any
 * previous dialog first, which keeps at most one on screen and makes extra hide calls harmless.
 */
package com.belbefen.me.ws;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The one progress dialog on screen; requests show it, listeners hide it. */
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {
        hideProgressDialog();
        // A dialog needs a live Activity window.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            // Leaves progressDialog null, so the matching hide does nothing.
            return;
        }
        // show() can throw, for example when the window token is gone; the catch resets the field
        // so hide does not touch a half-made dialog.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (RuntimeException e) {
            e.printStackTrace();
            progressDialog = null;
        }
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so the next show starts fresh.
            progressDialog = null;
        }
    }

    public static void showToast(String message, Context context) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False for a null context, no ConnectivityManager, or no active network.
        return info != null && info.isConnected();
    }

    public static void showAlert(String message, Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            showToast(message, context);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * "2021-03-05 14:30:00" -> "05 Mar 2021 02:30 PM"; anything that does not parse is returned
     * unchanged.
     */
    public static String ConvertTime(String time) {
        Date date = parse(time);
        if (date == null) {
            return time;
        }
        // A new SimpleDateFormat per call, since that class is not thread-safe and these helpers
        // are static.
        return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(date);
    }

    /**
     * Writes "Today", "Yesterday" or "N days ago" for a server time into target; the raw string
     * when it does not parse.
     */
    public static void getDatesDifferenceInDays(String postTime, TextView target) {
        Date date = parse(postTime);
        if (date == null) {
            target.setText(postTime);
            return;
        }
        // Rounding covers the daylight-saving hour between two midnights.
        long days = Math.round((startOfDay(new Date()) - startOfDay(date)) / (24.0 * 60 * 60 * 1000));
        // Counts calendar days, not 24-hour spans: a post at 23:00 on the 5th viewed at 10:00 on
        // the 7th gives 2, "2 days ago"; a time later today or in the future gives 0 or less and
        // reads "Today".
        if (days <= 0) {
            target.setText("Today");
        } else if (days == 1) {
            target.setText("Yesterday");
        } else {
            target.setText(days + " days ago");
        }
    }

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
        // Strict: "2021-02-30 10:00:00" fails instead of rolling over into March, so ConvertTime
        // returns it as given.
        format.setLenient(false);
        try {
            return format.parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Uses the default time zone, as parse does, so both dates are cut to the same local midnight.
     */
    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
