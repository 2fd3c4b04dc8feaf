/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), written for this app from its callers: the
 * web page of a share. Nothing is sent, so the thumbnail is not kept.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;

    public void setThumbImage(Bitmap bitmap) {
    }
}
