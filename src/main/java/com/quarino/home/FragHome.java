/*
 * Home screen fragment that loads the game list from the server into a pull-to-refresh list, runs
 * a connection animation that opens the device screen, and starts a game when a row is tapped. A
 * tap stores the game id, fills the shared bundle field and routes by the game's identifier: to
 * interact mode when MyBluetoothManager reports a connection, otherwise to try mode. Some games
 * first ask for camera or audio permission, and the annotated grant callbacks later open their
 * activity with that same bundle. HomeHandler, also handed to MyBluetoothManager, starts and stops
 * the animation on the main thread. Building the view also logs in to EMClient again and, with
 * Bluetooth on, fetches the device list.
 */
package com.quarino.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.quarino.R;
import com.quarino.blowskirt.ActBlowGame;
import com.quarino.blowskirt.ActZhuaJJGame;
import com.quarino.daren.ActDarenRank;
import com.quarino.device.ActDevices;
import com.quarino.drum.ActDrum;
import com.quarino.javabean.DevicesListBean;
import com.quarino.javabean.GameList;
import com.quarino.javabean.UserInfoBean;
import com.quarino.kissremote.ActUserList;
import com.quarino.luckybet.ActLuckyBet;
import com.quarino.main.MainActivity;
import com.quarino.music.ActMusicSelect;
import com.quarino.my.ActZihai;
import com.umeng.analytics.MobclickAgent;
import com.utils.app.ActivityFrame;
import com.utils.app.BaseApp;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.List;

