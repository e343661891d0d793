/*
 * Exercises the entry screens against the server set up by ServerTest, and clicks views the way a
 * user would. Its start and next helpers launch an activity and take the intent it started next.
 * After each flow the test checks what the server's Store and SharePreferenceMy hold. Registration
 * and password reset first pass through ActRegister1 so that a code is issued for the phone, and
 * that code is read back with smsCode. The private login helper fills the phone form and taps
 * login, and leaves the checks to its callers.
 */
package com.quarino.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.quarino.R;
import com.quarino.ServerTest;
import com.quarino.main.MainActivity;
import com.utils.app.BaseApp;
import com.utils.tools.MD5;
import com.utils.tools.SharePreferenceMy;
import com.xinlang.util.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pre-login, phone and third-party login, register, password reset. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    /**
     * The activities write their preferences through this same application, so the tests read them
     * back through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preLoginPlaysTheVideoOpensRegisterAndLoginAndLeavesOnTwoBacks() {
        ActPreLogin pre = start(ActPreLogin.class, null);
        // The video URI ends with the raw resource id, so the pre-login screen plays R.raw.emo.
        assertTrue(shadowOf((android.widget.VideoView) pre.findViewById(R.id.videoView)).getVideoURIString().endsWith("/" + R.raw.emo));
        pre.findViewById(R.id.register).performClick();
        // The register button opens ActRegister1 in "register" mode. The reset test uses the same
        // screen in "find" mode.
        Intent register = next(ActRegister1.class);
        assertEquals("register", register.getStringExtra("page"));
        pre.findViewById(R.id.login).performClick();
        next(ActLogin.class);

        // Logs the chat client in so that the exit path below can be seen to disconnect it. The
        // callback results are not needed.
        EMClient.getInstance().login("100", "x", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast. The second one finishes the screen and also
        // leaves the chat client disconnected.
        pre.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出「感观世界」", ShadowToast.getTextOfLatestToast());
        assertFalse(pre.isFinishing());
        pre.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(pre.isFinishing());
        assertFalse(EMClient.getInstance().isConnected());
    }

    @Test
    public void phoneLoginChecksTheFieldsThenStoresTheSession() {
        ActLogin login = start(ActLogin.class, null);
        // Each row holds a phone, a password and the toast expected when that row fails. "12345"
        // fails the phone format check.
        String[][] cases = {{"", "123456", "请输入手机号！"}, {"13800138000", "", "请输入密码！"}, {"12345", "123456", "请输入正确的手机号码！"}};
        for (String[] c : cases) {
            login(login, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A failed check must not start any screen.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }
        login(login, "13800138000", "123456");
        next(MainActivity.class);
        assertEquals("100", SharePreferenceMy.getUserId(context));
        // Only the MD5 of the password is kept, never the plain text.
        assertEquals(MD5.encrypt("123456"), SharePreferenceMy.getPSD(context));
        assertEquals("13800138000", SharePreferenceMy.getPhoneNumber(context));
        assertTrue(BaseApp.isPhonenumberLogin);
    }

    @Test
    public void weiboQqAndWeChatSignInWithTheServerOnce() {
        String[] users = new String[4];
        // QQ appears twice so the fourth sign-in can be compared with the second.
        int[] buttons = {R.id.login_weibo, R.id.login_qq, R.id.login_weixin, R.id.login_qq};
        for (int i = 0; i < buttons.length; i++) {
            // The flag is set to true on every round, so the assertFalse below shows that each
            // third-party login cleared it.
            BaseApp.isPhonenumberLogin = true;
            ActLogin login = start(ActLogin.class, null);
            login.findViewById(buttons[i]).performClick();
            next(MainActivity.class);
            assertTrue(login.isFinishing());
            assertFalse(BaseApp.isPhonenumberLogin);
            assertFalse(SharePreferenceMy.getAccessToken(context).isEmpty());
            users[i] = SharePreferenceMy.getUserId(context);
        }
        // The Weibo token is also kept through AccessTokenKeeper.
        assertTrue(AccessTokenKeeper.readAccessToken(context).isSessionValid());
        assertNotEquals(users[0], users[1]);
        assertNotEquals(users[1], users[2]);
        // Each platform gives a different user. A repeated QQ sign-in returns the same userId, so
        // the server reuses the account instead of making a new one.
        assertEquals(users[1], users[3]);
    }

    @Test
    public void registerWithTheSmsCodeAvatarAndGenderThenOpensMain() throws Exception {
        String phone = "13900000001";
        Intent page = new Intent().putExtra("page", "register").putExtra("title", "注册");
        ActRegister1 first = start(ActRegister1.class, page);
        ((EditText) first.findViewById(R.id.phone)).setText(phone);
        first.findViewById(R.id.next).performClick();
        // The intent ActRegister1 started is launched for real, so ActRegister2 gets the phone it
        // passed along.
        ActRegister2 second = start(ActRegister2.class, next(ActRegister2.class));
        // The code button shows digits followed by "s", a countdown such as "59s", after the code
        // was requested.
        assertTrue(((TextView) second.findViewById(R.id.regetCode)).getText().toString().matches("\\d+s"));

        // With the camera permission granted, tapping the avatar goes straight to the picker popup
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        second.findViewById(R.id.head).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 320x320 PNG, used both as the picked image and as the cropped output below.
            Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(second);
        // Returning the picker's result makes the activity start a crop of the picked URI.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Uri.fromFile(picture), crop.getData());
        // The crop writes its output to a URI other than its input.
        assertNotEquals(crop.getData(), cropped);
        // The crop result is delivered once before any stream is registered for the output URI and
        // once after, so both cases are exercised.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        shadowOf(context.getContentResolver()).registerInputStream(cropped, new FileInputStream(picture));
        shadow.receiveResult(crop, Activity.RESULT_OK, null);

        ((EditText) second.findViewById(R.id.code)).setText(smsCode(phone));
        ((EditText) second.findViewById(R.id.password)).setText("abcdef");
        ((EditText) second.findViewById(R.id.nickName)).setText("新用户");
        second.findViewById(R.id.register).performClick();
        // Tapping register opens a gender dialog. The sex_tunv choice is stored on the server as
        // gender "tender", as checked below.
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.sex_tunv).performClick();
        sex.findViewById(R.id.confirm).performClick();
        next(MainActivity.class);

        JsonObject user = Store.find("user", "phoneNumber", phone);
        assertEquals("新用户", user.get("name").getAsString());
        assertEquals("tender", user.get("gender").getAsString());
        // The uploaded avatar is stored under the server's /imageRes/ path.
        assertTrue(user.get("avatar").getAsString().contains("/imageRes/"));
        assertEquals(user.get("userId").getAsString(), SharePreferenceMy.getUserId(context));
        assertEquals(MD5.encrypt("abcdef"), SharePreferenceMy.getPSD(context));
    }

    @Test
    public void resetThePasswordThenLogInWithTheNewOne() {
        String phone = "13700000002";
        JsonObject user = new JsonObject();
        user.addProperty("phoneNumber", phone);
        // The stored password is an MD5 hash, the same form the app sends.
        user.addProperty("password", MD5.encrypt("oldpass"));
        user.addProperty("name", "忘记密码的人");
        // Store.add assigns the "userId" key that the final assertion compares.
        Store.add("user", "userId", user);

        // In "find" mode, ActRegister1 leads to ActForgetPsd instead of ActRegister2.
        ActRegister1 first = start(ActRegister1.class, new Intent().putExtra("page", "find").putExtra("title", "忘记密码"));
        ((EditText) first.findViewById(R.id.phone)).setText(phone);
        first.findViewById(R.id.next).performClick();
        ActForgetPsd reset = start(ActForgetPsd.class, next(ActForgetPsd.class));
        ((EditText) reset.findViewById(R.id.code)).setText(smsCode(phone));
        ((EditText) reset.findViewById(R.id.password)).setText("newpass");
        ((EditText) reset.findViewById(R.id.passwordnew)).setText("newpass");
        reset.findViewById(R.id.register).performClick();
        // A successful reset returns to ActLogin with the toast "修改成功".
        next(ActLogin.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password reaches MainActivity as the seeded user, which shows
        // the server replaced the old hash.
        login(start(ActLogin.class, null), phone, "newpass");
        next(MainActivity.class);
        assertEquals(user.get("userId").getAsString(), SharePreferenceMy.getUserId(context));
    }

    /**
     * Fills in phone and password, then taps login. Callers then check the toast or the next
     * screen.
     */
    private static void login(ActLogin login, String phone, String password) {
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }
}
