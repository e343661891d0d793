package com.xinlang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token (uid, access_token and its expiry) in its own preferences file.
 */
public class AccessTokenKeeper {

    private static final String FILE_NAME = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    /**
     * The stored token; one that was never written is not valid.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Bundle values = new Bundle();
        values.putString("uid", sp.getString("uid", ""));
        values.putString("access_token", sp.getString("access_token", ""));
        values.putString("expires_in", String.valueOf((sp.getLong("expires_time", 0) - System.currentTimeMillis()) / 1000));
        return Oauth2AccessToken.parseAccessToken(values);
    }
}
