/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), written for this app from its callers.
 * No speech service is behind it: createUtility only hands back an instance.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
