/*
 * Shows the gold leaderboard together with the signed-in user's rank, money, liked count and gold
 * score. With no connection at creation it shows a toast and checks again every 1.5 seconds
 * through mHandler, and builds the views only once a connection is found. The list is a
 * pull-to-refresh RecyclerView fed 20 entries per page. A pull-down reloads page 0 and replaces
 * the list, and a pull-up appends the next page up to page 4. The page field records which page
 * was last requested.
 */
package com.quarino.daren;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quarino.R;
import com.quarino.javabean.DarenRank;
import com.quarino.javabean.DarenRankForSelf;
import com.quarino.javabean.UserInfoBean;
import com.quarino.ui.view.PullToRefreshRecyclerView;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;

import java.util.List;

public class ActDarenRank extends ActivityFrame implements Handler.Callback, PullToRefreshBase.OnRefreshListener2 {

    private TextView tvNum;
    private TextView tvName;
    private TextView tvGuanzhu;
    private TextView tvGoldNum;
    private TextView tvScore;
    private SimpleDraweeView iv;
    private ProgressBar pb;

    private PullToRefreshRecyclerView mRefresh;
    private RecyclerView mRecycle;
    private Handler mHandler;
    /**
     * what code of the delayed connectivity check; onDestroy removes pending ones so no check runs
     * after the activity is gone.
     */
    private static final int INTERNET_INVALID = 100;
    private AdapterDarenRank mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_darendank);
        initView();
    }

    private void initView() {
        mHandler = new Handler(this);
        // Views and requests wait for a connection; the check in handleMessage calls setView once
        // one appears.
        if (!NetworkUtils.isConnectInternet(this)) {
            Toasts.showShort("网络错误,请检查您的网络！");
            mHandler.sendEmptyMessageDelayed(INTERNET_INVALID, 1500);
        } else {
            setView();
        }
    }

    private void setView() {
        tvNum = (TextView) findViewById(R.id.tvNum);
        tvName = (TextView) findViewById(R.id.tvName);
        tvGuanzhu = (TextView) findViewById(R.id.tvGuanzhu);
        tvGoldNum = (TextView) findViewById(R.id.tvGoldNum);
        tvScore = (TextView) findViewById(R.id.tvScore);
        iv = (SimpleDraweeView) findViewById(R.id.ivHead);
        pb = (ProgressBar) findViewById(R.id.pb);
        mRefresh = (PullToRefreshRecyclerView) findViewById(R.id.lv);
        mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mRefresh.setOnRefreshListener(this);
        // Hidden until the first page reply, whether it succeeds or fails.
        mRefresh.setVisibility(View.GONE);
        mRecycle = mRefresh.getRefreshableView();
        mRecycle.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // Starts with no data; each reply either appends through addRes or replaces through
        // updateRes.
        mAdapter = new AdapterDarenRank(this, null);
        mRecycle.setAdapter(mAdapter);
        initDataSelf();
        // The first load uses State.UP with page still 0, so page 0 is appended to the empty
        // adapter.
        initData(page, State.UP);
    }

    private void initDataSelf() {
        // Fetches the user's position by gold; the body is shown as text in tvNum.
        new HttpUtil(AppURL.getSelfRanks + SharePreferenceMy.getUserId(this) + "&field=gold", this, false) {
            @Override
            protected void onUIThread(String result) {
                DarenRankForSelf darenRankForSelf = new Gson().fromJson(result, DarenRankForSelf.class);
                tvNum.setText(darenRankForSelf.getBody());
                tvName.setText(SharePreferenceMy.getUserName(ActDarenRank.this));
            }

            @Override
            protected void onFailure() {

            }
        };

        String url = AppURL.myInfo + SharePreferenceMy.getUserId(this);
        new HttpUtil(url, this, false) {
            @Override
            protected void onUIThread(String result) {
                UserInfoBean userInfoBean = new Gson().fromJson(result, UserInfoBean.class);
                UserInfoBean.BodyBean bodyBean = userInfoBean.getBody();
                tvGuanzhu.setText(String.valueOf(bodyBean.getLikedNumber()));
                tvGoldNum.setText(String.valueOf(bodyBean.getMoney()));
                iv.setImageURI(Uri.parse(bodyBean.getAvatar()));
                // One progress step per full 1000 gold by integer division, e.g. 2500 gold gives
                // 2.
                int gold = bodyBean.getGold();
                int progress = 0;
                try {
                    progress = gold / 1000;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                pb.setProgress(progress);
                tvScore.setText(String.valueOf(gold));
            }

            @Override
            protected void onFailure() {

            }
        };
    }

    private void initData(int page, final State state) {
        // Requests 20 entries of the given page, sorted by gold with the highest first.
        new HttpUtil(AppURL.getRanks + "?visitorId=" + SharePreferenceMy.getUserId(this) +
                "&page=" + page + "&size=20&sort=gold,desc", this, false) {
            @Override
            protected void onUIThread(String result) {
                DarenRank darenRank = new Gson().fromJson(result, DarenRank.class);
                List<DarenRank.BodyBean> bodyBeen = darenRank.getBody();
                // UP appends a page to the list; DOWN, used by pull-down, replaces it.
                if (state == State.UP) {
                    mAdapter.addRes(bodyBeen);
                } else {
                    mAdapter.updateRes(bodyBeen);
                }
                // Ends the refresh indicator; the failure path does the same, so a pull never
                // stays spinning.
                mRefresh.onRefreshComplete();
                mRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailure() {
                // A failed pull-up or first load gives its page back, so the next pull-up asks for it again.
                if (state == State.UP) ActDarenRank.this.page = page - 1;
                mRefresh.onRefreshComplete();
                mRefresh.setVisibility(View.VISIBLE);
            }

            // A reply with an error code is treated like a network failure, so it also gives back
            // its page.
            @Override
            protected void onUIThreadError(String errcode, String errmsg) {
                super.onUIThreadError(errcode, errmsg);
                onFailure();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(INTERNET_INVALID);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case INTERNET_INVALID:
                // Keeps checking every 1.5 seconds until connected; pending checks are removed
                // before setView so the views are built only once.
                if (!NetworkUtils.isConnectInternet(this)) {
                    mHandler.sendEmptyMessageDelayed(INTERNET_INVALID, 1500);
                } else {
                    mHandler.removeMessages(INTERNET_INVALID);
                    setView();
                }
                break;
        }
        return false;
    }

    private enum State {
        UP, DOWN
    }

    /**
     * Last page requested, less one once that page failed to come. A pull-down resets it to 0.
     */
    private int page;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Starts over from page 0 and replaces the list.
        page = 0;
        initData(page, State.DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        LogUtil.d("onPullUpToRefresh last page=" + page);
        // Pages 0 to 4 can load, 5 pages of 20 or at most 100 entries; with page at 4, further
        // pull-ups only close the indicator after 800 ms and show a toast.
        if (page < 4) {
            page++;
            initData(page, State.UP);
        } else {
            mRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefresh.onRefreshComplete();
                    Toasts.showShort("没有更多数据了");
                }
            }, 800);
        }
    }
}
