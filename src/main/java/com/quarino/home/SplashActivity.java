/*
 * Launch screen that decides where the user goes at startup. Without a network connection it opens
 * ActPreLogin at once; otherwise it asks for storage, phone-state and coarse-location permission
 * and runs login whether these are granted or denied. login tries a server login when a phone
 * number and password are stored, opens MainActivity directly when only a user id is stored, and
 * otherwise falls back to ActPreLogin. A successful server login stores the returned user id,
 * avatar, name and login id before MainActivity opens.
 */
package com.quarino.home;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.google.gson.Gson;
import com.quarino.R;
import com.quarino.javabean.UserLoginByPhone;
import com.quarino.login.ActPreLogin;
import com.quarino.main.MainActivity;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.utils.app.ActivityFrame;
import com.utils.app.BaseApp;
import com.utils.net.AppURL;
import com.utils.net.FriendlyReminderUtil;
import com.utils.net.HttpUtil;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends ActivityFrame {

    /**
     * Must equal case 1 in SplashActivity$$PermissionProxy, which routes results to the two
     * annotated methods below.
     */
    private static final int REQUEST_CODE_SDCARD_PHONE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.act_lunch);
        boolean connectInternet = NetworkUtils.isConnectInternet(BaseApp.getContext());
        if (!connectInternet) {
            Toasts.showShort("网络错误,请检查网络后重试！");
            // Starting offline sends the user to pre-login; the stored session stays for the next
            // start.
            openActivity(ActPreLogin.class);
            finish();
        } else {
            // login runs once the three permissions are answered; on denial a toast is shown
            // first.
            MPermissions.requestPermissions(this, REQUEST_CODE_SDCARD_PHONE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    private void login() {
        String user = SharePreferenceMy.getUserId(BaseApp.getContext());
        // A phone-number login needs both values; if either is empty, the stored user id alone
        // decides the next screen.
        if (!TextUtils.isEmpty(SharePreferenceMy.getPhoneNumber(BaseApp.getContext())) && !TextUtils.isEmpty(SharePreferenceMy.getPSD(BaseApp.getContext()))) {//手机号登陆
            Map<String, String> map = new HashMap<String, String>();
            map.put("phoneNumber", SharePreferenceMy.getPhoneNumber(BaseApp.getContext()));
            map.put("password", SharePreferenceMy.getPSD(BaseApp.getContext()));
            map.put("mediaType", "my");
            map.put("appOs", "Android " + android.os.Build.VERSION.RELEASE);
            loginSys(map);
        } else if (!TextUtils.isEmpty(user)) {
            // This flag makes FragHome log in to EMClient with the access token instead of the
            // password.
            BaseApp.isPhonenumberLogin =false;
            openActivity(MainActivity.class);
            finish();
        } else {
            openActivity(ActPreLogin.class);
            finish();
        }
    }

    /**
     * 手机号登陆
     */
    private void loginSys(Map map) {
        new HttpUtil(AppURL.login, map, this, false, false) {

            @Override
            protected void onUIThread(String result) {
                Gson gson = new Gson();
                final UserLoginByPhone userLoginByPhone = gson.fromJson(result, UserLoginByPhone.class);
                // The status is passed to FriendlyReminderUtil, whose mistakeReminder override
                // shows the server message and opens ActPreLogin without finishing this activity.
                new FriendlyReminderUtil() {
                    @Override
                    public void mistakeReminder() {
                        Toasts.showLong(userLoginByPhone.getMessage());
                        openActivity(ActPreLogin.class);
                    }
                }.execute(BaseApp.getContext(), userLoginByPhone.getStatus(), false);
                // isSuccess is a static flag, read right after execute returns.
                if (FriendlyReminderUtil.isSuccess) {
                    Toasts.showShort("登录成功");
                    BaseApp.isPhonenumberLogin = true;
                    // FragHome reads these stored values later, for example getUserId for the
                    // EMClient login.
                    SharePreferenceMy.setUserId(BaseApp.getContext(), userLoginByPhone.getBody().getUserId());
                    SharePreferenceMy.setAvatarUrl(BaseApp.getContext(), userLoginByPhone.getBody().getAvatar());
                    SharePreferenceMy.setUserName(BaseApp.getContext(), userLoginByPhone.getBody().getName());
                    SharePreferenceMy.setUserLoginId(BaseApp.getContext(), userLoginByPhone.getBody().getUserLoginId());
                    openActivity(MainActivity.class);
                    finish();

                } else if (Double.parseDouble(userLoginByPhone.getStatus()) >= 500) {
                    onFailure();
                }

            }

            @Override
            protected void onFailure() {
                // A server error or a failed request: pre-login, keeping the stored session.
                openActivity(ActPreLogin.class);
                finish();
            }

            @Override
            protected void onUIThreadError(String errcode, String errmsg) {
                super.onUIThreadError(errcode, errmsg);
                // Error responses reuse onFailure, so they also end on ActPreLogin.
                onFailure();
            }
        };

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions routes the result by request code through SplashActivity$$PermissionProxy
        // to one of the two annotated methods below.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_SDCARD_PHONE_LOCATION)
    public void requestSdcardPhoneSuccess() {
        login();
    }

    @PermissionDenied(REQUEST_CODE_SDCARD_PHONE_LOCATION)
    public void requestSdcardPhoneFailed() {
        Toasts.showShort("如您需要打开权限，还可以从系统设置-应用管理把相关权限开启");
        // login runs even after a denial, so startup goes on without the permissions.
        login();
    }
}
