/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), written for this app from its callers.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Told the outcome of a share. */
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
