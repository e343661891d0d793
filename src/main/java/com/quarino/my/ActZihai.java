/*
 * Runs a screen with a nine-cell grid and a separate button, each driving a timed on/off vibration
 * pattern either on a connected Bluetooth device or on the phone's own vibrator. Touching a cell
 * starts a frame animation on it and posts a pattern message to a Handler. handleMessage then
 * schedules its own STOP/VIBRATE messages and reposts itself, so the pattern loops until the queue
 * is cleared. lastPosition records what is running and lets a second touch on the same cell or
 * button switch it off. Device command bytes come from a network lookup and are patched in place
 * by adjustVibrateLevel according to the selected intensity level.
 */
package com.quarino.my;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.quarino.R;
import com.quarino.javabean.DeviceEnum;
import com.quarino.javabean.DeviceInfoBean;
import com.quarino.listeners.ListenerHub;
import com.quarino.main.GameBaseActivity;
import com.utils.app.BaseApp;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.VibratorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, Handler callback and grid touch listener, so all three entry
 * points share the same handler queue and lastPosition state.
 */
public class ActZihai extends GameBaseActivity implements View.OnClickListener, Handler.Callback, AdapterZihai.OnZiHaiTouchListener {
    /**
     * Message codes for the handler; ONE through NINE line up with grid positions 0 through 8 plus
     * one, and STOP, VIBRATE and GAOCHAO are kept apart from that range.
     */
    private static final int STOP = 10;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int FIVE = 5;
    private static final int SIX = 6;
    private static final int SEVEN = 7;
    private static final int EIGHT = 8;
    private static final int NINE = 9;
    /**
     * Turns output on once without scheduling anything further; patterns use it for the middle
     * pulses of a cycle.
     */
    private static final int VIBRATE = 11;
    /**
     * Sent by the button instead of a grid cell; it reposts itself every 500 ms with no STOP in
     * between.
     */
    private static final int GAOCHAO = 12;
    private GridView gv;
    private Handler mHandler;
    private ImageView mIv0;
    private ImageView mIv1;
    private ImageView mIv2;
    private ImageView mIv3;
    private ImageView mIv4;
    private ImageView mIv5;
    private ImageView mIv6;
    private ImageView mIv7;
    private ImageView mIv8;
    private AnimationDrawable animationDrawable0;
    private AnimationDrawable animationDrawable1;
    private AnimationDrawable animationDrawable2;
    private AnimationDrawable animationDrawable3;
    private AnimationDrawable animationDrawable4;
    private AnimationDrawable animationDrawable5;
    private AnimationDrawable animationDrawable6;
    private AnimationDrawable animationDrawable7;
    private AnimationDrawable animationDrawable8;
    /**
     * Static images for the nine cells, in grid order; stopAnim restores these same resources when
     * an animation is stopped.
     */
    private int[] res = new int[]{R.drawable.bdo5, R.drawable.do7, R.drawable.re7, R.drawable.mi7, R.drawable.fa7, R.drawable.sol7, R.drawable.la7, R.drawable.si7, R.drawable.bsi7};
    /**
     * Label images per cell, handed to the adapter together with res, so both arrays must keep the
     * same length and order.
     */
    private int[] texts = new int[]{R.drawable.do_1, R.drawable.do_2, R.drawable.do_3, R.drawable.do_4, R.drawable.do_5, R.drawable.do_6, R.drawable.do_7, R.drawable.do_8, R.drawable.do_9};
    /**
     * 0 to 8 means that grid cell's pattern is running, 9 means the button pattern is running, and
     * 10 means nothing is running.
     */
    private int lastPosition = 10;
    public static final int RC_SET_LEVEL = 2;
    /**
     * Set just before the level screen opens, so that onDestroy does not send a stop command to
     * the device while the user is only changing the level.
     */
    private boolean isSwitchLevel;

    /**
     * Level changes broadcast through ListenerHub are passed on unchanged to adjustVibrateLevel.
     */
    private ListenerHub.LevelChangeListener levelChangeListener = new ListenerHub.LevelChangeListener() {
        @Override
        public void onLevelChange(int level) {
            adjustVibrateLevel(level);
        }
    };

