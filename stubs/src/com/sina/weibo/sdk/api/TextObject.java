/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), written for this app from its callers: the
 * text of a share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
