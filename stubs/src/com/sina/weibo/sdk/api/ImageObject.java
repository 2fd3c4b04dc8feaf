/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), written for this app from its callers: the
 * image of a share. Nothing is sent, so the image is not kept.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public void setImageObject(Bitmap bitmap) {
    }
}
