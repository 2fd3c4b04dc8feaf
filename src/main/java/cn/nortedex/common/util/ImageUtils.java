/*
 * Loads an image file downscaled by a power-of-two sample size, and encodes a bitmap as JPEG at
 * quality 80 in single-line Base64.
 */
package cn.nortedex.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 类描述：图片压缩与Base64编码
 */
public class ImageUtils {

    /**
     * 按采样率缩小读取图片，长边不超过 1280 像素
     */
    public static Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only reads the dimensions into outWidth and outHeight; it allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // The sample size doubles until the long side fits. For example, 4000 px becomes 2000 at 2
        // and 1000 at 4, so sampleSize ends at 4.
        while (longSide / sampleSize > 1280) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * JPEG 压缩后转成 Base64 字符串，图片为空时返回空串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP leaves line breaks out of the encoded string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
