/*
 * Static helper that hides the title bar of an activity's window.
 */
package com.fenrotix.assettracker.windowmanager;

import android.app.Activity;
import android.view.Window;

public class WindowManager {

    /**
     * Call this before the activity's setContentView, or Android throws an exception.
     */
    public static void windowNoTitleFeature(Activity parent) {
        parent.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
