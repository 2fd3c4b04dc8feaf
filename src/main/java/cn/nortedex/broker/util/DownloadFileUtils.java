/*
 * A lazily created singleton holds the application context. Its one method copies an HTTP response
 * body into a fixed file under the application's storage path, in 8 KB chunks.
 */
package cn.nortedex.broker.util;

import android.content.Context;

import cn.nortedex.common.PFApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到 SDCARD_PATH + "apk/nortedex.apk"。下载是阻塞的，要在子线程里调用
 */
public class DownloadFileUtils {
    private static DownloadFileUtils instance;
    private Context mContext;

    private DownloadFileUtils(Context context) {
        // Holding the application context keeps the singleton from retaining an activity.
        mContext = context.getApplicationContext();
    }

    public static DownloadFileUtils getInstance(Context context) {
        // The first caller's context is kept, and later contexts are ignored.
        if (instance == null) {
            instance = new DownloadFileUtils(context);
        }
        return instance;
    }

    /**
     * 下载成功返回true
     */
    public boolean OpenDownloadFile(String url) {
        // The cast runs before the try, so the application must be a PFApplication or this throws
        // ClassCastException to the caller.
        File apkFile = new File(((PFApplication) mContext).SDCARD_PATH + "apk/nortedex.apk");
        apkFile.getParentFile().mkdirs();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, redirects included, returns false before the file is
            // opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return false;
            }
            InputStream in = conn.getInputStream();
            // FileOutputStream replaces any earlier download in the same file.
            OutputStream out = new FileOutputStream(apkFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            conn.disconnect();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
