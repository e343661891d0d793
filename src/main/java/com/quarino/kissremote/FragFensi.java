/*
 * Shows a paged list of the current user's followers with pull-to-refresh at both ends. A
 * pull-down reloads page 0 and replaces the adapter contents, and a pull-up requests the next page
 * of 20 and appends it. An end flag, set from the server's message text, changes how later pages
 * complete. The adapter reports two kinds of taps back through two listener methods. A row tap
 * starts a video call to that user, and a tag tap follows or unfollows that user, updating the
 * button and the row's flag on success.
 */
package com.quarino.kissremote;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.utils.app.BaseApp;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragFensi extends Fragment implements AdapterFensi.OnFensiPositionListener, AdapterFensi.OnGuanzhuPositionListener, PullToRefreshBase.OnRefreshListener2 {


    private View view;
    private PullToRefreshListView mRefresh;
    private ListView lv;
    private AdapterFensi mAdapter;
    private LinearLayout ll_blank;
    /**
     * Zero-based page index, sent as the page parameter with a fixed size of 20.
     */
    private int page=0;
    /**
     * UP appends the fetched rows through addRes; DOWN replaces them through updateRes.
     */
    private enum State{
        UP,DOWN
    }
    /**
     * Set once the server reports the end of the list; only a pull-down clears it.
     */
    private boolean isEnd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_fensi, container,false);
        initView();
        // The first load uses UP, appending to the adapter that was created with no rows.
        initData(page,State.UP);
        return view;
    }

    private void initView() {
        mRefresh = (PullToRefreshListView) view.findViewById(R.id.lv);
        // BOTH enables pull-down refresh and pull-up loading on the same list.
        mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mRefresh.setOnRefreshListener(this);
        lv = mRefresh.getRefreshableView();
        mAdapter = new AdapterFensi(getContext(), null,true);
        mAdapter.setOnFensiPositionListener(this);
        mAdapter.setOnGuanzhuPositionListener(this);
        lv.setAdapter(mAdapter);
        ll_blank = (LinearLayout) view.findViewById(R.id.ll_blank);
        // The blank layout stays hidden until page 0 comes back with no body.
        ll_blank.setVisibility(View.INVISIBLE);
    }

    private void initData(int page, final State state) {
        // The stored user id is sent as both the owner (uid) and the visitor.
        String url= AppURL.getFollowers+"?uid="+SharePreferenceMy.getUserId(getContext())+"&visitorId="+SharePreferenceMy.getUserId(getContext())+"&page="+page+"&size=20";
        new HttpUtil(url, getContext(),false,true) {
            @Override
            protected void onUIThread(String result) {
                FensiListBean fensiListBean=new Gson().fromJson(result,FensiListBean.class);
                // When the server's message equals this fixed text, the list is treated as ended.
                if("还没有粉丝哦".equals(fensiListBean.getMessage())){
                    isEnd=true;
                }
                List<FensiListBean.BodyBean> beans = fensiListBean.getBody();
                // Only an empty first page switches the screen to the blank layout; an empty later
                // page just adds nothing.
                if(page==0&&beans==null){
                    ll_blank.setVisibility(View.VISIBLE);
                    mRefresh.setVisibility(View.INVISIBLE);
                }
                if(state==State.UP)
                    mAdapter.addRes(beans);
                else
                    mAdapter.updateRes(beans);
                if(!isEnd) {
                    mRefresh.onRefreshComplete();
                }else {
                    // Past page 0, reaching the end delays completion by 800 ms and then shows a
                    // no-more-data toast; on page 0 it completes at once.
                    if(page!=0){
                        mRefresh.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRefresh.onRefreshComplete();
                                Toasts.showShort("没有更多数据了");
                            }
                        },800);
                    }else {
                        mRefresh.onRefreshComplete();
                    }
                }
            }

            // Inside the callback, page is the captured parameter, so the field is written through
            // FragFensi.this; page 0 is never rolled back.
            @Override
            protected void onFailure() {
                // A failed page is asked for again by the next pull-up.
                if(page!=0) FragFensi.this.page=page-1;
                mRefresh.onRefreshComplete();
            }

            @Override
            protected void onUIThreadError(String errcode, String errmsg) {
                super.onUIThreadError(errcode, errmsg);
                // Server-reported errors take the same rollback path as transport failures.
                onFailure();
            }
        };
    }

    //跳转聊天
    @Override
    public void passPosition(int position, List<FensiListBean.BodyBean> list) {
        // Tapping one's own row shows a message instead of calling.
        if(!list.get(position).getUserId().equals(SharePreferenceMy.getUserId(BaseApp.context))){
            // A call starts only while the chat client is connected. The intent carries the
            // callee's id, name and avatar, plus the local avatar, marked as outgoing and not a
            // robot.
            if (!EMClient.getInstance().isConnected()) {
                Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(getActivity(), VideoCallActivity.class).putExtra("username", list.get(position).getUserId())
                        .putExtra("isComingCall", false).putExtra("userNickname",list.get(position).getName())
                        .putExtra("avatarUrl",list.get(position).getAvatar()).putExtra("localAvatarUrl", SharePreferenceMy.getAvatarUrl(getContext())).putExtra("isRobot", false));
            }
        }else {
            Toasts.showLong("不能与自己游戏！");
        }
    }

    @Override
    public void passTag(final TextView textView, final int position, final List<FensiListBean.BodyBean> list) {

        // The row's current flag picks the action: followed rows send an unfollow request with
        // isFollow=false in the URL, others send a follow request with a parameter map. The
        // drawable and flag change only on success, so a failed request leaves both as they were.
        if(list.get(position).isIsFollow()){
            new HttpUtil(AppURL.setFollow+"?type=user&uid="+ SharePreferenceMy.getUserId(getContext())+"&entityId="+list.get(position).getUserId()+"&entityUid="+list.get(position).getUserId()+"&isFollow=false",null,null, getContext(),false,true) {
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
            // Both entityId and entityUid carry the target user's id.
            Map<String,String> map=new HashMap<>();
            map.put("type","user");
            map.put("entityId",list.get(position).getUserId());
            map.put("entityUid",list.get(position).getUserId());
            map.put("uid", SharePreferenceMy.getUserId(getContext()));
            new HttpUtil(AppURL.setFollow,map, getContext(),false) {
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
     * 下拉刷新
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting the end flag lets later pull-ups load again after the list had ended.
        page=0;
        isEnd=false;
        initData(page,State.DOWN);
    }

    /**
     * 上拉加载
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number is advanced before the request and rolled back if the request fails.
        page++;
        initData(page,State.UP);
    }
}
