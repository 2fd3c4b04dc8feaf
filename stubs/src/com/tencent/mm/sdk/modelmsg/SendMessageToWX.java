/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written for this app from its callers:
 * the request to share a message to a chat or to Moments.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        /** Share to a chat. */
        public static final int WXSceneSession = 0;
        /** Share to Moments. */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
