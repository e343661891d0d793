// Plain stand-in for the Weibo SDK's sign-in callback (the Weibo SDK, a sign-in service, is served by no registry).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** values: uid, access_token, expires_in (seconds). */
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
