/*
 * Lists instruction articles from AppURL.instructon in a pull-to-refresh list whose header text
 * reports the connected Bluetooth device, and opens ActDarenAriticle with the article id and title
 * when a row is tapped. While offline it hides the list and checks connectivity every 1500 ms,
 * building the list only once online. setView must run before judgeConnectedState, because it
 * creates the header and mTips that judgeConnectedState writes to; onCreate and the poll both keep
 * that order. Pull-down reloads page 0 through updateRes and pull-up appends the next page through
 * addRes.
 */
package com.quarino.device;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quarino.R;
import com.quarino.daren.ActDarenAriticle;
import com.quarino.daren.AdapterDarenCeping;
import com.quarino.javabean.DarenCePingListBean;
import com.quarino.javabean.DevicesListBean;
import com.quarino.ui.view.PullToRefreshRecyclerView;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.SpaceItemDecoration;
import com.utils.tools.Toasts;

import java.util.List;

public class ActDevices extends ActivityFrame implements Handler.Callback, PullToRefreshBase.OnRefreshListener2, AdapterDarenCeping.OnRecylerClickListener{

    /**
     * UP hands the reply to addRes (first load and pull-up); DOWN hands it to updateRes
     * (pull-down).
     */
    private enum State{UP,DOWN}

    /**
     * Message code for the connectivity poll, re-posted every 1500 ms while offline until onDestroy.
     */
    private static final int INTERNET_INVALID = 100;

    private PullToRefreshRecyclerView mRefresh;
    private RecyclerView mRecycle;
    private AdapterDarenCeping mAdapter;

    /**
     * Zero-based page; pull-down resets it to 0 and pull-up increments it before sending the
     * request.
     */
    private int page = 0 ;

    private Handler mHandler;

