package com.utils.tools;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.WXApi;

import org.json.JSONObject;

/**
 * WeChat login for ActLogin: signs in with WeChat, then with the app's server (mediaType wx), as the Weibo login does.
 */
public class LoginActionWeiXin implements WXApi.AuthListener {

    private final Activity mActivity;
    private final WXApi mApi;

    public LoginActionWeiXin(Activity activity) {
        mActivity = activity;
        mApi = new WXApi(activity.getApplicationContext(), "YOUR_WEIXIN_APP_ID");
    }

    public void oauthStepOne() {
        mApi.sendAuth(this);
    }

    @Override
    public void onAuth(JSONObject user) {
        LoginActionQQ.loginSys(mActivity, "wx", user.optString("openid"), user.optString("nickname"),
                user.optInt("sex") == 1 ? "beast" : "tender", user.optString("access_token"));
    }
}
