// Plain stand-in for the QQ sign-in's callback (Tencent's open SDK, a sign-in service, is served by no registry).
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

    /** response: openid, access_token, expires_in, nickname, gender. */
    void onComplete(JSONObject response);
}
