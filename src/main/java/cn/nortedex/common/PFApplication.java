/*
 * Application base class shared by the broker code. Other classes reach it through getInstance or
 * by casting their application context, and read from it the storage path, page sizes, version
 * strings, manifest meta-data and default preferences. getChosenCityCode and onInvalid are hooks
 * that return null or do nothing here.
 */
package cn.nortedex.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * 类描述：应用程序基类，提供版本、渠道、请求头与本地存储等公共信息
 */
public class PFApplication extends Application {
    /**
     * getInstance casts this without a check and returns null until it holds the running
     * application.
     */
    protected static Context mContext;
    protected String channelName;

    /**
     * Ends with a slash so callers can append relative paths such as "apk/nortedex.apk".
     */
    public String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/nortedex/";
    public int DEFAULT_PAGE_SIZE = 20;
    public int pageSize = 20;

    public static PFApplication getInstance() {
        return (PFApplication) mContext;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * 读取 AndroidManifest 中 application 下的 meta-data，读不到时返回 null
     */
    public String getAppMetaData(Context context, String key) {
        try {
            // Without GET_META_DATA the metaData bundle is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // Values go through toString, so a numeric meta-data value comes back as its text.
                return metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getUserAgentString() {
        // Produces, for example, "Android/<release> (<model>) broker/1.4.4"; an unreadable version
        // leaves nothing after "broker/".
        return "Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ") broker/" + getLocalVersionName();
    }

    /**
     * 版本名去掉小数点，如 1.4.4 变成 144
     */
    public String getVersionNameWithoutPoints() {
        return getLocalVersionName().replace(".", "");
    }

    /**
     * 当前选择的城市编码，未选择时为 null
     */
    public String getChosenCityCode() {
        return null;
    }

    /**
     * 登录失效时调用，由子类处理
     */
    public void onInvalid() {
    }

    public int getLocalVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package gives version code 0.
        return 0;
    }

    public String getLocalVersionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A null versionName or a failed lookup gives "", so getUserAgentString and
            // getVersionNameWithoutPoints never receive null.
            if (name != null)
                return name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public SharedPreferences getSharepReferences() {
        // Returns the app's default preferences file, not a named one.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
