/*
 * Stores and reads boolean flags in the application's SharedPreferences.
 */
package cn.nortedex.broker.util;

import android.content.SharedPreferences;

import cn.nortedex.common.PFApplication;

/**
 * describe:
 * 简单的存储一些数据，使用sharedpreferences
 * 含有一个二进制值的存储
 *
 * 其实这个类仅仅是为了我们存储方便
 */
public class ShareUtils {
    /**
     * Created lazily on the first save and reused by every later saveBoo call.
     */
    public static SharedPreferences.Editor editor;
    public static void saveBoo(String key, boolean value) {
        if (editor == null) editor = PFApplication.getInstance().getSharepReferences().edit();
        editor.putBoolean(key,value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static boolean getValue(String key) {
        SharedPreferences sharedPreferences = PFApplication.getInstance().getSharepReferences();
        // A key that was never saved reads as false.
        return sharedPreferences.getBoolean(key,false);
    }


}
