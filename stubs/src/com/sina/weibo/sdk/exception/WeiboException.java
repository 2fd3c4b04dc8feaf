/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), written for this app from its callers: a
 * failure of a Weibo call.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
