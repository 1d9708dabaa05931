/*
 * Stand-in for the NIFCLOUD mobile backend (mbaas) SDK: only the members the app calls, written
 * from the app's callers. Files come from the local replacement server (stubs/java/replacementserver).
 */
package com.nifcloud.mbaas.core;

/** How a dialog push is shown; the app sets the display type before each dialog push. */
public class NCMBDialogPushConfiguration {

    int displayType = 0;

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
}
