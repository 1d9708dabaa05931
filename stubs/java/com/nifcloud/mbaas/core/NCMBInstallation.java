/*
 * Stand-in for the NIFCLOUD mobile backend (mbaas) SDK: only the members the app calls, written
 * from the app's callers. Files come from the local replacement server (stubs/java/replacementserver).
 */
package com.nifcloud.mbaas.core;

import java.util.HashMap;
import java.util.Map;

/**
 * This device's registration for pushes. The push service is not rebuilt: values are kept in
 * memory only and a save always succeeds.
 */
public class NCMBInstallation {

    private static NCMBInstallation current = null;

    private final Map<String, Object> values = new HashMap<>();

    public static synchronized NCMBInstallation getCurrentInstallation() {
        if (current == null) {
            current = new NCMBInstallation();
        }
        return current;
    }

    public void put(String key, Object value) throws NCMBException {
        if (key == null) {
            throw new NCMBException("key is null");
        }
        values.put(key, value);
    }

    public void saveInBackground(final DoneCallback callback) {
        NCMB.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }
}
