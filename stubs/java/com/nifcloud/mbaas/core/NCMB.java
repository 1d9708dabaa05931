/*
 * Stand-in for the NIFCLOUD mobile backend (mbaas) SDK: only the members the app calls, written
 * from the app's callers. Files come from the local replacement server (stubs/java/replacementserver).
 */
package com.nifcloud.mbaas.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NCMB {

    static Context applicationContext = null;

    /** Keeps the application context; the keys are not used (there is no cloud account). */
    public static void initialize(Context context, String applicationKey, String clientKey) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Runs r on the main thread, where the app expects its callbacks. */
    static void runOnMainThread(Runnable r) {
        Looper looper = applicationContext != null ? applicationContext.getMainLooper() : Looper.getMainLooper();
        new Handler(looper).post(r);
    }
}
