// Plain stand-in for the Weibo SDK's app registration (the Weibo SDK, a sign-in service, is served by no registry).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
