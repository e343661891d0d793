/*
 * Exercises the "me" tab and the screens it opens against the local API server. Each test seeds
 * records through Store or HTTP posts, drives activities, and polls with the inherited idleUntil
 * until server replies reach the views. Each test first signs in as user 1. The tests cover the
 * profile header and calorie card, the follow and fan lists with a refused page and an exhausted
 * page, sign-out, feedback, the shop's buy link into the web view, and a help article. Records
 * that later tests read from shared Store lists are removed afterwards.
 */
package com.quarino.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quarino.R;
import com.quarino.device.ActToys;
import com.quarino.kissremote.KissRemoteTest;
import com.quarino.main.ActWebView;
import com.quarino.main.MainActivity;
import com.quarino.login.ActPreLogin;
import com.quarino.set.ActAdvice;
import com.quarino.set.ActHelp;
import com.quarino.set.ActHelpInfo;
import com.quarino.set.ActSet;
import com.utils.tools.SharePreferenceMy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import apiserver.ApiServer;
import com.quarino.ServerTest;
import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab and what it opens: settings, help, feedback and the shop, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends ServerTest {

    @Before
    public void signIn() {
        // Stores user id 1 before each test, the same uid the seeded records below carry.
        SharePreferenceMy.setUserId(RuntimeEnvironment.getApplication(), "1");
    }

    @Test
    public void myTabShowsMeMyCaloriesFromGameTimeAndOpensMyOwnFans() throws Exception {
        // Two gametime reports for now add 200 + 100 = 300 s of play for user 1.
        post("/gametime", "uid=1&deviceId=1&gameId=1&time=200&score=20&gold=2000");
        post("/gametime", "uid=1&deviceId=1&gameId=2&time=100&score=10&gold=1000");
        // Three older records with 100, 200 and 300 s, dated one, two and three days back, give
        // the calorie card earlier pages.
        for (int day = 1; day <= 3; day++) {
            JsonObject earlier = new JsonObject();
            earlier.addProperty("uid", "1");
            earlier.addProperty("time", 100 * day);
            earlier.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() - day * 86400000L)));
            Store.add("gametime", "gametimeId", earlier);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View my = main.getSupportFragmentManager().findFragmentByTag("FragMy").getView();
        TextView name = (TextView) my.findViewById(R.id.name);
        // Waits until the profile name shows, which means the user reply has been bound to the
        // header.
        idleUntil(() -> "小Q".equals(name.getText().toString()));
        // The expected fan count is taken from the store itself: every userFollow whose entityId
        // is 1.
        int fans = 0;
        for (JsonObject follow : Store.list("userFollow")) {
            fans += "1".equals(follow.get("entityId").getAsString()) ? 1 : 0;
        }
        assertEquals(fans + "\n粉丝", ((TextView) my.findViewById(R.id.fensi)).getText().toString());

        ViewPager card = (ViewPager) my.findViewById(R.id.calorieViewPager);
        String today = new SimpleDateFormat("M.d").format(new Date());
        // Polls in 200 ms steps until some page shows 30.0C with today's M.d date and the pager
        // rests on item 3, the last of four days; today's 300 s show as 30.0C.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            boolean shown = false;
            for (int i = 0; i < card.getChildCount(); i++) {
                View page = card.getChildAt(i);
                shown |= "30.0C".equals(((TextView) page.findViewById(R.id.calorieTV)).getText().toString())
                        && today.equals(((TextView) page.findViewById(R.id.dateTV)).getText().toString());
            }
            return shown && card.getCurrentItem() == 3;
        });
        // Swiped back to the first day, the card steps toward today every 5 s until the screen pauses.
        card.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, card.getCurrentItem());
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(1, card.getCurrentItem());
        // GameTimeReportTest reads the first record kept after an empty list.
        Store.list("gametime").removeIf(t -> "1".equals(t.get("uid").getAsString()));

        // Tapping the fan count opens ActFensi with no extras at all, naming no other user.
        my.findViewById(R.id.fensi).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActFensi.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getExtras());
    }

    @Test
    public void followsShowAUserWithoutAvatarAndBothListsEndAPullUpTheServerRefused() throws Exception {
        // Seeds a user that has a name but no avatar field, followed by user 1, so the lists must
        // show an entry without an avatar.
        JsonObject plain = new JsonObject();
        plain.addProperty("name", "无头像");
        JsonObject follow = new JsonObject();
        follow.addProperty("uid", "1");
        // Store.add returns the new record's id, which becomes the followed entityId.
        follow.addProperty("entityId", String.valueOf(Store.add("user", "userId", plain)));
        Store.add("userFollow", "userFollowId", follow);
        try {
            for (Class<? extends Activity> type : Arrays.asList(ActGuanzhu.class, ActFensi.class)) {
                Activity act = Robolectric.setupActivity(type);
                PullToRefreshListView refresh = (PullToRefreshListView) act.findViewById(R.id.lv);
                // More than four rows means the first page has loaded.
                idleUntil(() -> refresh.getRefreshableView().getChildCount() > 4);
                // Signed out meanwhile, the page is refused; signed in again, the next pull-up reaches the end.
                SharePreferenceMy.setUserId(act, "");
                KissRemoteTest.pullUp(refresh);
                // The server's missing-uid refusal must surface as a toast.
                idleUntil(() -> "缺少参数: uid".equals(ShadowToast.getTextOfLatestToast()));
                SharePreferenceMy.setUserId(act, "1");
                KissRemoteTest.pullUp(refresh);
                // Polls in 100 ms looper steps for the end-of-data toast.
                idleUntil(() -> {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    return "没有更多数据了".equals(ShadowToast.getTextOfLatestToast());
                });
            }
        } finally {
            // Removes the seeded records by identity from the shared lists so other tests see the
            // original data.
            Store.list("userFollow").remove(follow);
            Store.list("user").remove(plain);
        }
    }

    @Test
    public void signOutClosesTheLoginClearsTheSessionAndOpensPreLogin() throws Exception {
        // Logs in through the server to get a real userLoginId, which is stored so sign-out has a
        // session to end.
        String reply = post("/userLogin", "phoneNumber=13800000001&password=e14fcd72fc01736928c70c08a0328de5&mediaType=my");
        String loginId = new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("body").get("userLoginId").getAsString();
        SharePreferenceMy.setUserLoginId(RuntimeEnvironment.getApplication(), loginId);
        ActSet act = Robolectric.setupActivity(ActSet.class);
        act.findViewById(R.id.btnExit).performClick();
        // The exit button shows a confirmation popup; the token check ties the popup to this
        // activity's window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(act.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();

        // Sign-out goes through the server, so the test waits until an activity start is queued.
        idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(ActPreLogin.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Both stored ids must be empty; concatenating them checks both in one assertion.
        assertEquals("", SharePreferenceMy.getUserId(act) + SharePreferenceMy.getUserLoginId(act));
        // The server's record of this login must now be marked signOut.
        assertTrue(Store.find("userLogin", "userLoginId", loginId).get("signOut").getAsBoolean());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsAFilledOne() throws Exception {
        ActAdvice act = Robolectric.setupActivity(ActAdvice.class);
        // Empty text gets a prompt toast, and the screen stays open.
        act.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());

        ((EditText) act.findViewById(R.id.et_content)).setText(" 很好玩 ");
        act.findViewById(R.id.btn_submit).performClick();
        idleUntil(act::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        List<JsonObject> feedback = Store.list("feedback");
        // The newest feedback record is the one just sent.
        JsonObject sent = feedback.get(feedback.size() - 1);
        assertEquals("1", sent.get("uid").getAsString());
        assertEquals("很好玩", sent.get("content").getAsString());
    }

    @Test
    public void theShopsBuyOpensTheProductsPage() throws Exception {
        ActToys act = Robolectric.setupActivity(ActToys.class);
        ViewPager pager = (ViewPager) act.findViewById(R.id.viewPager);
        // Products arrive from the server; the pager must hold two pages, and viewGroup one child
        // per page.
        idleUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) act.findViewById(R.id.viewGroup)).getChildCount());
        // ViewPager children are not kept in page order, so the child with the expected title is
        // searched for, falling back to the first child.
        pager.setCurrentItem(1);
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("精灵".equals(((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                page = pager.getChildAt(i);
            }
        }
        page.findViewById(R.id.buy).performClick();

        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(ActWebView.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        // The buy URL is fetched directly, and its HTML must name the same product.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>精灵</h1>"));
        }
        Activity web = Robolectric.buildActivity(ActWebView.class, intent).setup().get();
        // The web view must load exactly that URL, and the top bar must show the product title.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("精灵", ((TextView) web.findViewById(R.id.tv_topbar_title)).getText().toString());
    }

    @Test
    public void aHelpArticleOpens() throws Exception {
        ActHelp act = Robolectric.setupActivity(ActHelp.class);
        ListView lv = (ListView) act.findViewById(R.id.lv);
        idleUntil(() -> lv.getAdapter() != null);
        // The server lists three help articles; tapping the second opens ActHelpInfo, whose text
        // arrives later, hence the wait.
        assertEquals(3, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(1);

        Intent intent = shadowOf(act).getNextStartedActivity();
        TextView tv = (TextView) Robolectric.buildActivity(ActHelpInfo.class, intent).setup().get().findViewById(R.id.tv);
        idleUntil(() -> tv.getText().length() > 0);
        assertTrue(tv.getText().toString().startsWith("每次游戏结束后"));
    }

    /** Sends a form to the local server, as the app does. */
    private static String post(String path, String form) throws Exception {
        // Takes the base address from ApiServer.start(), as the other server setup here does.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.start() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Any non-200 reply fails the test at once.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes next() return the whole body in one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

}
