/*
 * Runs a blow game: a Crosswalk web page shows the round while a recording thread, given this
 * activity's Handler, feeds volume readings that handleMessage sorts into a weak, medium or strong
 * band. Each accepted reading is passed to the page through a javascript: URL, plays a sound and
 * starts phone or Bluetooth vibration. Two static flags gate the rounds: a 5-second entrance loop
 * opens a window for one reading, and the page's finish call closes the round and re-arms the
 * loop. The page must call init before any sound plays. On pause everything stops and the play
 * time since resume is submitted to the server.
 */
package com.quarino.blowskirt;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;

import com.quarino.R;
import com.quarino.javabean.DeviceEnum;
import com.quarino.main.GameBaseActivity;
import com.utils.app.BaseApp;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.UiThreadHandlerUtils;
import com.utils.tools.VibratorUtil;

import java.util.HashMap;
import java.util.Map;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

/**
 * Handles its own messages: initView passes this to the Handler on the main thread, so every
 * delayed step below comes back through handleMessage there.
 */
public class ActBlowGame extends GameBaseActivity implements Handler.Callback {
    /**
     * Message codes for handleMessage; VOLUMN carries a reading as a String in obj, and the others
     * carry nothing.
     */
    private static final int VOLUMN = 1;
    private static final int PLAY_ENTRANCE = 2;
    private static final int START_THREAD = 3;
    private static final int VIBTATE = 4;
    private static final int STOP_VIBRATE = 5;
    private static final int STOP_VIBRATE_AGAIN = 6;
    private static final int SWITCH_STATE = 7;

