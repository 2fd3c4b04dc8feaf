/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written for this app from its callers:
 * a share message with its title and description. Nothing is sent, so the web page and the
 * thumbnail are not kept.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;

    public WXMediaMessage(WXWebpageObject mediaObject) {
    }

    public void setThumbImage(Bitmap bitmap) {
    }
}
