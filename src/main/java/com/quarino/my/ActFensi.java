/*
 * Shows a paged list of followers, twenty per page, in a pull-to-refresh list. The list belongs to
 * the user id passed in the launch extras, or to the signed-in user when there is none. Pulling
 * down resets to page 0 and replaces the adapter's rows, while pulling up advances the page field
 * and appends. initData builds the request URL, and its callbacks parse the JSON reply, feed the
 * adapter and close the spinner; the page and isEnd fields carry paging state between calls. Row
 * taps come back from AdapterFensi through passPosition, which opens a profile, and passTag, which
 * toggles following.
 */
package com.quarino.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quarino.R;
import com.quarino.daren.ActDarenDetail;
import com.quarino.javabean.FensiListBean;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActFensi extends ActivityFrame implements AdapterFensi.OnFensiPositionListener, AdapterFensi.OnGuanzhuPositionListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView mRefresh;
    private ListView lv;
    /**
     * Index of the last page requested. Pull-up increments it before the request and a failed
     * request steps it back, so it matches the last page that actually loaded.
     */
    private int page=0;
    /**
     * Set once a reply carries the fixed message text checked below, and cleared only by
     * pull-down, so further pull-ups just end with the end-of-data toast.
     */
    private boolean isEnd;
    private AdapterFensi mAdapter;
    private LinearLayout ll_blank;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_fensi);
        initView();
        // The first load uses State.UP, which appends to the adapter's still-empty list.
        initData(page, State.UP);
    }
    private void initView(){
        mRefresh= (PullToRefreshListView) findViewById(R.id.lv);
        // BOTH enables pull-down and pull-up, which reach the two OnRefreshListener2 callbacks
        // below.
        mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mRefresh.setOnRefreshListener(this);
        lv=mRefresh.getRefreshableView();
        // With no starting list and fullClickable false, only the avatar, not the whole row, opens
        // a profile.
        mAdapter=new AdapterFensi(ActFensi.this,null,false);
        mAdapter.setOnFensiPositionListener(this);
        mAdapter.setOnGuanzhuPositionListener(this);
        mRefresh.setAdapter(mAdapter);
        ll_blank= (LinearLayout) findViewById(R.id.ll_blank);
        ll_blank.setVisibility(View.INVISIBLE);
    }
    /**
     * The page parameter shadows the field, so the callbacks write the field through
     * ActFensi.this. For example, page 2 with a uid extra requests
     * getFollowers?uid=<extra>&visitorId=<own id>&page=2&size=20.
     */
    private void initData(final int page, final State state){
        String url;
        try {
            // getExtras() is null when the activity started without extras. The resulting
            // NullPointerException lands in the catch, which, like an empty uid, falls back to the
            // signed-in user's own list.
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("uid"))) {
                url = AppURL.getFollowers + "?uid=" + getIntent().getExtras().getString("uid") + "&visitorId=" + SharePreferenceMy.getUserId(this) + "&page=" + page + "&size=20";
            } else {
                url = AppURL.getFollowers + "?uid=" + SharePreferenceMy.getUserId(this) + "&visitorId=" + SharePreferenceMy.getUserId(this) + "&page=" + page + "&size=20";
            }
        }catch (Exception e){
            url = AppURL.getFollowers + "?uid=" + SharePreferenceMy.getUserId(this) + "&visitorId="+ SharePreferenceMy.getUserId(this)+"&page=" + page + "&size=20";
        }
        new HttpUtil(url,ActFensi.this,false,true){
            @Override
            protected void onUIThread(String result) {
                // The result is JSON text that Gson maps onto FensiListBean.
                FensiListBean fensiListBean=new Gson().fromJson(result,FensiListBean.class);
                if ("还没有粉丝哦".equals(fensiListBean.getMessage())) {
                    isEnd=true;
                }
                List<FensiListBean.BodyBean> list=fensiListBean.getBody();
                // An empty first page swaps the list for the blank placeholder.
                if (page==0&&list==null){
                    ll_blank.setVisibility(View.VISIBLE);
                    mRefresh.setVisibility(View.INVISIBLE);
                }
                // A null body is still passed on, and both addRes and updateRes ignore it.
                if (state== State.UP){
                    mAdapter.addRes(list);
                }else {
                    mAdapter.updateRes(list);
                }
                if (!isEnd) {
                    mRefresh.onRefreshComplete();
                } else if(page!=0){
                    mRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefresh.onRefreshComplete();
                            Toasts.showShort("没有更多数据了");
                        }
                    },800);
                } else {
                    mRefresh.onRefreshComplete();
                }
            }

            @Override
            protected void onFailure() {
                // A failed page is asked for again by the next pull-up.
                if (page!=0) ActFensi.this.page=page-1;
                mRefresh.onRefreshComplete();
            }

            @Override
            protected void onUIThreadError(String errcode, String errmsg) {
                // Server-reported errors get the same page rollback and spinner stop as a
                // transport failure.
                super.onUIThreadError(errcode, errmsg);
                onFailure();
            }
        };
    }
    @Override
    public void passPosition(int position, List<FensiListBean.BodyBean> list) {
        Bundle bundle=new Bundle();
        bundle.putString("uid",list.get(position).getUserId());
        openActivity(ActDarenDetail.class,bundle);
    }

    @Override
    public void passTag(final TextView textView, final int position,final List<FensiListBean.BodyBean> list) {
        if (list.get(position).isIsFollow()) {
            // Already followed: the URL carries isFollow=false (the negated flag), and success
            // resets the button to the unfollowed drawable.
            new HttpUtil(AppURL.setFollow + "?type=user&uid=" + SharePreferenceMy.getUserId(this) + "&entityId=" + list.get(position).getUserId() + "&entityUid=" +list.get(position).getUserId() + "&isFollow=" + !list.get(position).isIsFollow(), null,null,this,false,true) {
                @Override
                protected void onUIThread(String result) {
                    textView.setBackgroundResource(R.drawable.guanzhu);
                    list.get(position).setIsFollow(false);
                }

                @Override
                protected void onFailure() {

                }
            };
        }else {
            // Not followed: posts a form map whose entityId and entityUid are both the tapped
            // user's id and whose uid is the signed-in user.
            Map<String,String> map=new HashMap<String, String>();
            map.put("type","user");
            map.put("entityId",list.get(position).getUserId());
            map.put("entityUid",list.get(position).getUserId());
            map.put("uid",SharePreferenceMy.getUserId(this));
            new HttpUtil(AppURL.setFollow,map,ActFensi.this,false){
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

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clearing isEnd lets pull-ups page again after a refresh.
        page=0;
        isEnd=false;
        initData(page, State.DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        page++;
        initData(page, State.UP);
    }
    /**
     * UP appends the reply to the adapter, and DOWN replaces its contents.
     */
    private enum State {
        UP, DOWN;
    }
}
