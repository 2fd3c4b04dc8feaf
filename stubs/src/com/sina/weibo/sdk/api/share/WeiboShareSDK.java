/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), written for this app from its callers. No
 * Weibo app is on this machine and no Weibo service is behind it: the link says the app is not
 * installed, sends nothing, and a share through the web sign-in fails at once
 * (WeiboAuthListener.onWeiboException). A share result comes back to the sharing activity as a
 * new Intent; handleWeiboResponse passes one carrying the int extra "errCode" (and the string
 * extra "errMsg") on to the handler.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, WeiboAuthListener authListener) {
                authListener.onWeiboException(new WeiboException("No Weibo service is reachable."));
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("errCode", 0);
                response.errMsg = intent.getStringExtra("errMsg");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
