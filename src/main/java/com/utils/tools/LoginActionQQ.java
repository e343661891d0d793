package com.utils.tools;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.quarino.javabean.UserLoginByPhone;
import com.quarino.main.MainActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.utils.app.BaseApp;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * QQ login for ActLogin: signs in with QQ, then with the app's server (mediaType qq), as the Weibo login does.
 */
public class LoginActionQQ implements IUiListener {

    private final Activity mActivity;
    private final Tencent mTencent;

    public LoginActionQQ(Activity activity) {
        mActivity = activity;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
    }

    public void oauthStepOne() {
        mTencent.login(mActivity, "all", this);
    }

    /**
     * The QQ login's result (request code 11101) handed on from ActLogin.onActivityResult.
     */
    public void handleLoginData(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(JSONObject response) {
        loginSys(mActivity, "qq", response.optString("openid"), response.optString("nickname"),
                "男".equals(response.optString("gender")) ? "beast" : "tender", response.optString("access_token"));
    }

    /**
     * Signs the third-party identity in with the app's server (its user is made the first time), stores the
     * session and the access token (the chat password) and opens Main.
     */
    static void loginSys(final Activity activity, String mediaType, String uid, String name, String gender, String accessToken) {
        SharePreferenceMy.setAccessToken(BaseApp.getContext(), accessToken);
        Map<String, String> param = new HashMap<String, String>();
        param.put(mediaType + "Uid", uid);
        param.put("name", name);
        param.put("mediaType", mediaType);
        param.put("gender", gender);
        param.put("appOs", "Android " + android.os.Build.VERSION.RELEASE);
        param.put("password", accessToken);
        new HttpUtil(AppURL.login, param, activity, false) {
            @Override
            protected void onUIThread(String result) {
                Toasts.showShort("登录成功");
                BaseApp.isPhonenumberLogin = false;
                UserLoginByPhone.BodyBean body = new Gson().fromJson(result, UserLoginByPhone.class).getBody();
                SharePreferenceMy.setUserId(activity, body.getUserId());
                SharePreferenceMy.setUserName(activity, body.getName());
                SharePreferenceMy.setAvatarUrl(activity, body.getAvatar());
                SharePreferenceMy.setUserLoginId(activity, body.getUserLoginId());
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
            }

            @Override
            protected void onFailure() {
            }
        };
    }
}
