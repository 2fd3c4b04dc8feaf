/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), written for this app from its callers: a Weibo
 * sign-in token, read from the "access_token" value of a sign-in result bundle.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String token;

    public String getToken() {
        return token;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.token = bundle.getString("access_token", "");
        return accessToken;
    }
}
