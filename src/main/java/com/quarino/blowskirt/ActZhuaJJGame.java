/*
 * Hosts a web game in an XWalkView and drives feedback (sound, phone vibration or a Bluetooth
 * device) from Handler messages. initView loads the URL from the intent extras and registers a
 * JSBridge object whose callHandler queues a VIBTATE and STOP_VIBRATE pair. It also starts a
 * PLAY_ENTRANCE loop that replays the entrance sound every five seconds while isPlay is true.
 * VOLUMN messages carrying a numeric string pick a band, play the sound, start feedback and call
 * the page's play function. onPause releases the SoundPool, stops feedback and submits play time;
 * onResume rebuilds the pool and restarts the clock.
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
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.VibratorUtil;

import java.util.HashMap;
import java.util.Map;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

public class ActZhuaJJGame extends GameBaseActivity implements Handler.Callback {
	/**
	 * Message codes handled by handleMessage on the thread that created mHandler, which is the one
	 * running onCreate.
	 */
	private static final int VOLUMN = 1;
	private static final int PLAY_ENTRANCE = 2;
	private static final int START_THREAD = 3;
	private static final int VIBTATE = 4;
	private static final int STOP_VIBRATE = 5;
	private static final int STOP_VIBRATE_AGAIN = 6;
	private static final int SWITCH_STATE = 7;

	private XWalkView mWeb;
	private Handler mHandler;
	private View back;
	private SoundPool mSoundPool;
	private int playResId;
	/**
	 * Static, so its value outlives this activity and is shared by every instance; any volume band
	 * sets it false, which silences the entrance sound, and only SWITCH_STATE sets it back to
	 * true.
	 */
	public static boolean isPlay = true;
	private int level;

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 防止屏幕休眠
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		/** 隐藏底部虚拟键 **/

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.act_blowskirt);

		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		mWeb = (XWalkView) findViewById(R.id.webview);
		// Requires the launching intent to carry extras; a missing url key yields null, which
		// isNetworkUrl rejects, so nothing is loaded.
		String url = getIntent().getExtras().getString("url", null);
		XWalkSettings settings = mWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBlockNetworkImage(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		mWeb.removeJavascriptInterface("accessibility");
		mWeb.removeJavascriptInterface("accessibilityTraversal");
		// Page scripts reach callHandler as JSBridge.callHandler(cmd, param).
		mWeb.addJavascriptInterface(new ZhuaJJForJs(), "JSBridge");

		try {
			// Only http and https style URLs are loaded; anything else is just printed.
			if (URLUtil.isNetworkUrl(url)) {
				mWeb.loadUrl(url);
			} else {
				System.out.println(url);
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}

		loadDeviceData();
		mHandler = new Handler(this);
		// The handler exists only from here on, so the first entrance sound plays one second after
		// creation.
		mHandler.sendEmptyMessageDelayed(PLAY_ENTRANCE, 1000);
		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActZhuaJJGame.this.finish();
			}

		});

		/** 登场音乐播放 **/
		mSoundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 5);
		// Loading is asynchronous, so play calls made before it finishes may be silent.
		playResId = mSoundPool.load(this, R.raw.zhuajiji, 1);

	}

	/**
	 * 调用js的代码
	 * 
	 * @param webView
	 *            执行js的视图
	 * @param methodName
	 *            js 的方法名
	 * @param param
	 *            javascript方法的参数
	 */
	private void callJavaScript(XWalkView webView, String methodName,
			Object... param) {
		// Builds a javascript: URL wrapped in try/catch; callJavaScript(mWeb, "play", 80) yields
		// javascript:try{play(80)}catch(error){console.error(error.message);}.
		StringBuilder jsSb = new StringBuilder();
		jsSb.append("javascript:try{");
		jsSb.append(methodName);
		jsSb.append("(");

		int i = 0;

		for (Object temp : param) {
			// Puts a comma before every argument after the first; String arguments are wrapped in
			// single quotes, others are appended through toString.
			if (i++ > 0) {
				jsSb.append(",");
			}
			if (temp instanceof String) {
				jsSb.append("'");
			}
			jsSb.append(temp);
			if (temp instanceof String) {
				jsSb.append("'");
			}
		}
		jsSb.append(")}catch(error){console.error(error.message);}");
		String jsStr = jsSb.toString();
		LogUtil.e(jsStr);
		webView.loadUrl(jsStr);
	}

	public class ZhuaJJForJs {
		@JavascriptInterface
		public void callHandler(String cmd, String param) {
			// cmd and param are only logged; every call triggers the same feedback.
			LogUtil.e("js===cmd=" + cmd + ",param=" + param);
			// Clearing pending messages first keeps rapid calls from stacking, so each call starts
			// feedback and stops it about 200 ms later, and the 1000 ms stop that VIBTATE queues
			// then finds it already stopped.
			mHandler.removeMessages(VIBTATE);
			mHandler.removeMessages(STOP_VIBRATE);
			mHandler.sendEmptyMessage(VIBTATE);
			mHandler.sendEmptyMessageDelayed(STOP_VIBRATE, 200);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWeb != null) {
			mWeb.resumeTimers();
			mWeb.onShow();
		}
		// The pool released in onPause is built again, and play time counts from here.
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 5);
			playResId = mSoundPool.load(this, R.raw.zhuajiji, 1);
		}
		// beginTime and runTime are inherited fields; the clock restarts on every resume.
		beginTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mWeb != null) {
			mWeb.pauseTimers();
			mWeb.onHide();
		}
		if (mHandler != null) {
			// The stop runs 50 ms later, and the handler keeps running while paused, so the
			// entrance loop continues but plays nothing because the pool is released below.
			mHandler.sendEmptyMessageDelayed(STOP_VIBRATE, 50);
		}
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}

		// Play time since onResume in whole seconds; nothing is reported if less than one second
		// has passed.
		runTime = (System.currentTimeMillis() - beginTime) / 1000;

        if (runTime != 0) {

            // Without Bluetooth, zeros are reported with deviceId 0; with it, 120 seconds gives
            // time 120, score 120 / 10 = 12 and gold 120 * 10 = 1200.
            if (!MyBluetoothManager.isBluetoothConnected) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", SharePreferenceMy.getUserId(this));
                map.put("deviceId", "0");
                map.put("gameId", SharePreferenceMy.getGameId(this));
                map.put("time", "0");
                map.put("score","0");
                map.put("gold", "0");

                // The request object is not kept, and its success and failure callbacks do
                // nothing.
                new HttpUtil(AppURL.submitGame, map, this,false) {
                    @Override
                    protected void onUIThread(String result) {
                    }

                    @Override
                    protected void onFailure() {

                    }
                };
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", SharePreferenceMy.getUserId(this));
                map.put("deviceId", "" + SharePreferenceMy.getDeviceId(this));
                map.put("gameId", SharePreferenceMy.getGameId(this));
                map.put("time", "" + runTime);
                map.put("score", "" + (runTime / 10));
                map.put("gold", "" + ((runTime) * 10));

                new HttpUtil(AppURL.submitGame,
                        map, this,false) {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the entrance loop; the stops queued by onPause still run.
		if (mHandler != null) {
			mHandler.removeMessages(PLAY_ENTRANCE);
			mHandler.removeMessages(VIBTATE);
		}
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		// Cleared even when already null, so later messages see no pool and skip playing.
		mSoundPool = null;
		if(mWeb!=null){
			mWeb.onDestroy();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns true for every code, marking each message as handled.
		switch (msg.what) {
		case VOLUMN:
			// 音量显示
			float value = Float.parseFloat((String) msg.obj);

			LogUtil.e(value + "");
			if (mSoundPool != null) {

				// Bands: above 4500 calls play(80), 4000 to 4500 calls play(50), 3500 to 4000
				// calls play(20), and 3500 or less does nothing; only the top band also sets
				// vibrate level 3, so 4200 plays the sound and calls play(50) at the current
				// level.
				if (value > 4500) {
					LogUtil.e("音量大小：-----------------------> 大");
					isPlay = false;

					adjustVibrateLevel(3);
					// Removing pending stops keeps earlier feedback from ending early; VIBTATE
					// then queues its own stop 1000 ms later.
					mHandler.removeMessages(STOP_VIBRATE);
					mHandler.removeMessages(STOP_VIBRATE_AGAIN);
					mHandler.sendEmptyMessage(VIBTATE);
					mSoundPool.play(playResId, 1, 1, 0, 0, 1);
					callJavaScript(mWeb, "play",80);
				}

				// 音量控制
				if(value>4000&&value<=4500){
					LogUtil.e("音量大小：-----------------------> 中");
					isPlay = false;
					mHandler.removeMessages(STOP_VIBRATE);
					mHandler.removeMessages(STOP_VIBRATE_AGAIN);
					mHandler.sendEmptyMessage(VIBTATE);
					mSoundPool.play(playResId, 1, 1, 0, 0, 1);
					callJavaScript(mWeb, "play",50);
				}
				if(value>3500&&value<=4000){
					LogUtil.e("音量大小：-----------------------> 小");
					isPlay = false;
					mHandler.removeMessages(STOP_VIBRATE);
					mHandler.removeMessages(STOP_VIBRATE_AGAIN);
					mHandler.sendEmptyMessage(VIBTATE);
					mSoundPool.play(playResId, 1, 1, 0, 0, 1);
					callJavaScript(mWeb, "play",20);
				}
			}

			break;

		case PLAY_ENTRANCE:
			// Volume input sets isPlay false, so the entrance sound stops repeating until
			// SWITCH_STATE arrives.
			if (isPlay) {
				if (mSoundPool != null) {
					mSoundPool.play(playResId, 1, 1, 0, 0, 1);
				}
				mHandler.sendEmptyMessageDelayed(START_THREAD, 1100);
			}
			// Rescheduled whether or not isPlay is set, so the loop runs every five seconds until
			// onDestroy removes it.
			mHandler.sendEmptyMessageDelayed(PLAY_ENTRANCE, 5000);
			break;

		case START_THREAD:
			break;
		case VIBTATE:
			timer(true);
			if (mSoundPool != null) {
				mSoundPool.play(playResId, 1, 1, 0, 0, 1);
			}

			// Feedback goes to the Bluetooth device when connected, otherwise to the phone
			// vibrator.
			if (MyBluetoothManager.isBluetoothConnected) {

				bluetoothMove(true); // 蓝牙设备运动
			} else {

				VibratorUtil.vibrate(new long[] { 0, 1000 }, true);
			}

			// Every start carries its own stop one second later, so feedback ends even when the
			// sender queues no stop.
			mHandler.sendEmptyMessageDelayed(STOP_VIBRATE, 1000);
			break;

		case STOP_VIBRATE:

			timer(false);

			if (MyBluetoothManager.isBluetoothConnected) {

				bluetoothMove(false); // 蓝牙设备停止
			} else {

				VibratorUtil.stopVibrate();
			}
			break;

		case STOP_VIBRATE_AGAIN:

			// Same effect as STOP_VIBRATE; the volume bands clear both codes before restarting
			// feedback.
			timer(false);

			if (MyBluetoothManager.isBluetoothConnected) {

				bluetoothMove(false); // 蓝牙设备停止
			} else {

				VibratorUtil.stopVibrate();
			}
			break;
			
		case SWITCH_STATE:
			isPlay=true;
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * 根据运动等级调节设备震动的强度
	 * @param level 当前等级
	 * */
	@Override
	public void adjustVibrateLevel(int level) {
		// mStartValue is inherited; when it is null nothing changes. Each device id writes its own
		// values for levels 1 to 3, and an unknown id or any other level leaves them unchanged.
		if (mStartValue != null) {

			if (deviceId == DeviceEnum.MEI_DONG_CANDY_1.getDeviceId()) {

				if (level == 1) {
					mStartValue[2] = 0x1E;
				} else if (level == 2) {
					mStartValue[2] = 0x50;
				} else if (level == 3) {
					mStartValue[2] = 0x7F;
				}

			} else if (deviceId == DeviceEnum.RUILE_HUDIE_KE_CHUAN_DAI_2
					.getDeviceId()) {

				if (level == 1) {
					mStartValue[2] = 0x15;
				} else if (level == 2) {
					mStartValue[2] = 0x2A;
				} else if (level == 3) {
					mStartValue[2] = 0x40;
				}
			} else if (deviceId == DeviceEnum.ZINI_JINGLING_YOUXI_3
					.getDeviceId()) {

				// This device takes two bytes, at indexes 2 and 3, for each level.
				if (level == 1) {
					mStartValue[2] = 0x33;
					mStartValue[3] = 0x43;
				} else if (level == 2) {
					mStartValue[2] = 0x35;
					mStartValue[3] = 0x45;
				} else if (level == 3) {
					mStartValue[2] = 0x37;
					mStartValue[3] = 0x47;
				}
			} else if (deviceId == DeviceEnum.LIBO_LUDINGJI_4.getDeviceId() || deviceId == DeviceEnum.LIBO_QINGTING_8.getDeviceId()) {

				if (level == 1) {
					mStartValue[0] = 0x40;
				} else if (level == 2) {
					mStartValue[0] = 0x60;
				} else if (level == 3) {
					// 0x80 is 128, above the byte maximum of 127, so the cast is needed and stores
					// -128.
					mStartValue[0] = (byte) 0x80;
				}
			} else if (deviceId == DeviceEnum.NUOLAN_ZUIXIN_TIAODAN_5
					.getDeviceId() || deviceId == DeviceEnum.NUOLAN_XIAOFEIHU_FEIJIBEI_6.getDeviceId()) {

				if (level == 1) {
					// These two devices take a string command instead of bytes, so
					// mStartValueString is replaced and mStartValue is left alone.
					mStartValueString = "$SPM,1?";
				} else if (level == 2) {

					mStartValueString = "$SPM,2?";
				} else if (level == 3) {

					mStartValueString = "$SPM,3?";
				}

			} else if (deviceId == DeviceEnum.ZINI_SMART_AIR_7.getDeviceId()) {

				if (level == 1) {
					mStartValue[2] = 0x31;
					mStartValue[3] = 0x56;
				} else if (level == 2) {
					mStartValue[2] = 0x34;
					mStartValue[3] = 0x53;
				} else if (level == 3) {
					mStartValue[2] = 0x37;
					mStartValue[3] = 0x50;
				}
			}

		}
	}
}
