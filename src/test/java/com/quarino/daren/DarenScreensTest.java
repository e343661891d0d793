/*
 * Robolectric tests of the experts' feed, article, profile and ranking screens and of the fans
 * list, each started directly against the local API server, with a stored user id standing for the
 * sign-in. Replies land on the main looper, so every wait goes through waitFor, which advances the
 * looper until a condition holds. get reads the server's JSON to check what was stored. The test
 * that seeds broken rows into Store removes them in a finally block.
 */
package com.quarino.daren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarino.R;
import com.quarino.main.MainActivity;
import com.quarino.my.ActFensi;
import com.quarino.ui.view.PullToRefreshRecyclerView;
import com.utils.net.AppURL;
import com.utils.tools.SharePreferenceMy;
import com.youth.banner.Banner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The experts' screens and the fans list, each through its own start, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class DarenScreensTest {

    @BeforeClass
    public static void startServer() {
        // Points server.url at the local server once, before any screen is built.
        System.setProperty("server.url", ApiServer.start());
    }

    @Test
    public void feedPagesToItsEndAndItsBannerOpensAnArticle() throws Exception {
        signIn("1");
        MainActivity main = start(MainActivity.class, new Intent());
        // The tab is opened by its click, and the idle runs the fragment transaction so the
        // fragment can be found by its tag.
        main.findViewById(R.id.main_daren).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragDarenCeping feed = (FragDarenCeping) main.getSupportFragmentManager().findFragmentByTag("FragDarenCeping");
        final RecyclerView list = ((PullToRefreshRecyclerView) feed.getView().findViewById(R.id.pull_recycle))
                .getRefreshableView();
        // The first page fills the adapter to 11 items and the second adds 2. A third pull finds
        // nothing: it shows the no-more-data toast and leaves the count at 13.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        feed.onPullUpToRefresh(null);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        feed.onPullUpToRefresh(null);
        waitFor(() -> ShadowToast.showedToast("没有更多数据了"));
        assertEquals(13, list.getAdapter().getItemCount());

        // The banner sits inside the list, so it is found through the RecyclerView; its pages
        // appear only once its data arrives.
        final Banner banner = (Banner) list.findViewById(R.id.banner);
        waitFor(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        // The click must start the article screen with the banner's article id, 15, and sharing
        // turned on.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActDarenAriticle.class.getName(), next.getComponent().getClassName());
        assertEquals("15", next.getStringExtra("aid"));
        assertTrue(next.getBooleanExtra("shareOn", false));
    }

    @Test
    public void commentIsPostedListedAndLikedAndTheArticleShared() throws Exception {
        signIn("4");
        ActDarenAriticle act = start(ActDarenAriticle.class, new Intent().putExtra("aid", "12"));
        final ListView lv = (ListView) act.findViewById(R.id.lv);
        // The adapter reaching 2 items marks the article's comments as loaded.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals("2018年06月01日", text(first, R.id.date));
        assertEquals("夜猫子", text(first, R.id.name));
        assertEquals("1", text(first, R.id.dianzan));

        // Sending with the field empty only raises the prompt toast.
        act.findViewById(R.id.tvsend).performClick();
        assertEquals("请输入评价详情", ShadowToast.getTextOfLatestToast());
        EditText edit = (EditText) act.findViewById(R.id.edit);
        edit.setText("很有用");
        act.findViewById(R.id.tvsend).performClick();
        // The new comment comes first, at position 0, and the field is emptied after the send.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        View mine = lv.getAdapter().getView(0, null, lv);
        assertEquals("很有用", text(mine, R.id.content));
        assertEquals("", edit.getText().toString());

        String comments = "/comments?eid=12&type=article&visitorId=4";
        // The like count changes on screen at once, before the server confirms; waitFor then
        // checks that the server recorded it.
        mine.findViewById(R.id.group_dianzan).performClick();
        assertEquals("1", text(lv.getAdapter().getView(0, null, lv), R.id.dianzan));
        waitFor(() -> get(comments).getAsJsonArray("body").get(0).getAsJsonObject().get("likedNumber").getAsInt() == 1);
        // Passing mine as the convert view rebinds that row, and its click takes the like back: 0
        // on screen and isLike false on the server.
        lv.getAdapter().getView(0, mine, lv).findViewById(R.id.group_dianzan).performClick();
        assertEquals("0", text(lv.getAdapter().getView(0, null, lv), R.id.dianzan));
        waitFor(() -> !get(comments).getAsJsonArray("body").get(0).getAsJsonObject().get("isLike").getAsBoolean());

        act.findViewById(R.id.btn_share).performClick();
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("请选择分享平台", board.getTitle().toString());
        // Item 1 of the share board is chosen; only the success toast is checked.
        board.clickOnItem(1);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOfAnArticleThatFailedToLoadOpensNothing() throws Exception {
        signIn("4");
        ActDarenAriticle act = start(ActDarenAriticle.class, new Intent().putExtra("aid", "999"));
        // Article 999 makes the load fail with the not-found toast, after which share must open no
        // dialog.
        waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        act.findViewById(R.id.btn_share).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void articleWithoutShareShowsItsTitleAndHtml() throws Exception {
        signIn("4");
        final ActDarenAriticle act = start(ActDarenAriticle.class,
                new Intent().putExtra("aid", "5").putExtra("shareOn", false).putExtra("title", "保养小贴士"));
        final ShadowWebView web = shadowOf((WebView) act.findViewById(R.id.webview));
        // The article HTML arrives through loadDataWithBaseURL, so the wait ends as soon as any
        // such load is recorded.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        // The HTML carries a full-width style. With shareOn false, the title bar shows the passed
        // title and ll_group is hidden.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("style=\"width:100%\""));
        assertEquals(View.VISIBLE, act.findViewById(R.id.txt_title).getVisibility());
        assertEquals("保养小贴士", text(act.getWindow().getDecorView(), R.id.txt_title));
        assertEquals(View.GONE, act.findViewById(R.id.ll_group).getVisibility());
    }

    @Test
    public void followRaisesTheFollowerCountAndUnfollowLowersIt() throws Exception {
        signIn("1");
        ActDarenDetail act = start(ActDarenDetail.class, new Intent().putExtra("uid", "6"));
        final TextView fensi = (TextView) act.findViewById(R.id.fensi);
        final TextView button = (TextView) act.findViewById(R.id.guanzhuta);
        // The follower text appears once the profile has loaded. Its number must equal the
        // server's followerNumber, shown as the count, a newline and 粉丝.
        waitFor(() -> fensi.getText().length() > 0);
        int before = followers("6");
        assertEquals(before + "\n粉丝", fensi.getText().toString());
        assertEquals("兔女", text(act.getWindow().getDecorView(), R.id.txt_sex));

        // Each click toggles following. The button label, the on-screen count and the server count
        // move together, up by one and then back.
        button.performClick();
        waitFor(() -> "已关注".equals(button.getText().toString()));
        assertEquals((before + 1) + "\n粉丝", fensi.getText().toString());
        assertEquals(before + 1, followers("6"));
        button.performClick();
        waitFor(() -> "关注Ta".equals(button.getText().toString()));
        assertEquals(before + "\n粉丝", fensi.getText().toString());
        assertEquals(before, followers("6"));

        fensi.performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActFensi.class.getName(), next.getComponent().getClassName());
        assertEquals("6", next.getStringExtra("uid"));
    }

    @Test
    public void rankingIsOrderedByGoldWithMyRankLikesAndFivePagesAtMost() throws Exception {
        signIn("20");
        final ActDarenRank act = start(ActDarenRank.class, new Intent());
        final AdapterDarenRank adapter = (AdapterDarenRank)
                ((PullToRefreshRecyclerView) act.findViewById(R.id.lv)).getRefreshableView().getAdapter();
        // The first page holds 20 rows. One pull-up must add more, after which the signed-in
        // user's rank text appears.
        waitFor(() -> adapter.getItemCount() == 20);
        act.onPullUpToRefresh(null);
        waitFor(() -> adapter.getItemCount() > 20);
        final TextView myRank = (TextView) act.findViewById(R.id.tvNum);
        waitFor(() -> myRank.getText().length() > 0);
        // Gold must never rise down the list, and the row whose avatar tag is "20" must sit at the
        // rank shown in tvNum. For example, found at index 7, tvNum must read "8".
        int lastGold = Integer.MAX_VALUE;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AdapterDarenRank.ViewHolder row = row(adapter, i);
            int gold = Integer.parseInt(row.tvScore.getText().toString());
            assertTrue(gold <= lastGold);
            lastGold = gold;
            if ("20".equals(row.iv.getTag())) {
                assertEquals(String.valueOf(i + 1), myRank.getText().toString());
            }
        }
        // Rows 0 to 2 are the top three: row 0 shows its topThree view and row 2 hides its number,
        // while row 3 shows "4".
        assertEquals(View.VISIBLE, row(adapter, 0).topThree.getVisibility());
        assertEquals(View.GONE, row(adapter, 2).tvNum.getVisibility());
        assertEquals("4", row(adapter, 3).tvNum.getText().toString());

        final AdapterDarenRank.ViewHolder top = row(adapter, 0);
        final String uid = (String) top.iv.getTag();
        // Likes are read from the server before and after, so the test checks the stored count,
        // not only the screen.
        final int likes = get("/user/" + uid).getAsJsonObject("body").get("likedNumber").getAsInt();
        top.dianzan.performClick();
        // The server count is checked only after dianzan is clickable again.
        waitFor(() -> top.dianzan.isClickable());
        assertEquals(likes + 1, get("/user/" + uid).getAsJsonObject("body").get("likedNumber").getAsInt());
        assertEquals(String.valueOf(likes + 1), row(adapter, 0).tvGuanzhu.getText().toString());
        top.dianzan.performClick();
        waitFor(() -> top.dianzan.isClickable());
        assertEquals(likes, get("/user/" + uid).getAsJsonObject("body").get("likedNumber").getAsInt());

        // Pull-ups for pages 2 to 5 are fired without waiting in between; the list must then end
        // with the no-more-data toast.
        for (int page = 2; page <= 5; page++) {
            act.onPullUpToRefresh(null);
        }
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A user row without its id, or a feed article without its avatar, makes the server fail their lists. */
    @Test
    public void failedPagesShowTheListAndAreAskedForAgainAndARecreatedFeedStartsAtItsFirstPage() throws Exception {
        signIn("20");
        // An empty user row has no id, and an article with only channelId has no avatar; each
        // makes its list's server call fail.
        JsonObject user = new JsonObject();
        JsonObject article = new JsonObject();
        article.addProperty("channelId", 0);
        try {
            Store.list("user").add(user);
            final ActDarenRank rank = start(ActDarenRank.class, new Intent());
            final View rankList = rank.findViewById(R.id.lv);
            // Even after a failed load the list must be shown rather than left hidden.
            waitFor(() -> rankList.getVisibility() == View.VISIBLE);
            final AdapterDarenRank adapter = (AdapterDarenRank)
                    ((PullToRefreshRecyclerView) rankList).getRefreshableView().getAdapter();
            // The bad row is in the store when the pull-up fails. failThenRetry then takes it out
            // and pulls again, after which the list holds 20 rows.
            failThenRetry(Store.list("user"), user, () -> rank.onPullUpToRefresh(null));
            waitFor(() -> adapter.getItemCount() == 20);

            Store.list("article").add(article);
            MainActivity main = start(MainActivity.class, new Intent());
            main.findViewById(R.id.main_daren).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final FragDarenCeping feed = (FragDarenCeping) main.getSupportFragmentManager()
                    .findFragmentByTag("FragDarenCeping");
            final View feedList = feed.getView().findViewById(R.id.pull_recycle);
            waitFor(() -> feedList.getVisibility() == View.VISIBLE);
            final RecyclerView list = ((PullToRefreshRecyclerView) feedList).getRefreshableView();
            failThenRetry(Store.list("article"), article, () -> feed.onPullUpToRefresh(null));
            waitFor(() -> list.getAdapter().getItemCount() == 11);
            feed.onPullUpToRefresh(null);
            waitFor(() -> list.getAdapter().getItemCount() == 13);

            // Detaching and reattaching with commitNow rebuilds the fragment's view at once. The
            // new list must be back at the first page's 11 items, not the 13 loaded before.
            main.getSupportFragmentManager().beginTransaction().detach(feed).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(feed).commitNow();
            final RecyclerView again = ((PullToRefreshRecyclerView) feed.getView().findViewById(R.id.pull_recycle))
                    .getRefreshableView();
            waitFor(() -> again.getAdapter().getItemCount() == 11);
        } finally {
            // Removing again has no effect when failThenRetry already took the row out, and clears
            // it from the store if the test stopped midway.
            Store.list("user").remove(user);
            Store.list("article").remove(article);
        }
    }

    @Test
    public void feedLeftWhileOfflineStopsWaitingForTheNetwork() throws Exception {
        signIn("1");
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline to any code that asks
        // ConnectivityManager.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main.get().findViewById(R.id.main_daren).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is torn down while offline, and 3 s of looper time then run whatever it left
        // scheduled. There is no assertion: the test passes if none of that throws.
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void ownFansListWithoutExtrasEndsWithItsMessage() throws Exception {
        signIn("1");
        ActFensi act = start(ActFensi.class, new Intent());
        final ListView lv = (ListView) act.findViewById(android.R.id.list);
        // The ListView wraps its adapter in a HeaderViewListAdapter, so counts and rows are read
        // through the wrapped adapter.
        waitFor(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() >= 3);
        assertEquals("夜猫子", text(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv),
                R.id.name));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.ll_blank).getVisibility());
        act.onPullUpToRefresh(null);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void signIn(String userId) {
        // Stores only the user id, the one session value these tests set.
        SharePreferenceMy.setUserId(RuntimeEnvironment.getApplication(), userId);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static AdapterDarenRank.ViewHolder row(AdapterDarenRank adapter, int position) {
        // A fresh holder, built on a throwaway FrameLayout parent with view type 0 and then bound,
        // reads any position's row without it being laid out on screen.
        AdapterDarenRank.ViewHolder holder = adapter.createViewHolder(new android.widget.FrameLayout(
                RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** With the bad row still in, a pull-up fails (the server error's toast shows); with it out, it is pulled again. */
    private static void failThenRetry(List<JsonObject> rows, JsonObject bad, Runnable pullUp) throws Exception {
        // Reset first, so a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        pullUp.run();
        // The server error's toast proves the pull-up failed before the bad row is removed.
        waitFor(() -> ShadowToast.showedToast("请稍后重试"));
        rows.remove(bad);
        // The caller waits for the retried page itself.
        pullUp.run();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int followers(String uid) throws Exception {
        return get("/user/" + uid).getAsJsonObject("body").get("followerNumber").getAsInt();
    }

    /** A reply of the server, read straight. */
    static JsonObject get(String path) throws Exception {
        // Opens AppURL.ServerURL plus the path directly, outside the app's own request code, and
        // parses the reply as UTF-8 JSON.
        try (InputStreamReader in = new InputStreamReader(new URL(AppURL.ServerURL + path).openStream(),
                StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Runs the main looper (where the replies and delayed posts land), 100 ms at a time, until done; 10 s at most. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // done is checked before each step, so a condition that is already true returns without
        // idling.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the looper's clock by 100 ms and runs the tasks due by then, so
            // delayed posts fire; the 10 ms real sleep gives network threads time to post their
            // replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
