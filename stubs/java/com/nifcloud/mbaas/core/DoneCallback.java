/*
 * Stand-in for the NIFCLOUD mobile backend (mbaas) SDK: only the members the app calls, written
 * from the app's callers. Files come from the local replacement server (stubs/java/replacementserver).
 */
package com.nifcloud.mbaas.core;

public interface DoneCallback {

    void done(NCMBException e);
}
