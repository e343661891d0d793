// Plain stand-in for the QQ sign-in (Tencent's open SDK, a sign-in service, is served by no registry): there is no QQ
// here, so login signs the stand-in's one QQ account in at once, with a new token, and no result comes back through
// onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    /** The stand-in's QQ account. */
    private static final String OPEN_ID = "QQ00000000000000000000000000000001";

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("openid", OPEN_ID)
                    .put("access_token", UUID.randomUUID().toString().replace("-", ""))
                    .put("expires_in", 7776000).put("nickname", "QQ用户").put("gender", "女"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands a login result that came back through onActivityResult to listener: false, there is none here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
