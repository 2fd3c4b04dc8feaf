/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), written for this app from its callers. No
 * push service is behind it: the calls do nothing, setAlias reports success, and a push reaches
 * the app as the broadcast the SDK sends to the app's receiver (PushReceiver), an Intent with one
 * of the ACTION_* actions below and the EXTRA_* extras, which a run or test sends itself.
 * The strings are the SDK's broadcast action and extra names.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    /** Broadcast of a custom message (shown by the app itself). */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Broadcast of a notification that has been shown. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** Broadcast of a notification the user has opened. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** Broadcast of a rich push callback. */
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    /** Broadcast of a change of the connection to the push service. */
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    /** Notification text. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** Custom message text. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** The extra fields of the push, as JSON text. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** Notification id (an int). */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    /** Whether the push service is connected (a boolean). */
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String REGISTRATION_ID = "stand-in-registration-id";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    /** Reports success to the callback later, on the main thread. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }

    public static String getRegistrationID(Context context) {
        return REGISTRATION_ID;
    }
}
