/*
 * Tests which screen SplashActivity opens, and what it stores, for each automatic-login case,
 * using ServerTest's start and next helpers against the local server. A stored phone number and
 * MD5 password hash log in through the server: accepted, refused, or failing with status 500. A
 * stored user id alone goes to the main screen, and nothing stored goes to pre-login. Denied
 * permissions and an offline start also end on the pre-login screen. The three permissions are
 * granted before each test, and the failing case grants them again after denying them.
 */
package com.quarino.home;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarino.ServerTest;
import com.quarino.login.ActPreLogin;
import com.quarino.main.MainActivity;
import com.utils.app.BaseApp;
import com.utils.tools.MD5;
import com.utils.tools.SharePreferenceMy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and its automatic login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTest {

    /**
     * Preferences are read and written through the application context, the one the activity
     * shares.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Granted before each test, so the splash goes on without waiting for a permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void storedPhoneLogsInAgainAndOpensMain() {
        SharePreferenceMy.setPhoneNumber(context, "13800138000");
        // The server accepts this phone with this hash and answers with user id 100.
        SharePreferenceMy.setPSD(context, MD5.encrypt("123456"));
        start(SplashActivity.class, null);
        next(MainActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("100", SharePreferenceMy.getUserId(context));
        assertTrue(BaseApp.isPhonenumberLogin);
        // A successful login also stores a non-empty login id.
        assertFalse(SharePreferenceMy.getUserLoginId(context).isEmpty());
    }

    @Test
    public void refusedLoginShowsTheMessageAndOpensPreLogin() {
        SharePreferenceMy.setPhoneNumber(context, "13800138000");
        // A wrong hash makes the server refuse, and its message is shown as the toast.
        SharePreferenceMy.setPSD(context, MD5.encrypt("wrong"));
        start(SplashActivity.class, null);
        next(ActPreLogin.class);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedUserIdOpensMainAndNothingStoredOpensPreLogin() {
        SharePreferenceMy.setUserId(context, "100");
        // Set to true first, to show that the user-id path resets the flag to false.
        BaseApp.isPhonenumberLogin = true;
        start(SplashActivity.class, null);
        next(MainActivity.class);
        assertFalse(BaseApp.isPhonenumberLogin);

        // An empty user id counts as nothing stored.
        SharePreferenceMy.setUserId(context, "");
        start(SplashActivity.class, null);
        next(ActPreLogin.class);
    }

    @Test
    public void deniedPermissionsOrAFailedLoginStillLeaveTheSplash() {
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        SplashActivity splash = start(SplashActivity.class, null);
        // Clears what was started during start, so next sees only the screen opened by the
        // permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Request code 1 with the first of the three results denied.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        next(ActPreLogin.class);
        // Granted again before the login half of the test.
        grant();

        JsonObject unreadable = new JsonObject();
        unreadable.addProperty("phoneNumber", "13700000009");
        unreadable.add("password", new JsonArray()); // the server fails on it: status 500
        // Stored under the userId key, as a user whose phone the splash will log in with.
        Store.add("user", "userId", unreadable);
        SharePreferenceMy.setPhoneNumber(context, "13700000009");
        SharePreferenceMy.setPSD(context, MD5.encrypt("123456"));
        try {
            start(SplashActivity.class, null);
            next(ActPreLogin.class);
        } finally {
            // Removed in finally so no later test meets the failing user.
            Store.list("user").remove(unreadable);
        }
        assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
        // A failed login keeps the stored phone number.
        assertEquals("13700000009", SharePreferenceMy.getPhoneNumber(context));
    }

    @Test
    public void offlineKeepsTheSessionAndOpensPreLogin() {
        SharePreferenceMy.setUserId(context, "100");
        // No active network makes the splash stop before any request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(SplashActivity.class, null);
        next(ActPreLogin.class);
        assertEquals("网络错误,请检查网络后重试！", ShadowToast.getTextOfLatestToast());
        // The stored user id survives the offline start.
        assertEquals("100", SharePreferenceMy.getUserId(context));
    }
}
