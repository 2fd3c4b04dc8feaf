/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), written for this app from its callers: the
 * app key, redirect address and scope of a Weibo sign-in. No sign-in happens, so they are not
 * kept.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
