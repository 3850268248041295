/*
 * Stand-in for the AppBrain ad SDK (not served by any registry here). An ad service is not
 * rebuilt: init does nothing, so no ads are shown.
 */
package com.appbrain;

import android.content.Context;

public final class AppBrain {
    private AppBrain() {
    }

    public static void init(Context context) {
    }
}
