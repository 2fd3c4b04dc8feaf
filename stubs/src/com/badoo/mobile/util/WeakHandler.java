/*
 * Replacement for the badoo android-weak-handler library (com.badoo.mobile.util), written for
 * this app from its callers: posts runnables to the looper of the thread that created it.
 */
package com.badoo.mobile.util;

import android.os.Handler;

public class WeakHandler {
    private final Handler handler = new Handler();

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }
}