/**
 * 首页
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FragHome extends Fragment implements PullToRefreshBase.OnRefreshListener2 {

    public static final String LOG_MAP_TAG = "FragHome";
    /**
     * Message codes for HomeHandler: START_FRAME runs the connect animation, and STOP_FRAME stops
     * it and shows a still icon.
     */
    public static final int START_FRAME = 0;
    public static final int STOP_FRAME = 5;
    private static final int TOAST_CODE = 1;
    /**
     * These values must equal the case labels 3 and 4 in FragHome$$PermissionProxy, which routes
     * permission results to the annotated callbacks below.
     */
    private static final int REQUEST_CODE_RECORD_AUDIO = 3;
    private static final int REQUEST_CODE_CAMERA_RECORD = 4;
    private View view;
    /**
     * Replaced on each tap of a game row, then read later by the permission callbacks and the
     * Tiger user request, so it carries the extras of the last tapped game.
     */
    private Bundle bundle;
    private MainActivity activity;
    private MyBluetoothManager myBluetoothManager;
    private PullToRefreshListView mRefresh;
    private ListView lv;
    private ImageView mConnect;
    /**
     * Body of the last games response; list position p maps to index p - 2 here.
     */
    private List<GameList.BodyBean> gameListData;
    private AnimationDrawable drawable;
    private HomeHandler mHandler;
    /**
     * Stays true until the first onPause, so onResume skips the device check on the first showing,
     * right after onCreateView has done its own connect step.
     */
    private boolean firstLoaded = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to MainActivity as host, whose openActivity the click
        // handlers call.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_home, container, false);
        // initView must run first because it creates myBluetoothManager, mRefresh and lv, which
        // the check below and initData's callbacks use.
        initView();
        initData();
        //连接蓝牙设备
        LogUtil.d("mBLEenabled=" + myBluetoothManager.isBlueEnable());
        // With Bluetooth off no device list is fetched here; onResume later calls checkBlueDevice
        // once firstLoaded is false and no device is connected.
        if (myBluetoothManager.isBlueEnable()) {
            connectDevice();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message is handled after onResume returns, when isResumed() is already true, so
        // HomeHandler's guard lets the animation restart.
        mHandler.sendEmptyMessage(START_FRAME);
        MobclickAgent.onPageStart("MainScreen"); //统计页面
        if (!MyBluetoothManager.isBluetoothConnected && !firstLoaded) {
            myBluetoothManager.checkBlueDevice();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        firstLoaded = false;
        mHandler.sendEmptyMessage(STOP_FRAME);
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        mHandler = new HomeHandler();
        // Giving the shared manager mHandler lets Bluetooth code post messages that HomeHandler
        // handles.
        myBluetoothManager = MyBluetoothManager.getInstance();
        myBluetoothManager.setHomeHandler(mHandler);
        //切换测试/正式环境
        initEnvironment();
        //下拉刷新列表
        mRefresh = (PullToRefreshListView) view.findViewById(R.id.lv);
        // Only pull-down is enabled, so onPullUpToRefresh is never triggered and stays empty.
        mRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefresh.setOnRefreshListener(this);
        lv = mRefresh.getRefreshableView();
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_home, lv, false);
        lv.addHeaderView(headerView);
        //进入达人榜
        final ImageView paimingItem = (ImageView) headerView.findViewById(R.id.iv);
        paimingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openActivity(ActDarenRank.class);
            }
        });
        ImageView zihaiBtn = (ImageView) view.findViewById(R.id.zihaiBtn);
        zihaiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openActivity(ActZihai.class);
            }
        });
        //点击游戏
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                LogUtil.d("onItemClick position=" + position + ",arg3=" + arg3);
                // The two header rows hold no game.
                if (position < 2) {
                    return;
                }
                bundle = new Bundle();
                // Below JELLY_BEAN_MR2 a tap does nothing beyond creating the bundle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Interact mode passes deviceId and url; try mode below passes only url.
                    if (MyBluetoothManager.isBluetoothConnected) {
                        LogUtil.d("bluetooth is connected will play");
                        // Example: a tap at position 3 stores the id of gameListData.get(1), the
                        // second game.
                        SharePreferenceMy.setGameId(getActivity(), String.valueOf(gameListData.get(position - 2).getGameId()));
                        bundle.putInt("deviceId", SharePreferenceMy.getDeviceId(getActivity()));
                        bundle.putString("url", gameListData.get(position - 2).getUrl());
                        LogUtil.e("onItemClick: 互动模式");
                        switchGameInteract(gameListData.get(position - 2).getIdentifier());
                    } else {
                        LogUtil.d("blooth not connected test play");
                        SharePreferenceMy.setGameId(getActivity(), String.valueOf(gameListData.get(position - 2).getGameId()));
                        bundle.putString("url", gameListData.get(position - 2).getUrl());
                        LogUtil.e("onItemClick: 试玩模式");
                        switchGameTry(gameListData.get(position - 2).getIdentifier());
                    }
                }
            }
        });
        //设备连接的动画
        mConnect = (ImageView) view.findViewById(R.id.connect);
        // The frame animation runs until HomeHandler gets STOP_FRAME.
        mConnect.setImageResource(R.drawable.frame_connect_icon);
        drawable = ((AnimationDrawable) mConnect.getDrawable());
        drawable.start();
        //进入设备界面
        mConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openActivity(ActDevices.class);
            }
        });
        //重新登录环信
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Phone-number logins use the stored password; other logins pass the stored access
                // token as the password.
                if (BaseApp.isPhonenumberLogin) {
                    loginEM(SharePreferenceMy.getUserId(BaseApp.getContext()), SharePreferenceMy.getPSD(getContext()));
                } else {
                    loginEM(SharePreferenceMy.getUserId(BaseApp.getContext()), SharePreferenceMy.getAccessToken(getContext()));
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.e("退出环信失败 ");
                if (BaseApp.isPhonenumberLogin) {
                    loginEM(SharePreferenceMy.getUserId(getContext()), SharePreferenceMy.getPSD(getContext()));
                } else {
                    loginEM(SharePreferenceMy.getUserId(getContext()), SharePreferenceMy.getAccessToken(getContext()));
                }
            }
        });
    }

    private void initEnvironment() {
        CheckBox switchEnvironment = (CheckBox) view.findViewById(R.id.btn_switch);
        //设置默认值
        if (SharePreferenceMy.getEnvironment(getActivity())) {
            switchEnvironment.setChecked(false);
        } else {
            switchEnvironment.setChecked(true);
        }
        switchEnvironment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new isChecked value is not read: each change flips the stored flag. Since
                // box and flag start opposite, they stay opposite after every toggle. The switch
                // takes effect only after the app restarts.
                if (SharePreferenceMy.getEnvironment(getActivity())) {
                    LogUtil.d("change to product env");
                    SharePreferenceMy.setEnvironment(getActivity(), false);
                    Toasts.showLong("已切换到正式环境，请退出app后重新进入");
                } else {
                    SharePreferenceMy.setEnvironment(getActivity(), true);
                    Toasts.showLong("已切换到测试环境，请退出app后重新进入");
                    LogUtil.d("change to test env");
                }
            }
        });
    }

    private void initData() {
        // Requests the game list; each of the three callbacks calls onRefreshComplete, so the
        // pull-down spinner stops whatever the outcome.
        new HttpUtil(AppURL.gamesList, getActivity(), false) {
            @Override
            protected void onUIThread(String result) {
                Gson gson = new Gson();
                GameList gameList = gson.fromJson(result, GameList.class);
                // Replacing gameListData and the adapter together keeps row positions in step with
                // the indexes the click handler reads.
                gameListData = gameList.getBody();
                lv.setAdapter(new AdatpterFragHome(getActivity(), gameListData));
                mRefresh.onRefreshComplete();
            }

            @Override
            protected void onFailure() {
                mRefresh.onRefreshComplete();
            }

            @Override
            protected void onUIThreadError(String errcode, String errmsg) {
                super.onUIThreadError(errcode, errmsg);
                mRefresh.onRefreshComplete();
            }
        };
    }

    private void loginEM(final String username, final String password) {
        LogUtil.d("环信登陆 username=" + username);
        // onError only logs, and any exception thrown by the call is caught and logged, so a
        // failed login does not stop the fragment.
        try {
            EMClient.getInstance().login(username, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    LogUtil.d("环信登陆成功");
                }

                @Override
                public void onError(int i, String s) {
                    LogUtil.e("环信登陆失败 i=" + i + ",s=" + s);
                }

                public void onProgress(int progress, String status) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("环信登陆异常::" + e.getMessage());
        }
    }

    /**
     * 游戏互动模式
     */
    public void switchGameInteract(String identifier) {
        // Each identifier opens its own screen; an identifier that matches none of the branches
        // does nothing.
        final ActivityFrame act = (ActivityFrame) getActivity();
        if ("ledong".equals(identifier)) {
            act.openActivity(ActMusicSelect.class, bundle);
        } else if ("gekongqinwen".equals(identifier)) {
            // On grant, requestCameraRecordSuccess opens ActUserList with bundle.
            MPermissions.requestPermissions(this, REQUEST_CODE_CAMERA_RECORD,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        } else if ("liaoqun".equals(identifier)) {
            // On grant, requestRecordSuccess opens ActBlowGame with bundle.
            MPermissions.requestPermissions(this, REQUEST_CODE_RECORD_AUDIO,
                    Manifest.permission.RECORD_AUDIO);
        } else if ("jiezou".equals(identifier)) {
            act.openActivity(ActDrum.class, bundle);
        } else if ("Tiger".equals(identifier)) {
            // Fetches the user record to put its gold into bundle before opening ActLuckyBet; on
            // failure ActLuckyBet opens without gold.
            new HttpUtil(AppURL.ServerURL + "/user/" + SharePreferenceMy.getUserId(act), act, false, false) {
                @Override
                protected void onUIThread(String result) {
                    UserInfoBean userInfoBean = new Gson().fromJson(result, UserInfoBean.class);
                    int gold = userInfoBean.getBody().getGold();
                    bundle.putInt("gold", gold);
                    act.openActivity(ActLuckyBet.class, bundle);
                }

                @Override
                protected void onFailure() {
                    act.openActivity(ActLuckyBet.class, bundle);
                }
            };
        } else if ("lualu".equals(identifier)) {
            ((ActivityFrame) getActivity()).openActivity(ActZhuaJJGame.class, bundle);
        }
    }

    /**
     * 游戏试玩模式
     */
    public void switchGameTry(String identifier) {
        // Same routing as switchGameInteract, except that ledong and jiezou open without bundle;
        // the other games still get bundle, which here holds only url.
        final ActivityFrame act = (ActivityFrame) getActivity();
        if ("ledong".equals(identifier)) {
            act.openActivity(ActMusicSelect.class);
        } else if ("gekongqinwen".equals(identifier)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_CAMERA_RECORD,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        } else if ("liaoqun".equals(identifier)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_RECORD_AUDIO,
                    Manifest.permission.RECORD_AUDIO);
        } else if ("jiezou".equals(identifier)) {
            act.openActivity(ActDrum.class);
        } else if ("Tiger".equals(identifier)) {
            new HttpUtil(AppURL.ServerURL + "/user/" + SharePreferenceMy.getUserId(act), act, false, false) {
                @Override
                protected void onUIThread(String result) {
                    UserInfoBean userInfoBean = new Gson().fromJson(result, UserInfoBean.class);
                    int gold = userInfoBean.getBody().getGold();
                    bundle.putInt("gold", gold);
                    act.openActivity(ActLuckyBet.class, bundle);
                }

                @Override
                protected void onFailure() {
                    act.openActivity(ActLuckyBet.class, bundle);
                }
            };
        } else if ("lualu".equals(identifier)) {
            ((ActivityFrame) getActivity()).openActivity(ActZhuaJJGame.class, bundle);
        }
    }


    /**
     * Created in initView on the main thread, so messages run on the main looper; the guards skip
     * work when the fragment is not resumed or is detached.
     */
    class HomeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d("handleMessage...msg.what=" + msg.what);
            switch (msg.what) {
                case START_FRAME:
                    if (drawable != null && isResumed() && !isDetached()) {
                        drawable.start();
                    }
                    break;
                case STOP_FRAME:
                    if (drawable != null && isResumed() && !isDetached()) {
                        drawable.stop();
                        // Shows the still icon_connect24 image in place of the animation.
                        mConnect.setImageResource(R.drawable.icon_connect24);
                    }
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void connectDevice() {
        LogUtil.d("connectDevice begin request deviceList");
        // Fetches the server's device list and passes its body to refreshLocBlueDevices; a null
        // parse result is skipped, and a failed request only shows a toast.
        new HttpUtil(AppURL.deviceList, getContext(), false) {
            @Override
            protected void onUIThread(String result) {
                DevicesListBean devicesListBean = new Gson().fromJson(result, DevicesListBean.class);
                if (devicesListBean != null) {
                    myBluetoothManager.refreshLocBlueDevices(devicesListBean.getBody());
                }
            }

            @Override
            protected void onFailure() {
                Toasts.showLong("服务器受委屈离家出走了,请稍后重试...");
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches the result by request code through FragHome$$PermissionProxy to
        // the @PermissionGrant or @PermissionDenied methods below.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs after RECORD_AUDIO is granted for liaoqun; bundle still holds the extras from the tap
     * that asked.
     */
    @PermissionGrant(REQUEST_CODE_RECORD_AUDIO)
    public void requestRecordSuccess() {
        ((ActivityFrame) getActivity()).openActivity(ActBlowGame.class, bundle);
    }

    @PermissionDenied(REQUEST_CODE_RECORD_AUDIO)
    public void requestRecordFailed() {
        Toasts.showShort("如您需要打开权限，还可以从系统设置-应用管理把相关权限开启");
    }

    /**
     * Runs after CAMERA and RECORD_AUDIO are granted for gekongqinwen; the current EMClient user
     * is logged before ActUserList opens.
     */
    @PermissionGrant(REQUEST_CODE_CAMERA_RECORD)
    public void requestCameraRecordSuccess() {
        EMClient client = EMClient.getInstance();
        String currentUser = client.getCurrentUser();
        LogUtil.e("loginEM: " + currentUser);
        ((MainActivity) getActivity()).openActivity(ActUserList.class, bundle);
    }

    @PermissionDenied(REQUEST_CODE_CAMERA_RECORD)
    public void requestCameraRecordFailed() {
        Toasts.showShort("如您需要打开权限，还可以从系统设置-应用管理把相关权限开启");
    }


    /**
     * Reloads the list; initData ends the refresh indicator in each of its callbacks.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
