/*
 * Logs only while the application's isDebug flag is set, either to standard output or at info
 * level as "tag = msg".
 */
package cn.nortedex.broker.util;

import android.util.Log;

import cn.nortedex.broker.BrokerApplication;

public class LogUtil {
    public static void log(String s){
        if(BrokerApplication.getInstance().isDebug)
            System.out.println(s);
    }
    public static void log(String tag, String msg) {
        if(BrokerApplication.getInstance().isDebug)
            Log.i(tag, tag+" = "+msg);
    }

}
