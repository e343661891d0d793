/*
 * Tests, as signed-in user 1, the ActUserList hub and ActUserSearch against the local server's
 * stored users, follows and logins. The hub floats users on a danmaku view: online users come
 * first and the signed-in user never appears. Its fans tab can follow and unfollow a user, and
 * back walks from a tab to the floating page before it finishes. The search refuses an empty name,
 * narrows by nickname and starts a video call only while the chat client is logged in. Pull-ups
 * that fail offline must hide their spinner and keep their page, so the next pull-up asks for it
 * again. Waits use idleUntil, and rows are found by the nickname shown.
 */
package com.quarino.kissremote;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.quarino.R;
import com.utils.tools.SharePreferenceMy;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.quarino.ServerTest;
import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kiss remote hub (floating users, fans tab, back), the user search and a call started from it, as user 1 (小Q). */
@RunWith(RobolectricTestRunner.class)
public class KissRemoteTest extends ServerTest {

    @Before
    public void signIn() {
        // Each test runs as user 1, whom the hub must leave out.
        SharePreferenceMy.setUserId(RuntimeEnvironment.getApplication(), "1");
    }

    @Test
    public void hubFloatsOnlineUsersFirstAndNeverOneself() throws Exception {
        List<JsonObject> logins = new ArrayList<>();
        // Login records for users 1 and 3 mark both as online; user 3 is the one shown as 蓝莓 in
        // the other tests.
        for (String uid : new String[] {"1", "3"}) {
            JsonObject login = new JsonObject();
            login.addProperty("uid", uid);
            Store.add("userLogin", "userLoginId", login);
            logins.add(login);
        }
        try {
            ActUserList act = Robolectric.setupActivity(ActUserList.class);
            // Robolectric runs each float to its end at once, so the items are noted as they are added, from the
            // first load or, if that one is already shown, from the reload it schedules.
            final List<String> shown = new ArrayList<>();
            ((ViewGroup) act.findViewById(R.id.danmakuView)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewAdded(View parent, View child) {
                    shown.add(((TextView) child.findViewById(R.id.name)).getText().toString());
                }

                public void onChildViewRemoved(View parent, View child) {
                }
            });
            // Thirty seconds of looper time lets the first load and any reload it schedules run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            idleUntil(() -> shown.contains("夜猫子"));
            // The online user is floated first; 夜猫子 comes later and 小Q, user 1, not at all.
            assertEquals("蓝莓", shown.get(0));
            assertTrue(shown.contains("夜猫子"));
            assertFalse(shown.contains("小Q"));
        } finally {
            // The login records are removed in finally so other tests see the same users online.
            Store.list("userLogin").removeAll(logins);
        }
    }

    @Test
    public void fansTabFollowReachesTheServerAndBackReturnsToTheFloatingPage() throws Exception {
        final ActUserList act = Robolectric.setupActivity(ActUserList.class);
        act.findViewById(R.id.rb_controller_fensi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView lv = ((PullToRefreshListView) act.findViewById(R.id.lv)).getRefreshableView();
        // The badge on 蓝莓's row in the fans list toggles following.
        final TextView badge = (TextView) row(lv, "蓝莓").findViewById(R.id.guanzhu);
        badge.performClick();
        // The badge changes only once the server's reply arrives, so the test waits for it before
        // reading the store.
        idleUntil(() -> shadowOf(badge.getBackground()).getCreatedFromResId() == R.drawable.yiguanzhu);
        // The store now holds a follow from user 1 to user 3.
        assertTrue(follow() != null);
        badge.performClick();
        idleUntil(() -> shadowOf(badge.getBackground()).getCreatedFromResId() == R.drawable.guanzhu);
        assertNull(follow());

        // The first back hides the fans tab and shows the floating page again without finishing.
        act.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.isFinishing());
        assertFalse(act.getSupportFragmentManager().findFragmentByTag("FragDanmaku").isHidden());
        assertTrue(act.getSupportFragmentManager().findFragmentByTag("FragFensi").isHidden());
        act.findViewById(R.id.back).performClick();
        // A second back from the floating page finishes the activity.
        assertTrue(act.isFinishing());
    }

    @Test
    public void searchRefusesAnEmptyNameFindsByNameAndCallsTheUser() throws Exception {
        ActUserSearch act = Robolectric.setupActivity(ActUserSearch.class);
        EditText edt = (EditText) act.findViewById(R.id.edt_search);
        // The search box is empty, so the search is refused with a toast.
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        // The search is made once the first list, all users, is shown: its reply would add to the search's.
        final ListView lv = ((PullToRefreshListView) act.findViewById(R.id.lv)).getRefreshableView();
        // Rows are counted without the header and footer; the first page of all users holds ten.
        idleUntil(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 10);
        edt.setText("蓝");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only 蓝莓 matches 蓝.
        idleUntil(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1);
        View row = row(lv, "蓝莓");

        // With the chat client logged out, clicking the row shows the not-connected toast and
        // starts nothing.
        EMClient.getInstance().logout(true);
        row.findViewById(R.id.ll_container).performClick();
        assertEquals(act.getString(R.string.not_connect_to_server), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        // The callbacks are empty; the test only needs the client logged in for the next click.
        EMClient.getInstance().login("1", "pwd", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        row.findViewById(R.id.ll_container).performClick();
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        // The call carries user 3's id, nickname and avatar, whose URL ends with the stored file's
        // path.
        assertEquals("3", call.getStringExtra("username"));
        assertEquals("蓝莓", call.getStringExtra("userNickname"));
        assertTrue(call.getStringExtra("avatarUrl").endsWith("/files/avatar_1.png"));

        edt.setText("没有这个人");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> "未搜索到指定用户".equals(ShadowToast.getTextOfLatestToast()));
        // Logged out again so the chat client's state does not carry into other tests.
        EMClient.getInstance().logout(true);
    }

    @Test
    public void aPullUpThatFailsOfflineEndsItsSpinnerAndTheNextOneAsksForThatPageAgain() throws Exception {
        // The search lists all 25 users, 10 a page: page 1 fails, the next pull-up brings it.
        ActUserSearch search = Robolectric.setupActivity(ActUserSearch.class);
        PullToRefreshListView refresh = (PullToRefreshListView) search.findViewById(R.id.lv);
        ListView lv = refresh.getRefreshableView();
        // getCount minus 2 leaves out the header and the footer.
        idleUntil(() -> lv.getAdapter().getCount() - 2 == 10);
        offlinePullUp(refresh);
        pullUp(refresh);
        // After the failed pull-up, the next one loads the same page, giving twenty rows.
        idleUntil(() -> lv.getAdapter().getCount() - 2 == 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second of looper time adds nothing, so the page was loaded only once.
        assertEquals(20, lv.getAdapter().getCount() - 2);

        // Follows and fans hold one page each: after the failure the next pull-up reaches the end.
        ActUserList hub = Robolectric.setupActivity(ActUserList.class);
        for (String tab : new String[] {"FragGuanzhu", "FragFensi"}) {
            // Each tab is shown by its radio button before its fragment's list is read.
            hub.findViewById(tab.equals("FragFensi") ? R.id.rb_controller_fensi : R.id.rb_controller_guanzhu).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            refresh = (PullToRefreshListView) hub.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.lv);
            ListView rows = refresh.getRefreshableView();
            // Waits for the tab's first page of rows.
            idleUntil(() -> rows.getAdapter().getCount() > 2);
            offlinePullUp(refresh);
            pullUp(refresh);
            idleUntil(() -> {
                // Each try advances the looper 100 ms, until the last-page toast has been shown.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return ShadowToast.showedToast("没有更多数据了");
            });
        }
    }

    /**
     * A pull-up whose request fails as with no network: the call is cancelled before the server answers. Waits for
     * its spinner, the footer row's indicator, to end: another call cancelled with it may toast first.
     */
    private static void offlinePullUp(PullToRefreshListView refresh) {
        // Cleared so that the wait below is met only by a toast from this failure.
        ShadowToast.reset();
        synchronized (Store.class) {
            pullUp(refresh);
            // cancelAll cancels every queued and running call of the shared OkHttp client, not
            // only this pull-up's.
            OkHttpUtils.getOkHttpClient().dispatcher().cancelAll();
        }
        ListView lv = refresh.getRefreshableView();
        // The footer is the adapter's last item, and its first child is the loading indicator.
        View indicator = ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        idleUntil(() -> indicator.getVisibility() == View.GONE && ShadowToast.shownToastCount() > 0);
        // Cleared again so that later waits on toasts are not met by this one.
        ShadowToast.reset();
    }

    /** Drags the list up from its end, as a user's pull-up does. */
    public static void pullUp(PullToRefreshListView refresh) {
        ListView lv = refresh.getRefreshableView();
        lv.setSelection(lv.getCount() - 2); // the last row: the footer, the end indicator, takes no selection
        // Lets the list scroll to the selected row before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // Presses at y 300, moves to 250, then releases at 100: an upward drag from the list's
        // end.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 100}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }

    /**
     * Returns the stored follow of user 3 by user 1, or null when there is none.
     */
    private static JsonObject follow() {
        for (JsonObject f : Store.list("userFollow")) {
            if ("1".equals(f.get("uid").getAsString()) && "3".equals(f.get("entityId").getAsString())) return f;
        }
        return null;
    }

    /** Waits for the list row showing name and returns it. */
    private static View row(final ListView lv, final String name) throws Exception {
        // A one-element array lets the lambda hand back the row it finds; if several rows match,
        // the last one found is kept.
        final View[] found = new View[1];
        idleUntil(() -> {
            for (int i = 0; i < lv.getChildCount(); i++) {
                TextView text = (TextView) lv.getChildAt(i).findViewById(R.id.name);
                if (text != null && name.equals(text.getText().toString())) found[0] = lv.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

}
