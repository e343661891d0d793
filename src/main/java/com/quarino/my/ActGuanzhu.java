/*
 * Shows the entries returned by the getFollow endpoint in a pull-to-refresh list, twenty per page,
 * for the uid passed in the launch extras or else for the signed-in user. The page field and the
 * isEnd flag carry paging state. Pull-down resets both and asks for page 0 in replace mode, while
 * pull-up bumps page and asks for the next page in append mode. The request callbacks parse the
 * JSON reply into GuanzhuListBean, push the rows into AdapterGuanzhu and end the refresh
 * animation. The adapter reports row taps back through passPosition, which opens a profile, and
 * passTag, which flips the follow state.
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
import com.quarino.javabean.GuanzhuListBean;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActGuanzhu extends ActivityFrame implements PullToRefreshBase.OnRefreshListener2, AdapterGuanzhu.OnFensiPositionListener, AdapterGuanzhu.OnGuanzhuPositionListener {
    private PullToRefreshListView mRefresh;
    private ListView lv;
    /**
     * Last page asked for. It is raised before each pull-up request and lowered again when that
     * request fails.
     */
    private int page=0;
    /**
     * Becomes true when the reply message matches the fixed text below, and stays true until a
     * pull-down.
     */
    private boolean isEnd;
    private AdapterGuanzhu mAdapter;
    private LinearLayout ll_blank;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_guanzhu);
        initView();
        // The initial load appends page 0 to the adapter's empty list.
        initData(page,State.UP);
    }
    /**
     * The parameter page hides the field of the same name, so the failure callback writes back
     * through ActGuanzhu.this.page.
     */
    private void initData(final int page, final State state){
        String url;
        try {
            // Without extras getExtras() is null and the call throws. The catch then builds the
            // same own-user URL as the empty-uid branch, e.g.
            // getFollow?uid=<own>&visitorId=<own>&page=0&size=20.
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("uid"))) {
                url = AppURL.getFollow + "?uid=" + getIntent().getExtras().getString("uid") + "&visitorId=" + SharePreferenceMy.getUserId(this) + "&page=" + page + "&size=20";
            } else {
                url = AppURL.getFollow + "?uid=" + SharePreferenceMy.getUserId(this) + "&visitorId="+ SharePreferenceMy.getUserId(this)+"&page=" + page + "&size=20";
            }
        }catch (Exception e){
            url = AppURL.getFollow + "?uid=" + SharePreferenceMy.getUserId(this) + "&visitorId="+ SharePreferenceMy.getUserId(this)+"&page=" + page + "&size=20";
        }
        new HttpUtil(url,this,false,true){
            @Override
            protected void onUIThread(String result) {
                // Gson parses the JSON reply text into GuanzhuListBean.
                GuanzhuListBean guanzhuListBean=new Gson().fromJson(result,GuanzhuListBean.class);
                if ("还没有粉丝哦".equals(guanzhuListBean.getMessage())) {
                    isEnd=true;
                }
                List<GuanzhuListBean.BodyBean> list=guanzhuListBean.getBody();
                // A null body on page 0 hides the list and shows the blank layout instead.
                if (page==0&&list==null){
                    ll_blank.setVisibility(View.VISIBLE);
                    mRefresh.setVisibility(View.INVISIBLE);
                }
                // Pull-up appends and pull-down replaces; a null body passes through to the
                // adapter unchanged.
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
                if (page!=0) ActGuanzhu.this.page=page-1;
                mRefresh.onRefreshComplete();
            }

            @Override
            protected void onUIThreadError(String errcode, String errmsg) {
                // Routing server errors into onFailure gives them the same page rollback and
                // spinner stop.
                super.onUIThreadError(errcode, errmsg);
                onFailure();
            }
        };
    }
    private void initView(){
        mRefresh= (PullToRefreshListView) findViewById(R.id.lv);
        mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mRefresh.setOnRefreshListener(this);
        lv=mRefresh.getRefreshableView();
        mAdapter=new AdapterGuanzhu(ActGuanzhu.this,null,false);
        mAdapter.setOnFensiPositionListener(this);
        mAdapter.setOnGuanzhuPositionListener(this);
        lv.setAdapter(mAdapter);
        ll_blank= (LinearLayout) findViewById(R.id.ll_blank);
        ll_blank.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts paging, and resetting isEnd allows later pull-ups to load again.
        page=0;
        isEnd=false;
        initData(page, State.DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // For example, after page 1 loaded a pull-up requests page 2. If that fails, page returns
        // to 1, so the next pull-up asks for page 2 again.
        page++;
        initData(page, State.UP);
    }
    /**
     * Chooses between appending (UP) and replacing (DOWN) the adapter rows.
     */
    private enum State {
        UP, DOWN;
    }

    @Override
    public void passPosition(int position, List<GuanzhuListBean.BodyBean> list) {
        Bundle bundle=new Bundle();
        bundle.putString("uid",list.get(position).getUserId());
        openActivity(ActDarenDetail.class,bundle);
    }

    @Override
    public void passTag(final TextView textView, final int position,final List<GuanzhuListBean.BodyBean> list) {
        if (list.get(position).isIsFollow()) {
            // When followed, sends the request with isFollow set to the negated flag, i.e. false,
            // and on success shows the unfollowed drawable.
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
            // When not followed, sends a form whose entityId and entityUid are both the target
            // user id and whose uid is the signed-in user, then shows the followed drawable on
            // success.
            Map<String,String> map=new HashMap<String, String>();
            map.put("type","user");
            map.put("entityId",list.get(position).getUserId());
            map.put("entityUid",list.get(position).getUserId());
            map.put("uid",SharePreferenceMy.getUserId(this));
            new HttpUtil(AppURL.setFollow,map,ActGuanzhu.this,false){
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
}
