/*
 * Searches users by nickname and lists them with paging, follow toggles and a video call action.
 * initData sends the query for one page and appends the results to the adapter; onEditorAction
 * starts a new search at page 0, and onPullUpToRefresh asks for the next page. The page and isEnd
 * fields carry paging state across these calls, and a failed request rolls page back. Row
 * callbacks from AdapterFensi either start an outgoing video call or flip the follow state on the
 * server and in the row.
 */
package com.quarino.kissremote;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.quarino.R;
import com.quarino.javabean.FensiListBean;
import com.quarino.my.AdapterFensi;
import com.utils.app.ActivityFrame;
import com.utils.app.BaseApp;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.DpOrSp2PxUtil;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActUserSearch extends ActivityFrame implements TextView.OnEditorActionListener, AdapterFensi.OnFensiPositionListener, AdapterFensi.OnGuanzhuPositionListener, PullToRefreshBase.OnRefreshListener2 {

    private EditText mEdt;
    private PullToRefreshListView mRefresh;
    private AdapterFensi mAdapter;
    private ListView lv;
    /**
     * Set when the server replies with the message " no content "; only a new search clears it.
     */
    private boolean isEnd;
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_user_search);
        initView();
    }

    private void initView() {
        mEdt = (EditText) findViewById(R.id.edt_search);

        Drawable drawable = getResources().getDrawable(R.drawable.icon_search_small);
        // setCompoundDrawables draws with the drawable's bounds, so an 18dp square is set first; a
        // null drawable leaves the field without a left icon.
        if (drawable != null)
            drawable.setBounds(0, 0, DpOrSp2PxUtil.dp2pxConvertInt(this, 18f), DpOrSp2PxUtil.dp2pxConvertInt(this, 18f));
        mEdt.setCompoundDrawables(drawable, null, null, null);
        mEdt.setOnEditorActionListener(this);

        CharSequence hint = mEdt.getHint();
        SpannableString ss = new SpannableString(hint);
        // 15 with dip set to true sizes only the hint at 15dp, whatever the field's own text size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
        mEdt.setHintTextColor(getResources().getColor(R.color.outtime));
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEdt.setHint(new SpannedString(ss));

        mRefresh = (PullToRefreshListView) findViewById(R.id.lv);
        mRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mRefresh.setOnRefreshListener(this);
        lv = mRefresh.getRefreshableView();
        mAdapter = new AdapterFensi(this, null, true);
        mAdapter.setOnFensiPositionListener(this);
        mAdapter.setOnGuanzhuPositionListener(this);
        lv.setAdapter(mAdapter);

        // The first load runs at creation with the field's current text as the name.
        initData(0);
    }

    private void initData(final int page) {
        // The name is trimmed and passed through Uri.encode so spaces and non-ASCII characters
        // survive the query string.
        new HttpUtil(AppURL.searchUser + "&visitorId=" + SharePreferenceMy.getUserId(this) + "&page=" + page + "&name=" + Uri.encode(mEdt.getText().toString().trim()), this, false) {
            @Override
            protected void onUIThread(String result) {
                FensiListBean fensiListBean = new Gson().fromJson(result, FensiListBean.class);
                if (" no content ".equals(fensiListBean.getMessage())) isEnd = true;
                List<FensiListBean.BodyBean> list = fensiListBean.getBody();
                // These checks read the page parameter captured by this request, not the field, so
                // each response acts on the page it asked for; an empty first page shows a
                // not-found toast.
                if (page == 0 && list == null) {
                    Toasts.showShort("未搜索到指定用户");
                }
                mAdapter.addRes(list);
                if (!isEnd) {
                    mRefresh.onRefreshComplete();
                } else {
                    // Page 0 only comes from the initial load or a new search, never from a pull,
                    // so there is no refresh indicator to close.
                    if (page == 0) return;
                    // For later pages the indicator closes after 800 ms together with the
                    // no-more-data toast.
                    mRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefresh.onRefreshComplete();
                            Toasts.showShort("没有更多数据了");
                        }
                    }, 800);
                }
            }

            @Override
            protected void onFailure() {
                // A failed page is asked for again by the next pull-up.
                if (page != 0) ActUserSearch.this.page = page - 1;
                mRefresh.onRefreshComplete();
            }

            @Override
            protected void onUIThreadError(String errcode, String errmsg) {
                super.onUIThreadError(errcode, errmsg);
                onFailure();
            }
        };
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Runs for the keyboard's search action or a hardware search key; the event is consumed
        // even when the text is empty.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
            if (!TextUtils.isEmpty(mEdt.getText().toString().trim())) {
                // Paging is reset and the list cleared so results of the previous query are not
                // mixed with the new ones.
                page = 0;
                isEnd = false;
                mAdapter.clear();
                initData(page);
            } else Toasts.showShort("请输入昵称");
            return true;
        }
        return false;
    }

    @Override
    public void passPosition(int position, List<FensiListBean.BodyBean> list) {
        // A call to the signed-in user's own id is refused by comparing the row's id with the
        // stored one.
        if (list.get(position).getUserId().equals(SharePreferenceMy.getUserId(BaseApp.context))) {
            Toasts.showLong("不能与自己游戏！");
            return;
        }
        if (!EMClient.getInstance().isConnected()) {
            // A video call needs a live EMClient connection; without one only a toast is shown.
            Toast.makeText(this, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        } else startActivity(new Intent(this, VideoCallActivity.class)
                .putExtra("username", list.get(position).getUserId())
                .putExtra("isComingCall", false)
                .putExtra("userNickname", list.get(position).getName())
                .putExtra("avatarUrl", list.get(position).getAvatar())
                .putExtra("localAvatarUrl", SharePreferenceMy.getAvatarUrl(this)));
    }

    @Override
    public void passTag(final TextView textView, final int position, final List<FensiListBean.BodyBean> list) {
        if (list.get(position).isIsFollow()) {
            // Already followed: the unfollow request carries isFollow=false in the URL, and on
            // success the button and model flag flip back so the next tap follows again.
            new HttpUtil(AppURL.setFollow + "?type=user&uid=" + SharePreferenceMy.getUserId(this) + "&entityId=" + list.get(position).getUserId() + "&entityUid=" + list.get(position).getUserId() + "&isFollow=false", null, null, this, false, true) {
                @Override
                protected void onUIThread(String result) {
                    textView.setBackgroundResource(R.drawable.guanzhu);
                    list.get(position).setIsFollow(false);
                }

                @Override
                protected void onFailure() {

                }
            };
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("type", "user");
            map.put("entityId", list.get(position).getUserId());
            map.put("entityUid", list.get(position).getUserId());
            map.put("uid", SharePreferenceMy.getUserId(this));
            // Not followed: the follow request is sent with a parameter map; a failure leaves both
            // the button and the model unchanged.
            new HttpUtil(AppURL.setFollow, map, this, false) {
                @Override
                protected void onUIThread(String result) {
                    textView.setBackgroundResource(R.drawable.yiguanzhu);
                    list.get(position).setIsFollow(true);
                }

                @Override
                protected void onFailure() {

                }
            };
        }
    }

    /**
     * Left empty because the list only allows pulling from the end.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page count rises before the request and is rolled back if it fails, so the next
        // pull asks for that page again.
        page++;
        initData(page);
    }
}