    /**
     * While true, volume readings are ignored. PLAY_ENTRANCE sets it and START_THREAD clears it
     * 1.1 s later, opening the window for one reading; an accepted reading sets it again.
     */
    public static boolean imgisrun = true;
    private Handler mHandler;
    private RecordThread mRecordThread;
    private XWalkView mWeb;
    /**
     * Sound ids from mSoundPool keyed 1 to 4 as init sets them; both stay null until the page
     * calls init.
     */
    private HashMap<Integer, Integer> mSoundMap;
    private SoundPool mSoundPool;
    /**
     * PLAY_ENTRANCE replays the entrance only while this is true. An accepted reading sets it
     * false until the page calls finish(). It is also static, so onCreate sets it again: a round
     * left unfinished would otherwise hold the next game.
     */
    public static boolean isPlay = true;
    /**
     * Start of the current play period in milliseconds; onResume overwrites the value set here, so
     * onPause measures from the last resume.
     */
    private long gameBeginTime;
    private int level;
    private View back;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.act_blowskirt);
        isPlay = true;
        initView();
        gameBeginTime = System.currentTimeMillis();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Built with the Handler that initView created during onCreate; a new thread is made on
        // every start.
        mRecordThread = new RecordThread(mHandler);
        if (mRecordThread != null) {
            if (!mRecordThread.isAlive()) {
                mRecordThread.start();
            }
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @SuppressWarnings("deprecation")
    private void initView() {
        mWeb = (XWalkView) findViewById(R.id.webview);
        // The page address comes from the launching intent's extras under the key url.
        String url = getIntent().getExtras().getString("url", null);
        // 获取webview的配置信息
        XWalkSettings mWebSettings = mWeb.getSettings();
        // 启用JS
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 扩大比例的缩放
        mWebSettings.setSupportZoom(true);
        // 自适应屏幕
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);

        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setLoadsImagesAutomatically(true);
        // 设置在线h5缓存
        mWebSettings.setDomStorageEnabled(true);
        // 默认缓存模式
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 禁止JS自动打开窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        mWeb.removeJavascriptInterface("accessibility");
        mWeb.removeJavascriptInterface("accessibilityTraversal");

        // Exposes init and finish to the page under the name BlowForJS; the page drives sound
        // setup and the end of each round through them.
        mWeb.addJavascriptInterface(new BlowForJS(), "BlowForJS");

        try {
            // Only http or https addresses are loaded; anything else is just printed and the view
            // stays empty.
            if (URLUtil.isNetworkUrl(url)) {
                // 加载需要显示的网页
                mWeb.loadUrl(url);
            } else {
                System.out.println(url);
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        loadDeviceData();
        // The Handler is created after the page starts loading; the first entrance fires one
        // second later, then handleMessage repeats it every five seconds.
        mHandler = new Handler(this);
        mHandler.sendEmptyMessageDelayed(PLAY_ENTRANCE, 1000);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 调用javascript方法
     */
    private void callJavaScript(XWalkView webView, String methodName, Object... params) {
        // Builds a javascript: URL that calls methodName with the params joined by commas, Strings
        // in single quotes and others as their text, inside try/catch so a page error goes to the
        // console. Example: play with 100 gives
        // javascript:try{play(100)}catch(error){console.error(error.message);}.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:try{");
        stringBuilder.append(methodName);
        stringBuilder.append("(");
        String separator = "";
        for (Object param : params) {
            stringBuilder.append(separator);
            separator = ",";
            if (param instanceof String) {
                stringBuilder.append("'");
            }
            stringBuilder.append(param);
            if (param instanceof String) {
                stringBuilder.append("'");
            }
        }
        stringBuilder.append(")}catch(error){console.error(error.message);}");
        String call = stringBuilder.toString();

        LogUtil.e(call);

        webView.loadUrl(call);
    }

    /**
     * Methods the page calls through the BlowForJS name; they run off the main thread, so finish
     * only posts messages to the Handler.
     */
    public class BlowForJS {
        @JavascriptInterface
        public void init() {
            LogUtil.e("init");
            // Allows up to 4 simultaneous streams. Keys 1 to 3 are the weak, medium and strong
            // blow sounds, and key 4 is the entrance sound. Until the page calls init, mSoundPool
            // is null and no sounds play. Both are filled before they are set, as the page calls
            // this on its own thread while readings arrive on the main one.
            SoundPool soundPool = new SoundPool(4 , AudioManager.STREAM_SYSTEM , 5);
            HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
            soundMap.put(1, soundPool.load(ActBlowGame.this, R.raw.motion1, 1));
            soundMap.put(2, soundPool.load(ActBlowGame.this, R.raw.motion2, 1));
            soundMap.put(3, soundPool.load(ActBlowGame.this, R.raw.motion3, 1));
            soundMap.put(4, soundPool.load(ActBlowGame.this, R.raw.motionless, 1));
            mSoundMap = soundMap;
            mSoundPool = soundPool;
        }

        @JavascriptInterface
        public void finish() {
            // Vibration stops at 500 ms and both flags reset at 700 ms, so the next entrance tick
            // replays the sound and opens a new reading window.
            LogUtil.e("finish");
            mHandler.sendEmptyMessageDelayed(SWITCH_STATE, 700);
            mHandler.sendEmptyMessageDelayed(STOP_VIBRATE, 500);
        }

    }

    protected void onResume() {
        super.onResume();
        if (mWeb != null) {
            mWeb.resumeTimers();
            mWeb.onShow();
        }
        // What onPause stopped starts again: the entrance loop, the microphone (onStart makes a
        // new thread only after a stop) and the page's sounds; play time counts from here.
        if (mHandler != null && !mHandler.hasMessages(PLAY_ENTRANCE)) {
            mHandler.sendEmptyMessageDelayed(PLAY_ENTRANCE, 1000);
        }
        if (mRecordThread != null && mRecordThread.isPaused()) {
            mRecordThread = new RecordThread(mHandler);
            mRecordThread.start();
        }
        if (mSoundMap != null) {
            // Rebuilds the pool and ids because onPause released the old pool; mSoundMap is
            // non-null only once the page has called init.
            new BlowForJS().init();
        }
        gameBeginTime = System.currentTimeMillis();
    }

    protected void onPause() {
        super.onPause();
        if (mWeb != null) {
            mWeb.pauseTimers();
            mWeb .onHide();
        }
        // Cancels pending vibration and entrance steps and queues two stops 100 ms out, so
        // vibration ends while the activity is hidden.
        if (mHandler != null) {
            mHandler.removeMessages(VIBTATE);
            mHandler.removeMessages(START_THREAD);
            mHandler.removeMessages(PLAY_ENTRANCE);
            mHandler.sendEmptyMessageDelayed(STOP_VIBRATE, 100);
            mHandler.sendEmptyMessageDelayed(STOP_VIBRATE_AGAIN, 100);
        }
        // onResume replaces a paused thread with a new one rather than resuming this one.
        if (mRecordThread != null) {
            mRecordThread.pause();
            if (mRecordThread.isAlive()) {
                mRecordThread.pause();
            }
        }
        // A released SoundPool cannot play again, so onResume builds a fresh one through init.
        if(mSoundPool != null){
            mSoundPool.release();
        }

        // runTime is whole seconds since onResume; under one second nothing is submitted. Example:
        // 95 s gives time 95, score 9 and gold 950.
        runTime = (System.currentTimeMillis() - gameBeginTime) / 1000;
        if(runTime != 0){
            // Without a Bluetooth device the result is sent with deviceId, time, score and gold
            // all 0; only the connected branch reports the measured time.
            if (!MyBluetoothManager.isBluetoothConnected) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", SharePreferenceMy.getUserId(BaseApp.getContext()));
                map.put("deviceId", "0");
                map.put("gameId", SharePreferenceMy.getGameId(BaseApp.getContext()));
                map.put("time", "0");
                map.put("score", "0");
                map.put("gold", "0");
                // The empty callbacks mean the reply and any failure are ignored.
                new HttpUtil(AppURL.submitGame, map, ActBlowGame.this, false) {
                    @Override
                    protected void onUIThread(String result) {
                    }

                    @Override
                    protected void onFailure() {
                    }
                };
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", SharePreferenceMy.getUserId(BaseApp.getContext()));
                map.put("deviceId", SharePreferenceMy.getDeviceId(BaseApp.getContext()) + "");
                map.put("gameId", SharePreferenceMy.getGameId(BaseApp.getContext()));
                map.put("time", runTime + "");
                // Integer division: 9 s gives score 0 and gold 90, 25 s gives score 2 and gold
                // 250.
                map.put("score", runTime / 10 + "");
                map.put("gold", runTime * 10 + "");
                new HttpUtil(AppURL.submitGame, map, ActBlowGame.this, false) {
                    @Override
                    protected void onUIThread(String result) {
                    }

                    @Override
                    protected void onFailure() {
                    }
                };
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // The catch also covers mRecordThread being null, as when onStart never ran.
        try {
            mRecordThread.stop();
            mRecordThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler = null;
        if(mSoundMap != null){
            mSoundMap.clear();
        }
        if(mSoundPool != null){
            mSoundPool.release();
        }
        mSoundPool = null;

        if (mWeb != null) {
            mWeb.onDestroy();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for every code, so each message counts as handled; unknown codes just fall
        // through the switch.
        switch (msg.what) {
            case VOLUMN:
                LogUtil.d("handleMessage VOLUMN ");
                // Bands: above 4500 is strong, above 4000 up to 4500 medium, 3500 to 4000 weak,
                // and anything lower is ignored. A reading of exactly 4000 lands in the weak band,
                // 4000.5 in the medium one.
                float volum = Float.parseFloat((String) msg.obj);
                LogUtil.e(volum + "");
                // Nothing reacts until the page has called init, and then only while imgisrun is
                // false.
                if(mSoundPool != null) {
                    if (volum > 4500F) {
                        if (!imgisrun) {
                            LogUtil.e("音量大小：----------------------->" + " 大 " + volum);
                            isPlay = false;
                            // Closes the round: isPlay false stops the entrance replays and
                            // imgisrun true blocks further readings until the page calls finish.
                            callJavaScript(mWeb, "play", 100);
                            imgisrun = true;
                            // Only the strong band sets the Bluetooth level, here 3; the medium
                            // and weak bands keep whatever level was set last.
                            adjustVibrateLevel(3);
                            // Pending stops are cancelled first so that a stop queued earlier does
                            // not cut this vibration short.
                            mHandler.removeMessages(STOP_VIBRATE);
                            mHandler.removeMessages(STOP_VIBRATE_AGAIN);
                            mHandler.sendEmptyMessage(VIBTATE);
                            // The sound plays on a short-lived thread; key 3 is the strong blow
                            // sound.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    mSoundPool.play(mSoundMap.get(3), 1, 1, 0, 0, 1);
                                }
                            }.start();
                        }
                    } else if (volum > 4000F && volum <= 4500F) {
                        if (!imgisrun) {
                            LogUtil.e("音量大小：----------------------->" + " 中 " + volum);
                            isPlay = false;
                            callJavaScript(mWeb, "play", 80);
                            imgisrun = true;
                            mHandler.removeMessages(STOP_VIBRATE);
                            mHandler.removeMessages(STOP_VIBRATE_AGAIN);
                            mHandler.sendEmptyMessage(VIBTATE);
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    mSoundPool.play(mSoundMap.get(2), 1, 1, 0, 0, 1);
                                }
                            }.start();
                        }
                    } else if (volum >= 3500F && volum <= 4000F) {
                        if (!imgisrun) {
                            // The weak band posts its page call through UiThreadHandlerUtils
                            // instead of calling the page directly.
                            UiThreadHandlerUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    callJavaScript(mWeb, "play", 50);
                                }
                            });
                            LogUtil.e("音量大小：----------------------->" + " 小 " + volum);
                            isPlay = false;
                            imgisrun = true;
                            mHandler.removeMessages(STOP_VIBRATE);
                            mHandler.sendEmptyMessage(VIBTATE);
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    mSoundPool.play(mSoundMap.get(1), 1, 1, 0, 0, 1);
                                }
                            }.start();
                        }
                    }
                }
                break;
            case PLAY_ENTRANCE:
                LogUtil.d("handleMessage PLAY_ENTRANCE ");
                // Each tick replays the entrance only while isPlay is true; during a round it just
                // reschedules itself.
                if (isPlay) {
                    // Blocks readings during the entrance sound; START_THREAD reopens them 1.1 s
                    // later. Example: a tick at 5 s means readings are accepted from 6.1 s.
                    imgisrun = true;
                    if(mSoundPool != null) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                mSoundPool.play(mSoundMap.get(4), 1, 1, 0, 0, 1);
                            }
                        }.start();
                    }
                    mHandler.sendEmptyMessageDelayed(START_THREAD, 1100);
                }
                // Reschedules unconditionally, so the loop runs every 5 s until onPause removes
                // it.
                mHandler.sendEmptyMessageDelayed(PLAY_ENTRANCE, 5000);
                break;
            case START_THREAD:
                LogUtil.d("handleMessage START_THREAD ");
                imgisrun = false;
                break;
            case VIBTATE:
                LogUtil.d("handleMessage 开始震动 VIBTATE ");
                // A connected Bluetooth device gets bluetoothMove; otherwise the phone vibrates
                // with the pattern of 0 ms wait and 1000 ms on, passing true to VibratorUtil.
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    VibratorUtil.vibrate(new long[]{0, 1000}, true);
                }
                break;
            case STOP_VIBRATE:
                LogUtil.d("handleMessage 停止震动 STOP_VIBRATE ");
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(false);
                } else {
                    VibratorUtil.stopVibrate();
                }
                break;
            // Same stop as STOP_VIBRATE under its own code, so onPause can queue both.
            case STOP_VIBRATE_AGAIN:
                LogUtil.d("handleMessage 停止震动 STOP_VIBRATE_AGAIN ");
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(false);
                } else {
                    VibratorUtil.stopVibrate();
                }
                break;
            // Sent by finish after 700 ms: reopens readings and lets the next entrance tick play.
            case SWITCH_STATE:
                imgisrun = false;
                isPlay = true;
                break;
        }
        return true;
    }

    /**
     * Sets the Bluetooth strength for levels 1 to 3 in the inherited mStartValue array, or in
     * mStartValueString for two devices, chosen by deviceId. Other levels, unknown devices or a
     * null mStartValue leave everything unchanged.
     */
    @Override
    public void adjustVibrateLevel(int level) {
        // Even the string-command devices need a non-null mStartValue, since this check wraps
        // every branch.
        if (mStartValue != null) {
            // Most devices take the level in index 2, some also in index 3; the Libo devices use
            // index 0, with -128 for level 3.
            if (deviceId == DeviceEnum.MEI_DONG_CANDY_1.getDeviceId()) {
                if (level == 1) {
                    mStartValue[2] = 30;
                } else if (level == 2) {
                    mStartValue[2] = 80;
                } else if (level == 3) {
                    mStartValue[2] = 127;
                }
            } else if (deviceId == DeviceEnum.RUILE_HUDIE_KE_CHUAN_DAI_2.getDeviceId()) {
                if (level == 1) {
                    mStartValue[2] = 21;
                } else if (level == 2) {
                    mStartValue[2] = 42;
                } else if (level == 3) {
                    mStartValue[2] = 64;
                }
            } else if (deviceId == DeviceEnum.ZINI_JINGLING_YOUXI_3.getDeviceId()) {
                if (level == 1) {
                    mStartValue[2] = 51;
                    mStartValue[3] = 67;
                } else if (level == 2) {
                    mStartValue[2] = 53;
                    mStartValue[3] = 69;
                } else if (level == 3) {
                    mStartValue[2] = 55;
                    mStartValue[3] = 71;
                }
            } else if (deviceId == DeviceEnum.LIBO_LUDINGJI_4.getDeviceId() || deviceId == DeviceEnum.LIBO_QINGTING_8.getDeviceId()) {
                if (level == 1) {
                    mStartValue[0] = 64;
                } else if (level == 2) {
                    mStartValue[0] = 96;
                } else if (level == 3) {
                    mStartValue[0] = -128;
                }
            } else if (deviceId == DeviceEnum.NUOLAN_ZUIXIN_TIAODAN_5.getDeviceId() || deviceId == DeviceEnum.NUOLAN_XIAOFEIHU_FEIJIBEI_6.getDeviceId()) {
                // 这类设备以字符串指令设置档位
                if (level == 1) {
                    // Level n becomes $SPM,n?, so level 2 gives $SPM,2?.
                    mStartValueString = "$SPM,1?";
                } else if (level == 2) {
                    mStartValueString = "$SPM,2?";
                } else if (level == 3) {
                    mStartValueString = "$SPM,3?";
                }
            } else if (deviceId == DeviceEnum.ZINI_SMART_AIR_7.getDeviceId()) {
                if (level == 1) {
                    mStartValue[2] = 49;
                    mStartValue[3] = 86;
                } else if (level == 2) {
                    mStartValue[2] = 52;
                    mStartValue[3] = 83;
                } else if (level == 3) {
                    mStartValue[2] = 55;
                    mStartValue[3] = 80;
                }
            }
        }
    }
}