    /**
     * initView has to run before initData, because initData sets the adapter on gv, which initView
     * looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_zihai);
        initView();
        initData();
    }

    /**
     * Maps the stored level into five bands: up to 20 gives 1, up to 40 gives 2, and so on, with
     * anything above 80 giving 5; for example 55 falls in the third band and gives 3.
     */
    protected void onResume() {
        super.onResume();
        int level = SharePreferenceMy.getLevel(this);
        if (level <= 20) {
            adjustVibrateLevel(1);
        } else if (level <= 40) {
            adjustVibrateLevel(2);
        } else if (level <= 60) {
            adjustVibrateLevel(3);
        } else if (level <= 80) {
            adjustVibrateLevel(4);
        } else {
            adjustVibrateLevel(5);
        }
        // Returning from the level screen clears the flag, so a later destroy sends the stop
        // command again.
        isSwitchLevel = false;
    }

    /**
     * When a device is connected, a stop is sent only when the screen is not being left for the
     * level screen; without a device, the phone vibrator is always stopped.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (MyBluetoothManager.isBluetoothConnected && !isSwitchLevel) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacksAndMessages(null);
            bluetoothMove(false);
            bluetoothMove(false);
        }
        if (!MyBluetoothManager.isBluetoothConnected) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacksAndMessages(null);
            VibratorUtil.stopVibrate();
        }
        // Uses the same class-name key as the registration in initData.
        ListenerHub.removeLevelChangeListener(getClass().getName());
    }

    /**
     * Clears pending pattern messages and stops output whenever the screen finishes, so no delayed
     * message keeps the device running afterwards.
     */
    @Override
    public void finish() {
        super.finish();
        stopGaochao();
    }

