/*
 * Shows other users as scrolling danmaku and refreshes them on a timer. A fetch of the online list
 * drops the current user's entry. If fewer than 20 entries remain, it fetches the offline list and
 * appends its entries that have an avatar. The merged list goes to DanmuControl through setData.
 * setData schedules handler message 1, which repeats the same fetch, so the fragment keeps
 * refreshing while it is resumed. onPause cancels message 1 and onResume schedules it again,
 * except on the first resume, when initData's fetch is already running.
 */
package com.quarino.kissremote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.quarino.R;
import com.quarino.javabean.UserListOnline;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.SharePreferenceMy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * kiss远程
 */
public class FragDanmaku extends Fragment implements Handler.Callback{

    private View view;
    /**
     * Created in onCreateView before initView, because initView hands the danmaku view to it.
     */
    private DanmuControl mDanmuControl;
    private IDanmakuView mDanmakuView;
    /**
     * Holds the latest fetched list; each fetch replaces it, then it is extended in place with
     * offline entries.
     */
    private List<UserListOnline.BodyBean> mList;
    /**
     * Passed to the controller by message 0, 200 ms after the view is built.
     */
    private ArrayList<UserListOnline.BodyBean> mBeginlist;
    private String userId;
    private Handler mHandler;
    /**
     * Makes the first onResume skip scheduling a refresh, since initData already starts the first
     * fetch.
     */
    private boolean isFirst=true;
    /**
     * Size of the last merged list; it sets the refresh delay in setData and in onResume.
     */
    private int mSize;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_danmaku, container, false);
        mDanmuControl=new DanmuControl(getContext());
        initView();
        return view;
    }

    /**
     * 初始化View
     */
    private void initView() {
        mDanmakuView = (IDanmakuView) view.findViewById(R.id.danmakuView);
        mDanmuControl.setDanmakuView(mDanmakuView);
        userId = SharePreferenceMy.getUserId(getContext());
        mBeginlist = new ArrayList<>();
        // The handler uses this fragment as its Callback, so messages arrive in handleMessage:
        // what 0 adds the initial list, what 1 triggers a refresh fetch.
        mHandler=new Handler(this);
        mHandler.sendEmptyMessageDelayed(0,200);
        //开始所有弹幕收集完后显示
        initData();
    }

    /**
     * Hands the current list to the controller and schedules the next refresh (message 1), only
     * while the page is resumed: onResume schedules it again. The delay grows with the list: 20
     * items give 20*650+6200 = 19200 ms.
     */
    private void setData() {
        if(!isResumed()) return;
        mDanmuControl.addDanmuList(mList);
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1,mSize*650+6200);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                mDanmuControl.addDanmuList(mBeginlist);
                break;
            case 1:
                // Repeats initData's fetch, but here every failure and error path also calls
                // setData, so the refresh loop keeps running after a failed request.
                new HttpUtil(AppURL.userOnline, getContext(),false) {
                    @Override
                    protected void onUIThread(String result) {
                        UserListOnline userListOnline=new Gson().fromJson(result, UserListOnline.class);
                        mList=userListOnline.getBody();
                        for(int i=0;i<mList.size();i++){
                            // The user's own entry is removed by comparing trimmed ids; if no user
                            // id is stored, nothing is removed.
                            if(userId != null&&userId.trim().equals(mList.get(i).getUserId().trim())){
                                mList.remove(i);
                            }
                        }
                        // Tops the list up from the offline list when it is short: for example, 12
                        // online users leads to a second request whose results are appended. With
                        // 20 or more, the list is used as is.
                        if(mList.size()<20) {
                            new HttpUtil(AppURL.userOffline, FragDanmaku.this.getContext(), false) {
                                @Override
                                protected void onUIThread(String result) {
                                    UserListOnline userListOnline = new Gson().fromJson(result, UserListOnline.class);
                                    List<UserListOnline.BodyBean> bodyBeen = userListOnline.getBody();

                                    Iterator<UserListOnline.BodyBean> iterator = bodyBeen.iterator();
                                    while (iterator.hasNext()) {
                                        UserListOnline.BodyBean next = iterator.next();
                                        // Offline entries without an avatar, or whose id equals
                                        // the user's id (compared untrimmed), are dropped before
                                        // merging.
                                        if(next.getAvatar()==null|| (userId != null && userId.equals(next.getUserId()))){
                                            iterator.remove();
                                        }
                                    }
                                    mList.addAll(bodyBeen);
                                    // The size is taken after the merge, so the next delay counts
                                    // the offline entries too.
                                    mSize=mList.size();
                                    setData();
                                }

                                @Override
                                protected void onFailure() {
                                    setData();
                                }

                                @Override
                                protected void onUIThreadError(String errcode, String errmsg) {
                                    super.onUIThreadError(errcode, errmsg);
                                    setData();
                                }
                            };
                        }else {
                            mSize=mList.size();
                            setData();
                        }
                    }

                    @Override
                    protected void onFailure() {
                        setData();
                    }

                    @Override
                    protected void onUIThreadError(String errcode, String errmsg) {
                        super.onUIThreadError(errcode, errmsg);
                        setData();
                    }
                };
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well, which the base
        // Handler leaves empty.
        return false;
    }

    /**
     * Makes the first fetch. Unlike message 1, its failure callbacks do nothing, so after a failed
     * first load refreshing starts only from a later onResume.
     */
    private void initData() {
        new HttpUtil(AppURL.userOnline, getContext(),false) {
            @Override
            protected void onUIThread(String result) {
                UserListOnline userListOnline=new Gson().fromJson(result, UserListOnline.class);
                mList=userListOnline.getBody();
                for(int i=0;i<mList.size();i++){
                    if(userId != null&&userId.trim().equals(mList.get(i).getUserId().trim())){
                        mList.remove(i);
                    }
                }
                if(mList.size()<20) {
                    new HttpUtil(AppURL.userOffline, FragDanmaku.this.getContext(), false) {
                        @Override
                        protected void onUIThread(String result) {
                            UserListOnline userListOnline = new Gson().fromJson(result, UserListOnline.class);
                            List<UserListOnline.BodyBean> bodyBeen = userListOnline.getBody();

                            Iterator<UserListOnline.BodyBean> iterator = bodyBeen.iterator();
                            while (iterator.hasNext()) {
                                UserListOnline.BodyBean next = iterator.next();
                                if(next.getAvatar()==null|| (userId != null && userId.equals(next.getUserId()))){
                                    iterator.remove();
                                }
                            }
                            mList.addAll(bodyBeen);
                            mSize=mList.size();
                            setData();
                        }

                        @Override
                        protected void onFailure() {

                        }
                    };
                }else {
                 mSize=mList.size();
                 setData();
                    }
            }


            @Override
            protected void onFailure() {

            }
        };
    }


    @Override
    public void onPause() {
        super.onPause();
        mDanmuControl.pause();
        // Stops the refresh loop while paused; setData also declines to schedule while the
        // fragment is not resumed.
        mHandler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDanmuControl.resume();
        // On returning, the next refresh waits 450 ms per item: 20 items give 9000 ms.
        if(!isFirst){
            mHandler.sendEmptyMessageDelayed(1,mSize*450);
        }else {
            isFirst=false;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDanmuControl.destroy();
    }
}
