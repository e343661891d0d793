// Plain stand-in for the WeChat sign-in (the WeChat open SDK, a sign-in service, is served by no registry): there is
// no WeChat here, so sendAuth signs the stand-in's one WeChat account in at once, with a new token.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class WXApi {

    /** The stand-in's WeChat account. */
    private static final String OPEN_ID = "oWX000000000000000000000001";

    public interface AuthListener {
        /** user: openid, access_token, nickname, sex (1 male, 2 female). */
        void onAuth(JSONObject user);
    }

    public WXApi(Context context, String appId) {
    }

    public void sendAuth(AuthListener listener) {
        try {
            listener.onAuth(new JSONObject().put("openid", OPEN_ID)
                    .put("access_token", UUID.randomUUID().toString().replace("-", ""))
                    .put("nickname", "微信用户").put("sex", 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
