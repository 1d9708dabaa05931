/*
 * Stand-in for the NIFCLOUD mobile backend (mbaas) SDK: only the members the app calls, written
 * from the app's callers. Files come from the local replacement server (stubs/java/replacementserver).
 */
package com.nifcloud.mbaas.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

public class NCMBPush {

    /**
     * Shows a pushed message ("title" and "message" of the bundle): a dialog over an Activity,
     * else (a service) a Toast.
     */
    public static void dialogPushHandler(final Context context, Bundle bundle,
                                         NCMBDialogPushConfiguration configuration) {
        final String title = bundle.getString("title");
        final String message = bundle.getString("message", "");
        NCMB.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    Toast.makeText(context, title == null ? message : title + "\n" + message,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
