// Plain stand-in for the Weibo SDK's sign-in (the Weibo SDK, a sign-in service, is served by no registry): there is
// no Weibo client here, so authorize signs the stand-in's one Weibo account in at once, with a new token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    /** The stand-in's Weibo account. */
    private static final String UID = "1000000001";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", UID);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "86400");
        listener.onComplete(values);
    }

    /** A client's answer to an SSO request: the stand-in has already answered in authorize. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
