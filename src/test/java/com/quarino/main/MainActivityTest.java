/*
 * Tests MainActivity against the server set up by ServerTest. It covers tab switching over kept
 * fragments, the double-back exit that marks the login record signed out, and the update check
 * with its APK download. It also covers the home tab's game list with the intents each game opens,
 * and the refresh path with teardown. Tests shape the server's answers by editing Store lists in
 * place, and restore them in finally blocks so later tests see the preloaded data. Replies arrive
 * asynchronously, so conditions are awaited with idleUntil. Static flags and proxy properties are
 * reset before each test ends.
 */
package com.quarino.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.quarino.R;
import com.quarino.ServerTest;
import com.quarino.blowskirt.ActBlowGame;
import com.quarino.blowskirt.ActZhuaJJGame;
import com.quarino.daren.ActDarenRank;
import com.quarino.daren.FragDarenCeping;
import com.quarino.device.ActDevices;
import com.quarino.drum.ActDrum;
import com.quarino.home.FragHome;
import com.quarino.kissremote.ActUserList;
import com.quarino.kissremote.CallReceiver;
import com.quarino.luckybet.ActLuckyBet;
import com.quarino.music.ActMusicSelect;
import com.quarino.my.ActZihai;
import com.quarino.my.FragMy;
import com.utils.net.AppURL;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.PrefUtils;
import com.utils.tools.SharePreferenceMy;
import com.utils.update.DownloadAppUtil;
import com.utils.update.UpdateAppUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs, the update check, the home screen's games and entries. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tabsKeepTheirFragmentsAndTwoBacksSignOut() {
        JsonObject login = new JsonObject();
        login.addProperty("uid", "100");
        login.addProperty("signOut", false);
        // Store.add returns the new record's userLoginId. Saving it lets MainActivity sign out
        // exactly this record on exit.
        SharePreferenceMy.setUserLoginId(context, String.valueOf(Store.add("userLogin", "userLoginId", login)));
        SharePreferenceMy.setUserId(context, "100");
        MainActivity main = start(MainActivity.class, null);
        String incoming = EMClient.getInstance().callManager().getIncomingCallBroadcastAction();
        boolean registered = false;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // The OR across all receivers passes if any CallReceiver listens for the SDK's
            // incoming-call action.
            registered |= w.broadcastReceiver instanceof CallReceiver && w.intentFilter.hasAction(incoming);
        }
        assertTrue(registered);

        Fragment home = fragment(main, FragHome.class);
        main.findViewById(R.id.main_daren).performClick();
        // Fragment transactions commit on the main looper, so it is idled before the hidden states
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isHidden() && !fragment(main, FragDarenCeping.class).isHidden());
        assertEquals(R.drawable.icon_daren1, shadowOf(main.findViewById(R.id.main_daren).getBackground()).getCreatedFromResId());
        main.findViewById(R.id.main_my).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(fragment(main, FragDarenCeping.class).isHidden() && !fragment(main, FragMy.class).isHidden());
        main.findViewById(R.id.main_home).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The same instance comes back, so the tabs hide and show their fragments instead of
        // recreating them.
        assertSame(home, fragment(main, FragHome.class));
        assertTrue(!home.isHidden() && fragment(main, FragMy.class).isHidden());

        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The sign-out is sent asynchronously. The test waits until the server sets signOut on the
        // record it holds in the Store.
        idleUntil(() -> login.get("signOut").getAsBoolean());
    }

    @Test
    public void updateDialogOnlyForANewerVersionAndItsDownload() {
        start(MainActivity.class, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With only the preloaded versions, no update dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // deepCopy makes the added row a separate object, so the finally block removes it without
        // touching the first row.
        JsonObject newer = Store.list("appVersion").get(0).deepCopy();
        newer.addProperty("versionCode", 26);
        newer.addProperty("versionName", "V3.6.0");
        newer.addProperty("createTime", "2018-07-01 10:00:00");
        Store.list("appVersion").add(newer);
        try {
            MainActivity main = start(MainActivity.class, null);
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
            // Tapping the dialog's view stores version 26 as not to be prompted again. That is why
            // the third start below shows no dialog.
            shadowOf(dialog).getView().performClick();
            assertEquals(26f, PrefUtils.getFloat(context, "not_prompte_update_app_version", 0), 0);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file handed to the installer must be the whole download, 22 bytes as served.
            assertEquals(22, new File(install.getData().getPath()).length());
            assertTrue(shadowOf(main.getSystemService(android.app.NotificationManager.class)).getNotification(2) != null);

            // Cleared so the assertion below sees only dialogs from the next start.
            ShadowAlertDialog.reset();
            start(MainActivity.class, null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            Store.list("appVersion").remove(newer);
        }
    }

    @Test
    public void aFailedCheckStillEndsAndOnlyAWholeOkDownloadIsInstalled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> over = new ArrayList<>();
        // Port 0 yields a free port, which is released when the socket closes. The proxy then
        // points at a port with no listener, so the update request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.nonProxyHosts", "");
        // Pooled connections are evicted so the next request has to open a new one through the
        // proxy.
        OkHttpUtils.getOkHttpClient().connectionPool().evictAll();
        try {
            // The callback must still run when the check fails, and the test waits for it.
            new UpdateAppUtil(activity).checkLatestVersion(over::add);
            idleUntil(() -> !over.isEmpty());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }

        // A 1 << 20 = 1048576-byte body. The installed file must match that length exactly.
        ApiServer.on("GET", "/test/one-megabyte.apk", req -> new byte[1 << 20]);
        new DownloadAppUtil(activity).downApp(AppURL.ServerURL + "/test/one-megabyte.apk", "one");
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1 << 20, new File(install.getData().getPath()).length());

        // No handler serves /none.apk, so the download fails, shows the failure toast and starts
        // no installer.
        new DownloadAppUtil(activity).downApp(AppURL.ServerURL + "/none.apk", "none");
        idleUntil(() -> "网络不给力 下载失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void gameTapOpensItsScreenInTryAndInteractMode() {
        // With these permissions granted, games that need the camera or microphone open directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SharePreferenceMy.setUserId(context, "100");
        SharePreferenceMy.setDeviceId(context, 3);
        MainActivity main = start(MainActivity.class, null);
        ListView lv = ((PullToRefreshListView) main.findViewById(R.id.lv)).getRefreshableView();
        // Headers and footers are left out of the count, so the wait ends when the 6 game rows are
        // listed.
        idleUntil(() -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 6);
        assertEquals("100", EMClient.getInstance().getCurrentUser());
        assertTrue(((AnimationDrawable) ((ImageView) main.findViewById(R.id.connect)).getDrawable()).isRunning());
        Class<?>[] screens = {ActMusicSelect.class, ActUserList.class, ActBlowGame.class, ActDrum.class, ActLuckyBet.class, ActZhuaJJGame.class};
        try {
            for (boolean connected : new boolean[]{false, true}) {
                MyBluetoothManager.isBluetoothConnected = connected;
                for (int i = 0; i < screens.length; i++) {
                    // Game i sits at list position i + 2 and gets game id i + 1.
                    lv.performItemClick(null, i + 2, 0);
                    Intent game = next(screens[i]);
                    assertEquals(String.valueOf(i + 1), SharePreferenceMy.getGameId(context));
                    // Worked case: when disconnected, items 0 and 3 (ActMusicSelect, ActDrum) get
                    // no url and the rest do. When connected, every game gets one.
                    boolean bundled = connected || i != 0 && i != 3;
                    assertEquals(bundled, game.hasExtra("url"));
                    // deviceId 3 is passed only when connected, and then for every game.
                    assertEquals(connected && bundled, game.getIntExtra("deviceId", 0) == 3);
                }
            }
        } finally {
            // Reset in finally so that a failed assertion does not leave the static flag set.
            MyBluetoothManager.isBluetoothConnected = false;
        }
        main.findViewById(R.id.iv).performClick();
        next(ActDarenRank.class);
        main.findViewById(R.id.zihaiBtn).performClick();
        next(ActZihai.class);
        main.findViewById(R.id.connect).performClick();
        next(ActDevices.class);
        main.findViewById(R.id.btn_switch).performClick();
        // The switch button turns the stored environment setting on.
        assertTrue(SharePreferenceMy.getEnvironment(context));
    }

    @Test
    public void homeRefreshesAfterAFailureShowsTitlesPassesHeaderTapsAndDestroyLetsTheCallReceiverGo() {
        SharePreferenceMy.setUserId(context, "100");
        JsonObject unlisted = new JsonObject();
        unlisted.addProperty("status", 0); // a game with no url: the server fails on it, status 500
        Store.list("game").add(unlisted);
        ActivityController<MainActivity> controller;
        PullToRefreshListView refresh;
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            refresh = controller.get().findViewById(R.id.lv);
            // The first load fails on the game without a url, which shows the retry toast.
            idleUntil(() -> ShadowToast.showedToast("请稍后重试"));
            // Reset so the next wait can only be satisfied by a toast from the pull.
            ShadowToast.reset();
            pull(refresh);
            idleUntil(() -> ShadowToast.showedToast("请稍后重试"));
        } finally {
            // With the bad game removed, the next pull loads the normal list.
            Store.list("game").remove(unlisted);
        }
        pull(refresh);
        ListView lv = refresh.getRefreshableView();
        idleUntil(() -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 6);
        // Position 2, the first game row, is titled "乐动".
        assertEquals("乐动", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.title)).getText().toString());
        lv.performItemClick(null, 1, 0);
        // Tapping position 1, before the games, starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // After destroy, no CallReceiver is still registered.
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof CallReceiver);
        }
    }

    /**
     * Fakes a drag of 500 px downward from the top (down at y 0, move and up at y 500) to trigger
     * a pull-to-refresh.
     */
    private static void pull(PullToRefreshListView refresh) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            refresh.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 500, 0));
        }
    }

    private static Fragment fragment(MainActivity main, Class<?> type) {
        // Fragments are tagged with their class's simple name.
        return main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }
}
