/*
 * Stand-in for the NIFCLOUD mobile backend (mbaas) SDK: only the members the app calls, written
 * from the app's callers. Files come from the local replacement server (stubs/java/replacementserver).
 */
package com.nifcloud.mbaas.core;

public interface FetchFileCallback {

    /** data is the file's bytes and e null, or data null and e the failure. */
    void done(byte[] data, NCMBException e);
}
