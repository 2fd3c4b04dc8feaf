/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), written for this app from its callers.
 */
package com.sina.weibo.sdk.constant;

public class WBConstants {

    /** Outcome codes of a share (BaseResponse.errCode). */
    public static class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
