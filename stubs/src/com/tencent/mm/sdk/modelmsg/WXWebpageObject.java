/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written for this app from its callers:
 * the web page a share message points to.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