    private void initView() {
        gv = (GridView) findViewById(R.id.gv);
        Button mZihai = (Button) findViewById(R.id.btn_zihai);
        mZihai.setOnClickListener(this);
        ImageView mLevel = (ImageView) findViewById(R.id.level);
        mLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the level screen opens, so onDestroy can tell this case
                // apart from leaving the screen.
                isSwitchLevel = true;
                openActivityForResult(ActLevel.class, RC_SET_LEVEL);
            }
        });
        // The handler is bound to the thread that creates it, here the UI thread, and dispatches
        // to this class's handleMessage.
        mHandler = new Handler(this);
        loadDeviceData();
    }

    /**
     * deviceId and the mDeviceInfo, mStartValue, mStopValue and UUID fields are inherited; a
     * missing id is first read from preferences.
     */
    protected void loadDeviceData() {
        if (deviceId <= 0) {
            deviceId = SharePreferenceMy.getDeviceId(BaseApp.getContext());
        }
        // The device info request is made only while Bluetooth is connected; otherwise the phone
        // vibrator is used and no command bytes are needed.
        if (MyBluetoothManager.isBluetoothConnected) {
            new HttpUtil(AppURL.deviceInfo + deviceId, this, false) {
                @Override
                protected void onUIThread(String msg) {
                    // Only the first entry of the response body is used for the start bytes, the
                    // stop bytes and the send UUID.
                    mDeviceInfo = new Gson().fromJson(msg, DeviceInfoBean.class);
                    mStartValue = mDeviceInfo.getBody().get(0).getStartBytes();
                    mStopValue = mDeviceInfo.getBody().get(0).getStopBytes();
                    mSenduuid = mDeviceInfo.getBody().get(0).getSenduuid();
                    final DeviceEnum device = DeviceEnum.fromDeviceId(deviceId);
                    // Some device ids override the server values: split start and stop UUIDs,
                    // fixed bytes, or string commands in place of bytes.
                    switch (device) {
                        case LIBO_LUDINGJI_4:
                        case LIBO_QINGTING_8:
                            // The send UUID must hold at least two comma-separated entries; the
                            // first is used for start commands and the second for stop commands.
                            String[] strings = mSenduuid.split(",");
                            mStartSenduuid = strings[0];
                            mStopSenduuid = strings[1];
                            mStartValue = new byte[]{0x20};
                            mStopValue = new byte[]{0x20};
                            break;
                        case NUOLAN_ZUIXIN_TIAODAN_5:
                        case NUOLAN_XIAOFEIHU_FEIJIBEI_6:
                            // These devices are driven by string commands; adjustVibrateLevel
                            // later changes only the start string.
                            mStartValueString = "$SPM,1?";
                            mStopValueString = "$SPW,0?";
                            break;
                        case ZINI_SMART_AIR_7:
                            mStartValue = new byte[]{0x04, (byte) 0x63, (byte) 0x37, (byte) 0x50};
                            mStopValue = new byte[]{0x04, (byte) 0x63, (byte) 0x30, (byte) 0x57};
                            break;
                    }
                    // The stored level is applied again here because adjustVibrateLevel does
                    // nothing while mStartValue is still null, and the bytes have only just been
                    // loaded.
                    int level = SharePreferenceMy.getLevel(ActZihai.this);
                    if (level <= 20) {
                        adjustVibrateLevel(1);
                    } else if (level <= 40) {
                        adjustVibrateLevel(2);
                    } else if (level <= 60) {
                        adjustVibrateLevel(3);
                    } else if (level <= 80) {
                        adjustVibrateLevel(4);
                    } else {
                        adjustVibrateLevel(5);
                    }
                }

                @Override
                protected void onFailure() {

                }
            };
        }
    }

    /**
     * Copies the two resource arrays into lists for the adapter and registers for level changes;
     * the registration is removed in onDestroy.
     */
    private void initData() {
        List<Integer> list = new ArrayList<Integer>();
        for (int image : res) {
            list.add(image);
        }
        List<Integer> tList = new ArrayList<Integer>();
        for (int text : texts) {
            tList.add(text);
        }
        System.out.println("size------------："+list.size());
        AdapterZihai adapter = new AdapterZihai(this, list, tList);
        adapter.setOnZiHaiTouchListener(this);
        gv.setAdapter(adapter);
        ListenerHub.addLevelChangeListener(getClass().getName(), levelChangeListener);
    }

    /**
     * Called by the adapter when a cell is touched. A new position swaps that cell to its frame
     * animation and restarts the pattern, while touching the running position again stops
     * everything. Because 9 and 10 never match a grid position, a touch while the button pattern
     * runs always starts a cell pattern.
     */
    public void passPosition(int position, View view) {
        if (lastPosition != position) {
            lastPosition = position;
            switch (position) {
                case 0:
                    // Resets every cell that has ever animated, not only the previous one, so at
                    // most one cell animates at a time.
                    stopAnim();
                    mIv0 = (ImageView) view;
                    mIv0.setImageResource(R.drawable.frame_bdo);
                    // Expects each frame_ resource to load as an AnimationDrawable; the cast fails
                    // for any other drawable type.
                    animationDrawable0 = (AnimationDrawable) ((ImageView) view).getDrawable();
                    animationDrawable0.start();
                    break;
                case 1:
                    stopAnim();
                    mIv1 = (ImageView) view;
                    mIv1.setImageResource(R.drawable.frame_do);
                    animationDrawable1 = (AnimationDrawable) ((ImageView) view).getDrawable();
                    animationDrawable1.start();
                    break;
                case 2:
                    stopAnim();
                    mIv2 = (ImageView) view;
                    mIv2.setImageResource(R.drawable.frame_re);
                    animationDrawable2 = (AnimationDrawable) ((ImageView) view).getDrawable();
                    animationDrawable2.start();
                    break;
                case 3:
                    stopAnim();
                    mIv3 = (ImageView) view;
                    mIv3.setImageResource(R.drawable.frame_mi);
                    animationDrawable3 = (AnimationDrawable) ((ImageView) view).getDrawable();
                    animationDrawable3.start();
                    break;
                case 4:
                    stopAnim();
                    mIv4 = (ImageView) view;
                    mIv4.setImageResource(R.drawable.frame_fa);
                    animationDrawable4 = (AnimationDrawable) ((ImageView) view).getDrawable();
                    animationDrawable4.start();
                    break;
                case 5:
                    stopAnim();
                    mIv5 = (ImageView) view;
                    mIv5.setImageResource(R.drawable.frame_sol);
                    animationDrawable5 = (AnimationDrawable) ((ImageView) view).getDrawable();
                    animationDrawable5.start();
                    break;
                case 6:
                    stopAnim();
                    mIv6 = (ImageView) view;
                    mIv6.setImageResource(R.drawable.frame_la);
                    animationDrawable6 = (AnimationDrawable) ((ImageView) view).getDrawable();
                    animationDrawable6.start();
                    break;
                case 7:
                    stopAnim();
                    mIv7 = (ImageView) view;
                    mIv7.setImageResource(R.drawable.frame_si);
                    animationDrawable7 = (AnimationDrawable) ((ImageView) view).getDrawable();
                    animationDrawable7.start();
                    break;
                case 8:
                    stopAnim();
                    mIv8 = (ImageView) view;
                    mIv8.setImageResource(R.drawable.frame_bsi);
                    animationDrawable8 = (AnimationDrawable) ((ImageView) view).getDrawable();
                    animationDrawable8.start();
                    break;
            }
            // Clearing the queue first drops the previous pattern's pending STOP, VIBRATE and
            // repeat messages, so two patterns cannot overlap.
            mHandler.removeCallbacksAndMessages(null);
            // Message code is position + 1, e.g. position 0 sends ONE and position 8 sends NINE.
            switch (position) {
                case 0:
                    mHandler.sendEmptyMessage(ONE);
                    break;
                case 1:
                    mHandler.sendEmptyMessage(TWO);
                    break;
                case 2:
                    mHandler.sendEmptyMessage(THREE);
                    break;
                case 3:
                    mHandler.sendEmptyMessage(FOUR);
                    break;
                case 4:
                    mHandler.sendEmptyMessage(FIVE);
                    break;
                case 5:
                    mHandler.sendEmptyMessage(SIX);
                    break;
                case 6:
                    mHandler.sendEmptyMessage(SEVEN);
                    break;
                case 7:
                    mHandler.sendEmptyMessage(EIGHT);
                    break;
                case 8:
                    mHandler.sendEmptyMessage(NINE);
                    break;
            }
        } else {
            // On a second touch of the same cell, output is stopped, the pending messages are
            // cleared and lastPosition goes back to 10, so the next touch starts the pattern
            // fresh.
            if (MyBluetoothManager.isBluetoothConnected) {
                bluetoothMove(false);
            } else {
                VibratorUtil.stopVibrate();
            }
            stopAnim();
            mHandler.removeCallbacksAndMessages(null);
            lastPosition = 10;
        }
    }

    /**
     * Each cell is reset only when both its view and its animation have been set, so cells that
     * were never touched are skipped.
     */
    private void stopAnim() {
        if (animationDrawable0 != null && mIv0 != null) {
            animationDrawable0.stop();
            mIv0.setImageResource(R.drawable.bdo5);
        }
        if (animationDrawable1 != null && mIv1 != null) {
            animationDrawable1.stop();
            mIv1.setImageResource(R.drawable.do7);
        }
        if (animationDrawable2 != null && mIv2 != null) {
            animationDrawable2.stop();
            mIv2.setImageResource(R.drawable.re7);
        }
        if (animationDrawable3 != null && mIv3 != null) {
            animationDrawable3.stop();
            mIv3.setImageResource(R.drawable.mi7);
        }
        if (animationDrawable4 != null && mIv4 != null) {
            animationDrawable4.stop();
            mIv4.setImageResource(R.drawable.fa7);
        }
        if (animationDrawable5 != null && mIv5 != null) {
            animationDrawable5.stop();
            mIv5.setImageResource(R.drawable.sol7);
        }
        if (animationDrawable6 != null && mIv6 != null) {
            animationDrawable6.stop();
            mIv6.setImageResource(R.drawable.la7);
        }
        if (animationDrawable7 != null && mIv7 != null) {
            animationDrawable7.stop();
            mIv7.setImageResource(R.drawable.si7);
        }
        if (animationDrawable8 != null && mIv8 != null) {
            animationDrawable8.stop();
            mIv8.setImageResource(R.drawable.bsi7);
        }
    }

    /**
     * The button toggles its continuous pattern: the first press starts it and sets lastPosition
     * to 9, and the next press stops it. Any cell animation is stopped in both cases.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zihai:
                stopAnim();
                if (lastPosition != 9) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(GAOCHAO);
                    lastPosition = 9;
                } else {
                    stopGaochao();
                }
                break;
        }
    }

    /**
     * The queue is cleared before the stop command, so an already scheduled VIBRATE or GAOCHAO
     * cannot switch output back on; lastPosition returns to 10.
     */
    private void stopGaochao() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        if (MyBluetoothManager.isBluetoothConnected) {
            bluetoothMove(false);
            bluetoothMove(false);
        } else {
            VibratorUtil.stopVibrate();
        }
        lastPosition = 10;
    }

    /**
     * Every pattern case turns output on, then queues STOP/VIBRATE pairs at offsets measured from
     * this call, and finally requeues its own code. For example, ONE is on from 0 to 500 ms, off
     * from 500 to 900 ms, and then repeats. THREE runs on 0 to 1500, off to 1800, on to 2300, off
     * to 2600, on to 3100, off to 3400, on to 3900, off to 4200, and then repeats.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ONE:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    // Each phone vibration is requested for 5000 ms, and every pattern queues a
                    // STOP sooner than that, so the STOP messages set the actual pulse lengths.
                    VibratorUtil.vibrate(5000);
                }
                mHandler.sendEmptyMessageDelayed(STOP, 500);//停
                mHandler.sendEmptyMessageDelayed(ONE, 900);
                break;
            case TWO:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    VibratorUtil.vibrate(5000);
                }
                mHandler.sendEmptyMessageDelayed(STOP, 300);//停
                mHandler.sendEmptyMessageDelayed(TWO, 600);
                break;
            case THREE:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    VibratorUtil.vibrate(5000);
                }
                mHandler.sendEmptyMessageDelayed(STOP, 1500);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 1800);

                mHandler.sendEmptyMessageDelayed(STOP, 2300);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 2600);

                mHandler.sendEmptyMessageDelayed(STOP, 3100);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 3400);

                mHandler.sendEmptyMessageDelayed(STOP, 3900);//停
                mHandler.sendEmptyMessageDelayed(THREE, 4200);
                break;
            case FOUR:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    VibratorUtil.vibrate(5000);
                }
                mHandler.sendEmptyMessageDelayed(STOP, 300);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 600);

                mHandler.sendEmptyMessageDelayed(STOP, 900);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 1200);

                mHandler.sendEmptyMessageDelayed(STOP, 1500);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 1800);

                mHandler.sendEmptyMessageDelayed(STOP, 3800);//停
                mHandler.sendEmptyMessageDelayed(FOUR, 4100);
                break;
            case FIVE:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    VibratorUtil.vibrate(5000);
                }
                mHandler.sendEmptyMessageDelayed(STOP, 300);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 600);

                mHandler.sendEmptyMessageDelayed(STOP, 900);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 1200);

                mHandler.sendEmptyMessageDelayed(STOP, 1500);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 1800);

                // FIVE has the same three short pulses as FOUR, but its last pulse ends at 2600 ms
                // and the cycle repeats at 2900 ms.
                mHandler.sendEmptyMessageDelayed(STOP, 2600);//停
                mHandler.sendEmptyMessageDelayed(FIVE, 2900);
                break;
            case SIX:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    VibratorUtil.vibrate(5000);
                }
                mHandler.sendEmptyMessageDelayed(STOP, 300);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 600);

                mHandler.sendEmptyMessageDelayed(STOP, 900);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 1200);

                mHandler.sendEmptyMessageDelayed(STOP, 1500);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 1800);

                mHandler.sendEmptyMessageDelayed(STOP, 2100);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 2400);

                mHandler.sendEmptyMessageDelayed(STOP, 2700);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 3000);

                mHandler.sendEmptyMessageDelayed(STOP, 3800);//停
                mHandler.sendEmptyMessageDelayed(SIX, 4100);
                break;
            case SEVEN:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    VibratorUtil.vibrate(5000);
                }
                mHandler.sendEmptyMessageDelayed(STOP, 300);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 600);

                mHandler.sendEmptyMessageDelayed(STOP, 900);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 1200);

                mHandler.sendEmptyMessageDelayed(STOP, 1500);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 1800);

                mHandler.sendEmptyMessageDelayed(STOP, 2800);//停
                mHandler.sendEmptyMessageDelayed(SEVEN, 3100);
                break;
            case EIGHT:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    VibratorUtil.vibrate(5000);
                }
                mHandler.sendEmptyMessageDelayed(STOP, 300);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 600);

                mHandler.sendEmptyMessageDelayed(STOP, 900);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 1200);

                mHandler.sendEmptyMessageDelayed(STOP, 1500);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 1800);

                mHandler.sendEmptyMessageDelayed(STOP, 2100);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 2400);

                // EIGHT's last pulse runs from 2400 to 4400 ms, which makes it the longest cycle
                // here at 4700 ms.
                mHandler.sendEmptyMessageDelayed(STOP, 4400);//停
                mHandler.sendEmptyMessageDelayed(EIGHT, 4700);
                break;
            case NINE:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    VibratorUtil.vibrate(5000);
                }
                // NINE starts with a 2000 ms pulse, follows it with three 300 ms pulses and 300 ms
                // gaps, and repeats at 4100 ms.
                mHandler.sendEmptyMessageDelayed(STOP, 2000);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 2300);

                mHandler.sendEmptyMessageDelayed(STOP, 2600);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 2900);

                mHandler.sendEmptyMessageDelayed(STOP, 3200);//停
                mHandler.sendEmptyMessageDelayed(VIBRATE, 3500);

                mHandler.sendEmptyMessageDelayed(STOP, 3800);//停
                mHandler.sendEmptyMessageDelayed(NINE, 4100);
                break;
            case STOP:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(false);
                } else {
                    VibratorUtil.stopVibrate();
                }
                break;
            case VIBRATE:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    VibratorUtil.vibrate(5000);
                }
                break;
            case GAOCHAO:
                if (MyBluetoothManager.isBluetoothConnected) {
                    bluetoothMove(true);
                } else {
                    // Without a connected device, the phone vibrator is given a pattern with
                    // repeat enabled instead of a single 5000 ms duration.
                    VibratorUtil.vibrate(new long[]{0, 5000}, true);
                }
                // GAOCHAO queues no STOP, so output stays on until stopGaochao or a grid touch
                // clears the queue.
                mHandler.sendEmptyMessageDelayed(GAOCHAO, 500);
                break;
        }
        // Returning false makes the Handler also run its own handleMessage, which does nothing on
        // a plain Handler.
        return false;
    }

    @Override
    public void adjustVibrateLevel(int level) {
        if (mStartValue != null) {
            if (deviceId == DeviceEnum.MEI_DONG_CANDY_1.getDeviceId()) {
                if (level == 1) {
                    // Only index 2 is written for this device, so the start bytes must be at least
                    // three long.
                    mStartValue[2] = 0x19;
                } else if (level == 2) {
                    mStartValue[2] = 0x32;
                } else if (level == 3) {
                    mStartValue[2] = 75;
                } else if (level == 4) {
                    mStartValue[2] = 90;
                } else if (level == 5) {
                    mStartValue[2] = 0x7f;
                }
            } else if (deviceId == DeviceEnum.RUILE_HUDIE_KE_CHUAN_DAI_2.getDeviceId()) {
                if (level == 1) {
                    mStartValue[2] = 0x0d;
                } else if (level == 2) {
                    mStartValue[2] = 0x1a;
                } else if (level == 3) {
                    mStartValue[2] = 0x27;
                } else if (level == 4) {
                    mStartValue[2] = 0x34;
                } else if (level == 5) {
                    mStartValue[2] = 0x40;
                }
            } else if (deviceId == DeviceEnum.ZINI_JINGLING_YOUXI_3.getDeviceId()) {
                // Both indices 2 and 3 change together at each level, so the start bytes must be
                // at least four long.
                if (level == 1) {
                    mStartValue[2] = 0x32;
                    mStartValue[3] = 0x42;
                } else if (level == 2) {
                    mStartValue[2] = 0x34;
                    mStartValue[3] = 0x44;
                } else if (level == 3) {
                    mStartValue[2] = 0x35;
                    mStartValue[3] = 0x45;
                } else if (level == 4) {
                    mStartValue[2] = 0x36;
                    mStartValue[3] = 0x46;
                } else if (level == 5) {
                    mStartValue[2] = 0x37;
                    mStartValue[3] = 0x47;
                }
            } else if (deviceId == DeviceEnum.LIBO_LUDINGJI_4.getDeviceId() || deviceId == DeviceEnum.LIBO_QINGTING_8.getDeviceId()) {
                // These devices use the one-byte start array set in loadDeviceData, so only index
                // 0 is written.
                if (level == 1) {
                    mStartValue[0] = 0x40;
                } else if (level == 2) {
                    mStartValue[0] = 0x60;
                } else if (level == 3) {
                    mStartValue[0] = 0x70;
                } else if (level == 4) {
                    mStartValue[0] = (byte) 0x90;
                } else if (level == 5) {
                    mStartValue[0] = (byte) 0x99;
                }
            } else if (deviceId == DeviceEnum.NUOLAN_ZUIXIN_TIAODAN_5.getDeviceId() || deviceId == DeviceEnum.NUOLAN_XIAOFEIHU_FEIJIBEI_6.getDeviceId()) {
                // Levels 1 and 2 give the same command, and so do levels 4 and 5, so these devices
                // have three distinct strengths.
                if (level == 1) {
                    mStartValueString = "$SPM,1?";
                } else if (level == 2) {
                    mStartValueString = "$SPM,1?";
                } else if (level == 3) {
                    mStartValueString = "$SPM,2?";
                } else if (level == 4) {
                    mStartValueString = "$SPM,3?";
                } else if (level == 5) {
                    mStartValueString = "$SPM,3?";
                }
            } else if (deviceId == DeviceEnum.ZINI_SMART_AIR_7.getDeviceId()) {
                // Writes into the four-byte array that loadDeviceData sets for this device; at
                // level 5 it rebuilds the bytes that array starts with.
                if (level == 1) {
                    mStartValue[2] = 0x31;
                    mStartValue[3] = 0x56;
                } else if (level == 2) {
                    mStartValue[2] = 0x33;
                    mStartValue[3] = 0x54;
                } else if (level == 3) {
                    mStartValue[2] = 0x34;
                    mStartValue[3] = 0x53;
                } else if (level == 4) {
                    mStartValue[2] = 0x36;
                    mStartValue[3] = 0x51;
                } else if (level == 5) {
                    mStartValue[2] = 0x37;
                    mStartValue[3] = 0x50;
                }
            }
        }
    }

    /**
     * Handles the result from the level screen opened with RC_SET_LEVEL. The extra defaults to -1,
     * so a missing level is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_SET_LEVEL:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        int level = data.getIntExtra("level", -1);
                        if (level > 0) {
                            // The returned level is applied without the five-band mapping used in
                            // onResume. Android calls onResume after this method, and onResume
                            // then applies the stored preference level.
                            adjustVibrateLevel(level);
                            LogUtil.d("onActivityResult level=" + level);
                        }
                    }
                }
                break;
        }
    }
}
