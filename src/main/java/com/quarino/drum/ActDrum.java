/*
 * Runs a nine-pad drum screen: each pad touch plays one of five SoundPool samples, fills two
 * vertical progress bars and starts vibration, either on the phone's vibrator or, when the
 * Bluetooth flag is set, through bluetoothMove. All timing goes through drumHandler: worker
 * threads post progress values to it, and it runs start/stop vibration and the replay steps on the
 * main thread. In record mode each touch becomes a DrumRecordBean holding pad tag, hold time and
 * gap to the next touch; the list is stored as JSON in the private file "sensory". Replay copies
 * the list into parallel arrays and alternates REPLAY_JUDGE and REPLAY_LOOP messages, delayed by
 * the recorded times.
 */
package com.quarino.drum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarino.R;
import com.quarino.javabean.DrumRecordBean;
import com.quarino.main.GameBaseActivity;
import com.utils.controller.simple.VerticalProgressBar;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;
import com.utils.tools.VibratorUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActDrum extends GameBaseActivity implements OnClickListener {

	// 声音控制器
	private SoundPool mSoundPool;
	/**
	 * Maps levels 1 to 5 to the sample ids returned by SoundPool.load; play() looks ids up here,
	 * so the entries must be reloaded whenever the pool is rebuilt.
	 */
	private HashMap<Integer, Integer> mSoundMap;
	// 回放指示图标
	private ImageView mIndicator;
	// 圆形框
	private ImageView mFrame;
	/**
	 * Frame animation taken from mFrame's image, started while recording and stopped when
	 * recording ends or replay begins.
	 */
	private AnimationDrawable mDrawable;
	private RelativeLayout mRLRecord;
	private RelativeLayout mRLIndicator;
	/**
	 * Message codes for drumHandler; removeMessages relies on each code being distinct.
	 */
	public static final int START_VIBRATE = 0;
	public static final int STOP_VIBRATE = 1;
	public static final int STOP_VIBRATE_AGAIN = 2;
	public static final int PROGRESSBAR_UPDATE = 3;
	public static final int REPLAY_JUDGE = 4;
	public static final int REPLAY_LOOP = 5;
	// 判断是否是录制/回放状态
	private boolean isRecording;
	private boolean isReplaying;
	// 按键
	private Button mButtons[];
	/**
	 * Design size of the pad canvas; initView scales every pad's size and margins by one factor
	 * derived from these two values.
	 */
	private float x = 1602;
	private float y = 1100;
	/**
	 * Pad attributes in the same order as mButtons, so index i configures mButtons[i] and its tag
	 * string is also "i".
	 */
	private List<ButtonAtt> att = new ArrayList<ButtonAtt>();
	// 读取Json数据
	private ArrayList<DrumRecordBean> recordList;
	/**
	 * Bean of the touch in progress; after ACTION_UP it is also the last element of recordList,
	 * and the next ACTION_DOWN fills in its gap.
	 */
	private DrumRecordBean drumRecordBean;
	/**
	 * Parallel arrays copied from recordList when replay starts; element i gives pad tag, hold
	 * delay and gap delay for step i.
	 */
	private String[] buttonTagList;
	private long[] touchTimeList;
	private long[] intervalLengthList;
	/**
	 * Index of the next replay step; after REPLAY_JUDGE increments it, REPLAY_LOOP reads step
	 * recordCount - 1.
	 */
	private int recordCount;
	private int recordSumCount;
	/**
	 * True until the first touch of a recording is released, so the first ACTION_DOWN has no
	 * earlier bean needing a gap.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 防止屏幕自动暗掉
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_drum);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pool released in onPause is built again, and play time counts from here.
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
			mSoundMap.put(1, mSoundPool.load(this, R.raw.drum1, 1));
			mSoundMap.put(2, mSoundPool.load(this, R.raw.drum2, 1));
			mSoundMap.put(3, mSoundPool.load(this, R.raw.drum3, 1));
			mSoundMap.put(4, mSoundPool.load(this, R.raw.drum4, 1));
			mSoundMap.put(5, mSoundPool.load(this, R.raw.drum5, 1));
		}
		beginTime = System.currentTimeMillis();
	}

	/**
	 * Releases sounds, cancels any replay and stops vibration, then reports the session's length
	 * in whole seconds if it is at least one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Setting the pool to null makes play() skip sounds until onResume builds a new one.
		mSoundPool.release();
		mSoundPool = null;
		drumHandler.removeMessages(REPLAY_JUDGE);
		drumHandler.removeMessages(REPLAY_LOOP);
		upStopVibrate();
		//结束当前游戏，保存游戏数据
		runTime = (System.currentTimeMillis() - beginTime) / 1000;
		if (runTime != 0) {
			if (!MyBluetoothManager.isBluetoothConnected) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", SharePreferenceMy.getUserId(this));
				map.put("deviceId", "0");
				map.put("gameId", SharePreferenceMy.getGameId(this));
				map.put("time", "0");
				map.put("score", "0");
				map.put("gold", "0");
				// 将游戏数据保存到后台
				new HttpUtil(AppURL.submitGame, map, this, false) {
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
				map.put("gold", "" + (runTime * 10));
				// 将游戏数据保存到后台
				new HttpUtil(AppURL.submitGame, map, this, false) {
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

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void initView() {
		mIndicator = (ImageView) findViewById(R.id.img_indicator);
		mFrame = (ImageView) findViewById(R.id.img_record);
		mFrame.setImageResource(R.drawable.frame_record);
		mDrawable = (AnimationDrawable) mFrame.getDrawable();
		mFrame.setBackgroundResource(R.drawable.icon_record1);

		mRLRecord = (RelativeLayout) findViewById(R.id.rl_record);
		mRLIndicator = (RelativeLayout) findViewById(R.id.rl_indicator);

		mRLRecord.setOnClickListener(this);
		mRLIndicator.setOnClickListener(this);

		mSoundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
		mSoundMap = new HashMap<Integer, Integer>();
		mSoundMap.put(1, mSoundPool.load(this, R.raw.drum1, 1));
		mSoundMap.put(2, mSoundPool.load(this, R.raw.drum2, 1));
		mSoundMap.put(3, mSoundPool.load(this, R.raw.drum3, 1));
		mSoundMap.put(4, mSoundPool.load(this, R.raw.drum4, 1));
		mSoundMap.put(5, mSoundPool.load(this, R.raw.drum5, 1));

		// Exactly nine buttons, matching the nine att entries and the tag cases 0 to 8 used by
		// getLevel and switchPics.
		mButtons = new Button[9];
		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i] = new Button(this);
		}
		recordList = new ArrayList<DrumRecordBean>();

		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadDeviceData();
		// 生成按键属性信息列表
		att.add(new ButtonAtt(R.drawable.sel_btn1, 310, 80, 260, true, "0",
				null, 20));
		att.add(new ButtonAtt(R.drawable.sel_btn1, 310, 80, 230, false, "1",
				null, 20));
		att.add(new ButtonAtt(R.drawable.sel_btn2, 227, 320, 95, true, "2",
				null, 16));
		att.add(new ButtonAtt(R.drawable.sel_btn2, 227, 320, 65, false, "3",
				null, 16));
		att.add(new ButtonAtt(R.drawable.sel_btn3, 205, 375, 400, true, "4",
				null, 16));
		att.add(new ButtonAtt(R.drawable.sel_btn3, 205, 375, 370, false, "5",
				null, 16));
		att.add(new ButtonAtt(R.drawable.sel_btn4, 370, 540, 150, true, "6",
				null, 20));
		att.add(new ButtonAtt(R.drawable.sel_btn4, 370, 545, 120, false, "7",
				null, 20));
		att.add(new ButtonAtt(R.drawable.sel_btn5, 415, 320, 610, true, "8",
				null, 26));

		LinearLayout ll_start = (LinearLayout) findViewById(R.id.ll_start);
		Display display = getWindowManager().getDefaultDisplay();
		// Pads get 90% of the display width and 93% of its height.
		int mScreenHeight = (int) (display.getHeight() * 0.93);
		int mScreenWidth = (int) (display.getWidth() * 0.90);
		float rate;
		// Rate is the smaller of the two ratios, so the canvas fits both ways; e.g. a 1920x1080
		// display gives 1728x1004, ratios 1.079 and 0.913, so rate is 0.913 and the canvas is
		// about 1462x1004.
		if ((float) mScreenHeight / y > (float) mScreenWidth / x) {
			rate = (float) mScreenWidth / x;
		} else {
			rate = (float) mScreenHeight / y;
		}
		// 创建相对布局
		RelativeLayout rl;
		rl = new RelativeLayout(this);
		rl.setBackgroundResource(R.drawable.ico_bg);
		LayoutParams rlParams = new LayoutParams((int) (x * rate),
				(int) (y * rate));
		rl.setLayoutParams(rlParams);
		// 动态添加Button
		for (int i = 0; i < att.size(); i++) {
			ButtonAtt buttonAtt = att.get(i);
			LayoutParams buttonParams = new LayoutParams(
					(int) (buttonAtt.getSize() * rate),
					(int) (buttonAtt.getSize() * rate));
			// Left pads are placed from the left edge; the others are anchored to the right edge
			// and offset by the same kind of edge value.
			if (buttonAtt.isLeft()) {
				buttonParams.leftMargin = (int) (buttonAtt.getEdge() * rate);
			} else {
				buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				buttonParams.rightMargin = (int) (buttonAtt.getEdge() * rate);
			}
			buttonParams.topMargin = (int) (buttonAtt.getMarginTop() * rate);
			mButtons[i].setLayoutParams(buttonParams);
			mButtons[i].setBackgroundResource(buttonAtt.getImageId());
			mButtons[i].setTag(buttonAtt.getTag());
			mButtons[i].setTextColor(Color.WHITE);
			mButtons[i].setTextSize(buttonAtt.getTextSize());
			mButtons[i].setText(buttonAtt.getText());
			// Every pad shares one listener, which finds the pad by parsing its tag.
			mButtons[i].setOnTouchListener(touch);
			rl.addView(mButtons[i]);
		}
		// 将相对布局加到要布局上
		ll_start.addView(rl);

		// 进度条
		pbLeft = (VerticalProgressBar) findViewById(R.id.pbLeft);
		pbRight = (VerticalProgressBar) findViewById(R.id.pbRight);
	}

	private boolean isExecuted;
	private VerticalProgressBar pbLeft;
	private VerticalProgressBar pbRight;

	/**
	 * Plays the sample for level, then animates the bars up on a worker thread that runs
	 * 20*level+1 steps of 3 ms, e.g. level 5 climbs 0 to 100 and level 1 climbs 0 to 20.
	 */
	private void pressedVibrate(final int level) {
		isExecuted = true;
		play(level);
		mPressedThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop keeps counting after isExecuted turns false but posts nothing more, so
				// a release stops the climb where it is.
				for (int i = 0; i < 20 * level + 1; i++) {
					// 如果没有收到“控制器抬起手指”的消息
					if (isExecuted) {
						try {
							Thread.sleep(3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = Message.obtain();
						msg.obj = i;
						msg.what = PROGRESSBAR_UPDATE;
						drumHandler.sendMessage(msg);
					}
				}
				// Clears the flag also when the climb ends on its own, so a later upStopVibrate
				// countdown is not blocked.
				isExecuted = false;
			}

		});
		mPressedThread.start();
		// 移除上一次（两次触摸时间间隔比较近时，上一次的关闭震动消息可能还没有处理，这时进行移除操作）的关闭震动消息
		drumHandler.removeMessages(STOP_VIBRATE_AGAIN);
		// Pending stops from an earlier quick release are removed first; otherwise they would fire
		// after the new START_VIBRATE and cut the new hit short.
		drumHandler.removeMessages(STOP_VIBRATE);
		// 设置震动级别
		if (MyBluetoothManager.isBluetoothConnected) {
			adjustVibrateLevel(level);
		}
		// Sent through the handler so the vibration start runs on the main thread after any level
		// change.
		drumHandler.sendEmptyMessage(START_VIBRATE);
	}

	/**
	 * Lowers the bars from their current value to 0 on a worker thread and schedules two
	 * stop-vibration messages 500 ms later.
	 */
	private void upStopVibrate() {
		isExecuted = false;
		// Only the left bar is read, since both bars are always set to the same value.
		final int progress = pbLeft.getProgress();
		// Small values fall at 6 ms per step and large ones at 3 ms, e.g. 40 takes about 41x6 =
		// 246 ms and 100 about 101x3 = 303 ms.
		if (progress <= 50) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = progress; i >= 0; i--) {
						// 如果没有收到“控制器又按下手指”的消息
						if (!isExecuted) {
							try {
								Thread.sleep(6);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = Message.obtain();
							msg.obj = i;
							msg.what = PROGRESSBAR_UPDATE;
							drumHandler.sendMessage(msg);
						}
					}
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = progress; i >= 0; i--) {
						// 如果没有收到“控制器又按下手指”的消息
						if (!isExecuted) {
							try {
								Thread.sleep(3);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = Message.obtain();
							msg.obj = i;
							msg.what = PROGRESSBAR_UPDATE;
							drumHandler.sendMessage(msg);
						}
					}
				}
			}).start();
		}
		// Earlier pending stops are dropped so that only one pair, timed from this release,
		// remains.
		drumHandler.removeMessages(STOP_VIBRATE);
		drumHandler.removeMessages(STOP_VIBRATE_AGAIN);
		drumHandler.sendEmptyMessageDelayed(STOP_VIBRATE, 500);
		drumHandler.sendEmptyMessageDelayed(STOP_VIBRATE_AGAIN, 500);
	}

	private Thread mPressedThread;

	/**
	 * Returns false so the button's own touch handling, such as its pressed selector, still runs.
	 */
	private final OnTouchListener touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Integer tag = Integer.parseInt((String) v.getTag());
			int level = getLevel(tag);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LogUtil.d("touch==ACTION_DOWN isREcording=" + isRecording);
				// 如果处于录制状态，记录触摸界面事件的按钮、时间和震动信息
				if (isRecording) {
					// 如果不是第一个
					if (!isFirst) {
						// 移除最后一个
						recordList.remove(recordList.size() - 1);
						// The previous bean is taken off the end and re-added with its gap, the
						// value timer(false) returns at this touch.
						long intervalLength = timer(false);
						LogUtil.e("间隔时长： " + intervalLength);
						// 存放
						drumRecordBean.setIntervalLength(intervalLength);
						// 添加
						recordList.add(drumRecordBean);
					}
					// timer(true) here marks the press, so the matching ACTION_UP can read the
					// hold length.
					drumRecordBean = new DrumRecordBean();
					timer(true);
					drumRecordBean.setButtonTag(tag.toString());
				}
				pressedVibrate(level);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				LogUtil.d("touch==ACTION_UP isREcording=" + isRecording);
				if (isRecording) {
					// The hold length is saved, and timer(true) starts counting the gap up to the
					// next press; the bean is added now, so a recording that stops here keeps a
					// final bean without a gap.
					long touchTime = timer(false);
					drumRecordBean.setTouchTime(touchTime);
					LogUtil.e("按住时长： " + touchTime);
					isFirst = false;
					timer(true);
					recordList.add(drumRecordBean);
				}
				upStopVibrate();
				break;
			default:
				break;
			}
			// Cancel and outside actions are handled like a release so vibration and the bar
			// animation always end.
			return false;
		}

	};

	/**
	 * Only used during replay: true shows the pad's dark pressed image, false its plain image;
	 * paired pads 0-1, 2-3, 4-5 and 6-7 share images.
	 */
	private void switchPics(int tag, boolean isPressedDark) {
		switch (tag) {
		case 0:
			if (isPressedDark) {
				mButtons[tag].setBackgroundResource(R.drawable.ico_one1);
			} else {
				mButtons[tag].setBackgroundResource(R.drawable.ico_one);
			}
			break;
		case 1:
			if (isPressedDark) {
				mButtons[tag].setBackgroundResource(R.drawable.ico_one1);
			} else {
				mButtons[tag].setBackgroundResource(R.drawable.ico_one);
			}
			break;
		case 2:
			if (isPressedDark) {
				mButtons[tag].setBackgroundResource(R.drawable.ico_one2);
			} else {
				mButtons[tag].setBackgroundResource(R.drawable.ico_two);
			}
			break;
		case 3:
			if (isPressedDark) {
				mButtons[tag].setBackgroundResource(R.drawable.ico_one2);
			} else {
				mButtons[tag].setBackgroundResource(R.drawable.ico_two);
			}
			break;
		case 4:
			if (isPressedDark) {
				mButtons[tag].setBackgroundResource(R.drawable.ico_one3);
			} else {
				mButtons[tag].setBackgroundResource(R.drawable.ico_three);
			}
			break;
		case 5:
			if (isPressedDark) {
				mButtons[tag].setBackgroundResource(R.drawable.ico_one3);
			} else {
				mButtons[tag].setBackgroundResource(R.drawable.ico_three);
			}
			break;
		case 6:
			if (isPressedDark) {
				mButtons[tag].setBackgroundResource(R.drawable.ico_one4);
			} else {
				mButtons[tag].setBackgroundResource(R.drawable.ico_four);
			}
			break;
		case 7:
			if (isPressedDark) {
				mButtons[tag].setBackgroundResource(R.drawable.ico_one4);
			} else {
				mButtons[tag].setBackgroundResource(R.drawable.ico_four);
			}
			break;
		case 8:
			if (isPressedDark) {
				mButtons[tag].setBackgroundResource(R.drawable.ico_one5);
			} else {
				mButtons[tag].setBackgroundResource(R.drawable.ico_five);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handler built on the main thread, so every bar update and replay step it handles runs there
	 * whatever thread posted it.
	 */
	private Handler drumHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_VIBRATE:
				LogUtil.d("shake===START_VIBRATE");
				if (MyBluetoothManager.isBluetoothConnected) {
					bluetoothMove(true);
				} else {
					VibratorUtil.vibrate(new long[] { 0, 1000 }, true);
				}
				break;
			case STOP_VIBRATE:
				LogUtil.d("shake===STOP_VIBRATE");
				if (MyBluetoothManager.isBluetoothConnected) {
					bluetoothMove(false);
				} else {
					VibratorUtil.stopVibrate();
				}
				break;
			// 再执行一次，防止VibrateTime大于下一条命令时
			case STOP_VIBRATE_AGAIN:
				LogUtil.d("shake===STOP_VIBRATE_AGAIN");
				// 停止震动
				if (MyBluetoothManager.isBluetoothConnected) {
					bluetoothMove(false);
				} else {
					VibratorUtil.stopVibrate();
				}
				break;
			case PROGRESSBAR_UPDATE:
				LogUtil.d("shake===PROGRESSBAR_UPDATE");
				// msg.obj is always the boxed int posted by the bar threads.
				pbLeft.setProgress((Integer) msg.obj);
				pbRight.setProgress((Integer) msg.obj);
				break;
			case REPLAY_JUDGE:
				LogUtil.d("shake===REPLAY_JUDGE");
				// Guards against a replay message arriving before any replay set up the arrays.
				if (buttonTagList == null) {
					return;
				}
				// Each step presses the pad, shows its dark image and schedules the release after
				// the recorded hold, e.g. a record of tag "8" held 200 ms releases at 200 ms.
				if (recordCount < recordSumCount) {// 如果小于则循环继续
					pressedVibrate(getLevel(Integer
							.parseInt(buttonTagList[recordCount])));
					// 更改图标
					switchPics(Integer.parseInt(buttonTagList[recordCount]),
							true);
					drumHandler.sendEmptyMessageDelayed(REPLAY_LOOP,
							touchTimeList[recordCount]);
					// Incremented after scheduling, which is why REPLAY_LOOP uses recordCount - 1.
					recordCount++;
				} else {
					// 回放结束
					isReplaying = false;
					// 更改保存记录的样式
					mIndicator.setBackgroundResource(R.drawable.icon_drum_play);
					// 恢复盘鼓图标
					mButtons[0].setBackgroundResource(R.drawable.sel_btn1);
					// All steps done: pads go back to their selector images.
					mButtons[1].setBackgroundResource(R.drawable.sel_btn1);
					mButtons[2].setBackgroundResource(R.drawable.sel_btn2);
					mButtons[3].setBackgroundResource(R.drawable.sel_btn2);
					mButtons[4].setBackgroundResource(R.drawable.sel_btn3);
					mButtons[5].setBackgroundResource(R.drawable.sel_btn3);
					mButtons[6].setBackgroundResource(R.drawable.sel_btn4);
					mButtons[7].setBackgroundResource(R.drawable.sel_btn4);
					mButtons[8].setBackgroundResource(R.drawable.sel_btn5);
				}
				break;
			// Releases the pad of the last step and waits the recorded gap before the next step;
			// e.g. hold 200 and gap 300 put the next press at 500 ms.
			case REPLAY_LOOP:
				LogUtil.d("shake===REPLAY_LOOP");
				// 停止按住的震动
				upStopVibrate();
				// 更改图标
				switchPics(Integer.parseInt(buttonTagList[recordCount - 1]),
						false);
				// 回放间隔时间
				drumHandler.sendEmptyMessageDelayed(REPLAY_JUDGE,
						intervalLengthList[recordCount - 1]);
				break;

			default:
				break;
			}
		}

	};

	// 根据位号获取设置震动的级别
	private int getLevel(int position) {
		// Tags 0-1 give level 3, 2-3 give 2, 4-5 give 1, 6-7 give 4 and 8 gives 5; any other tag
		// gives 0, for which play() makes no sound and the bars rise one step.
		int level = 0;
		switch (position) {
		case 0:
			level = 3;
			break;
		case 1:
			level = 3;
			break;
		case 2:
			level = 2;
			break;
		case 3:
			level = 2;
			break;
		case 4:
			level = 1;
			break;
		case 5:
			level = 1;
			break;
		case 6:
			level = 4;
			break;
		case 7:
			level = 4;
			break;
		case 8:
			level = 5;
			break;
		default:
			break;
		}
		return level;
	}

	/**
	 * 播放声音
	 * 
	 * @param id 震动级别，对应鼓声编号
	 */
	private void play(int id) {
		// Null while paused; levels outside 1 to 5 match no case and play nothing.
		if (mSoundPool != null) {
			switch (id) {
			case 1:
				mSoundPool.play(mSoundMap.get(1), 1f, 1f, 0, 0, 1);
				break;
			case 2:
				mSoundPool.play(mSoundMap.get(2), 1f, 1f, 0, 0, 1);
				break;
			case 3:
				mSoundPool.play(mSoundMap.get(3), 1f, 1f, 0, 0, 1);
				break;
			case 4:
				mSoundPool.play(mSoundMap.get(4), 1f, 1f, 0, 0, 1);
				break;
			case 5:
				mSoundPool.play(mSoundMap.get(5), 1f, 1f, 0, 0, 1);
				break;
			}
		}

	}

	/**
	 * The record button toggles recording; the indicator button toggles replay, saving any
	 * recording first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_record:// 录制
			// Stopping a recording saves it only when a touch was recorded, so an empty session
			// leaves the earlier file in place.
			if (isRecording) {// 如果在录制
				isRecording = false;
				mDrawable.stop();
				mFrame.setBackgroundResource(R.drawable.icon_record1);
				if (recordList.size() != 0) {
					String json = new Gson().toJson(recordList);
					save(json, "sensory");
				}
			} else {
				mFrame.setBackgroundResource(0);
				mDrawable.start();
				isRecording = true;
				// 清除集合，开始录制
				recordList.clear();
				// A new recording starts with no earlier bean, so the first press must not set a
				// gap.
				isFirst = true;
			}
			break;
		case R.id.rl_indicator:// 回放
			// Saves the current recording before replay; the file is overwritten each time.
			if (isRecording) {
				if (recordList.size() != 0) {// 如果有录制内容
					String json = new Gson().toJson(recordList);
					save(json, "sensory");
				}
			}
			// Stopping replay cancels both pending step messages before releasing, so no later
			// step can press a pad again.
			if (isReplaying) {// 如果在回放自动停止
				isReplaying = false;
				drumHandler.removeMessages(REPLAY_JUDGE);
				drumHandler.removeMessages(REPLAY_LOOP);
				upStopVibrate();
				for (int i = 0; i < mButtons.length; i++) {
					mButtons[i].setBackgroundResource(att.get(i).getImageId());
				}
				mIndicator.setBackgroundResource(R.drawable.icon_drum_play);
			} else {
				// Starting replay always ends recording first, so the touches that replay produces
				// are not recorded.
				isRecording = false;
				// 停止录制
				mDrawable.stop();
				mFrame.setBackgroundResource(R.drawable.icon_record1);
				if (recordList.size() == 0 && load("sensory") == null) {// 如果没有录制
					Toasts.showShort("暂无可回放资源，请点击左侧红点录制！");
					return;
				} else {
					// With nothing in memory the saved file is read; a missing or empty file gives
					// a null or empty list and the toast is shown instead.
					if (recordList.size() == 0) {// 读取读取之前保存的记录
						String json = load("sensory");
						Type listType = new TypeToken<ArrayList<DrumRecordBean>>() {
						}.getType();
						Gson gson = new Gson();
						ArrayList<DrumRecordBean> list = gson.fromJson(json,
								listType);
						if (list == null || list.size() == 0) {
							Toasts.showShort("暂无可回放资源，请点击左侧红点录制！");
							return;
						}
						// A loaded list replaces recordList, so it is what a later save or replay
						// uses until a new recording clears it.
						recordList = list;
					}
				}
				isReplaying = true;
				mIndicator.setBackgroundResource(R.drawable.icon_drum_pause);
				// 更改记录为指定的样式
				recordCount = 0;
				// The arrays are built from recordList here, so replay no longer reads the list.
				recordSumCount = recordList.size();
				// 保存到数组当中
				buttonTagList = new String[recordList.size()];
				touchTimeList = new long[recordList.size()];
				intervalLengthList = new long[recordList.size()];
				for (int i = 0; i < recordList.size(); i++) {
					DrumRecordBean drumRecordBean = recordList.get(i);
					buttonTagList[i] = drumRecordBean.getButtonTag();
					touchTimeList[i] = drumRecordBean.getTouchTime();
					intervalLengthList[i] = drumRecordBean.getIntervalLength();
				}
				// The first step is sent at once; each later step is chained from REPLAY_LOOP.
				drumHandler.sendEmptyMessage(REPLAY_JUDGE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the text to the app's private file, replacing earlier content; errors are only
	 * printed.
	 */
	private void save(String inputText, String fileName) {
		FileOutputStream out = null;
		BufferedWriter writer = null;
		try {
			// Closing the writer in finally also closes this stream.
			out = openFileOutput(fileName, Context.MODE_PRIVATE);
			writer = new BufferedWriter(new OutputStreamWriter(out));
			writer.write(inputText);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the private file back as one string; a missing or unreadable file yields the empty
	 * string.
	 */
	private String load(String fileName) {
		FileInputStream in = null;
		BufferedReader reader = null;
		StringBuilder content = new StringBuilder();
		try {
			in = openFileInput(fileName);
			reader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			// Lines are joined without separators, which keeps the single-line JSON that Gson
			// writes unchanged.
			while ((line = reader.readLine()) != null) {
				content.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Never returns null; on failure the text read so far, or the empty string, is returned.
		return content.toString();
	}
}
