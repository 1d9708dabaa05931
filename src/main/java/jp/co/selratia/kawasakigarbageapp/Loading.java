/*
 * Shows and hides one blocking progress dialog from anywhere in the app, through static methods
 * and a single static reference. One of two show methods opens the dialog, and showend later
 * closes it. Each show call replaces the stored reference, so showend and showing only see the
 * newest dialog.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;

public class Loading extends DialogFragment {

    /**
     * Shared by every caller; it is null when no dialog is tracked.
     */
    private static ProgressDialog NowLoading;

    /**
     * Does nothing if no dialog is stored or it is already hidden; otherwise it closes it and
     * clears the reference.
     */
    public static void showend() {
        if (NowLoading != null && NowLoading.isShowing()) {
            NowLoading.dismiss();
            NowLoading = null;
        }
    }

    public static void showCommunication(Context context)
    {
        NowLoading = new ProgressDialog(context);
        NowLoading.setMessage("通信中");
        // The user cannot close the dialog, so every show call needs a later showend.
        NowLoading.setCancelable(false);
        NowLoading.show();
    }
    public static void showWebview(Context context)
    {
        NowLoading = new ProgressDialog(context);
        NowLoading.setMessage(context.getString(R.string.progres_separate_mes));
        NowLoading.setCancelable(false);
        NowLoading.show();
    }

    /**
     * False both when no dialog was ever shown and after showend has cleared it.
     */
    public static boolean showing() {
        if (NowLoading == null) return false;
        return NowLoading.isShowing();
    }
}