    /**
     * Header text; null until setView runs, which judgeConnectedState checks first.
     */
    private TextView mTips;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_devices);
        initView();
        // When offline at start mTips is still null, so this returns at once and the poll calls it
        // again after setView.
        judgeConnectedState();
    }

    private void initView(){
        // Created before the connectivity check because the offline branch posts to it at once.
        mHandler = new Handler(this);

        mRefresh = (PullToRefreshRecyclerView) findViewById(R.id.pull_recycle);
        mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mRefresh.setOnRefreshListener(this);

        mRecycle = mRefresh.getRefreshableView();
        mRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.DIMEN_6dp);
        mRecycle.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        // Offline: hide the list and start the 1500 ms poll.
        if (!NetworkUtils.isConnectInternet(this)){
            Toasts.showShort("网络错误,请检查您的网络！");
            mRefresh.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(INTERNET_INVALID,1500);
        } else {
            setView();
        }
    }

    private void setView(){
        // Inflated against mRecycle only for its layout params; the adapter places it as the
        // header row.
        View headerView = LayoutInflater.from(this).inflate(R.layout.act_devices_head, mRecycle,false);
        mAdapter = new AdapterDarenCeping(this,null,"instruction");
        mAdapter.setOnRecylerClickListener(this);
        mAdapter.addHeaderView(headerView);
        mTips = (TextView)headerView.findViewById(R.id.txt_tips);
        mRecycle.setAdapter(mAdapter);

        // page is still 0 here, so the first build loads page 0.
        initData(page,State.UP);
    }

    private void initData(final int page, final State state){
        // The page parameter shadows the field and is captured by the callbacks, so they act on
        // the page this request asked for; the field is reached as ActDevices.this.page.
        new HttpUtil(AppURL.instructon + "&page="+page, this, false) {
            @Override
            protected void onUIThread(String response) {
                DarenCePingListBean darenCePingList = new Gson().fromJson(response, DarenCePingListBean.class);

                List<DarenCePingListBean.BodyBean> bodyBeen = darenCePingList.getBody();

                // The end marker is matched as this exact string, spaces included; the body is
                // still passed to the adapter below.
                if (" no content ".equals(darenCePingList.getMessage())){
                    Toasts.showShort("没有更多数据了");
                    // An empty first page hides the list.
                    if (page == 0) mRefresh.setVisibility(View.GONE);
                }

                if (state == State.UP){
                    mAdapter.addRes(bodyBeen);
                } else {
                    mAdapter.updateRes(bodyBeen);
                }

                // Stops the pull indicator in both directions.
                mRefresh.onRefreshComplete();

            }
            @Override
            protected void onFailure() {
                // A failed pull-up asks for the same page again next time.
                if (page > 0) ActDevices.this.page = page - 1;
                mRefresh.onRefreshComplete();
            }

            @Override
            protected void onUIThreadError(String errcode, String errmsg) {
                // A server-reported error takes the same rollback path as a network failure.
                super.onUIThreadError(errcode, errmsg);
                onFailure();
            }
        };
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case INTERNET_INVALID:
                if (!NetworkUtils.isConnectInternet(this)){
                    // Still offline: check again in 1500 ms.
                    mHandler.sendEmptyMessageDelayed(INTERNET_INVALID,1500);
                } else {
                    mHandler.removeMessages(INTERNET_INVALID);
                    mRefresh.setVisibility(View.VISIBLE);
                    // setView creates mTips, so it must come before judgeConnectedState or the
                    // header text would never be set.
                    setView();
                    judgeConnectedState();
                }

                break;
            default:break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removed before super so a pending poll cannot build views for a destroyed activity.
        mHandler.removeMessages(INTERNET_INVALID);
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The new page 0 replaces the rows, so the next pull-up asks for page 1.
        page = 0 ;
        initData(page,State.DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Incremented before the request: after pages 0 and 1 have loaded, page goes from 1 to 2
        // and page 2 is requested.
        page ++ ;
        initData(page,State.UP);
    }

    @Override
    public void passPosition(int position, List<DarenCePingListBean.BodyBean> data) {
        if (data != null) {
            DarenCePingListBean.BodyBean bodyBean = data.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("aid", String.valueOf(bodyBean.getArticleId()));
            // Unlike the article list, sharing is off here and the row title is passed along.
            bundle.putBoolean("shareOn",false);
            bundle.putString("title",String.valueOf(bodyBean.getTitle()));
            openActivity(ActDarenAriticle.class, bundle);
        }
    }

    private void judgeConnectedState(){
        // the header holding the tips is only created once the network is available
        if (mTips == null) return;

        BluetoothManager  mBluetoothManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
        // Counts GATT connections only; zero shows the not-connected text.
        int mConnectedSize = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT).size();

        if (mConnectedSize != 0) {
            //表示已连接的设备的数量
            DevicesListBean.BodyBean mCurDeviceBean = MyBluetoothManager.getInstance().getCurDeviceBean();

            // A GATT link without a current device record from MyBluetoothManager is also shown as
            // not connected.
            if (mCurDeviceBean != null){
                // Ids 1 to 8 each get a fixed label under the connected line; any other id leaves
                // mTips with its previous text.
                if (mCurDeviceBean.getDeviceId() == 1) {
                    mTips.setText("已连接\n魅动Candy糖果跳蛋");
                } else if (mCurDeviceBean.getDeviceId() == 2) {
                    mTips.setText("已连接\n睿乐蝴蝶可穿戴设备");
                } else if (mCurDeviceBean.getDeviceId() == 3) {
                    mTips.setText("已连接\nZINI自由女神飞机杯");
                } else if (mCurDeviceBean.getDeviceId() == 4){
                    mTips.setText("已连接\n丽波鹿顶记振动棒");
                } else if (mCurDeviceBean.getDeviceId() == 5){
                    mTips.setText("已连接\n诺兰醉芯跳蛋");
                } else if (mCurDeviceBean.getDeviceId() == 6){
                    mTips.setText("已连接\n诺兰小狐仙飞机杯");
                }else if (mCurDeviceBean.getDeviceId() == 7){
                    mTips.setText("已连接\nZINI智能Bra");
                }else if (mCurDeviceBean.getDeviceId() == 8){
                    mTips.setText("已连接\n丽波小蜻蜓跳蛋");
                }
            } else {
                mTips.setText("未连接设备");
            }
        } else mTips.setText("未连接设备");


    }
}
