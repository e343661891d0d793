/*
 * Drives a 16-cell tap game and turns the player's hits into a vibration strength for a connected
 * Bluetooth LE toy. showAnim takes each round's cell positions, drops those lit in the previous
 * round, and re-binds only those cells through getView. For each lit cell, getView starts a bubble
 * animation, a tap listener and two timers. A tap adds 20 to the score TextView and raises
 * nowLevel toward 5, while a round with no tap when the first timer ends lowers it. That timer
 * then pushes nowLevel to the device through bluetoothMove, and bluetoothMoveAno sends stop or
 * level commands from a worker thread, both choosing their command set by deviceId.
 */
package com.quarino.music;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarino.R;
import com.quarino.device.helper.JingLingDeviceHelper;
import com.quarino.javabean.DeviceEnum;
import com.utils.app.AdapterBase;
import com.utils.tools.DpOrSp2PxUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.ScreenUtils;
import com.utils.tools.Toasts;
import com.utils.tools.VibratorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdapterMusicGame extends AdapterBase {
    /**
     * Cell positions of the latest accepted round, replaced by each showAnim call; the three -1
     * entries are never read, because isBubble stays false and currentIndex stays empty until the
     * first call.
     */
    private int[] loc = {-1, -1, -1};
    /**
     * Filled by updateSingleRow with every cell re-bound this round, so the next showAnim can
     * remove those positions and not light the same cell twice in a row.
     */
    private ArrayList<Integer> lastTimeIndex = new ArrayList<>();//上一次游戏画面的位置信息集合
    /**
     * Positions lit in the current round, checked by getView to choose between the bubble and idle
     * look; it can be shorter than loc when positions repeat the previous round.
     */
    private ArrayList<Integer> currentIndex = new ArrayList<>();//本次游戏画面的位置信息集合
    /**
     * Set by a hit on any lit cell and reset by every accepted showAnim; the 200 ms round timer
     * reads it to decide whether the round counts as missed.
     */
    private boolean lastClick = false;//上一个是否点中的标志
    /**
     * Goes up once per hit and back to 0 when a round timer finds no hit.
     */
    private int count = 0;//一次点击动画中共点中多少次气球
    /**
     * Raised by one per hit up to 5 and lowered by one per missed-round timer down to 0, so it
     * always stays a valid index for the level commands below.
     */
    private int nowLevel = 0;//震动强度等级 0~5
    private TextView tv;
    /**
     * Selects the command set in bluetoothMove and bluetoothMoveAno; it starts from the
     * constructor argument and is replaced whenever the manager reports a matched device.
     */
    private int deviceId;

    /**
     * When true, hits stop adding points, but nowLevel and device writes carry on as usual.
     */
    private boolean stop = false;
    private Context context;
    /**
     * Stays false until the first accepted showAnim, so any getView call before that draws every
     * cell idle.
     */
    private boolean isBubble = false;

    /**
     * Level commands for device id 1, picked by nowLevel 0 to 5; firstdevice0 is also what a stop
     * sends.
     */
    byte[] firstdevice0 = {0x04, (byte) 0x08, (byte) 0x00, (byte) 0x64, (byte) 0x00};
    byte[] firstdevice1 = {0x04, (byte) 0x08, (byte) 0x0A, (byte) 0x64, (byte) 0x00};
    byte[] firstdevice2 = {0x04, (byte) 0x08, (byte) 0x14, (byte) 0x64, (byte) 0x00};
    byte[] firstdevice3 = {0x04, (byte) 0x08, (byte) 0x1E, (byte) 0x64, (byte) 0x00};
    byte[] firstdevice4 = {0x04, (byte) 0x08, (byte) 0x28, (byte) 0x64, (byte) 0x00};
    byte[] firstdevice5 = {0x04, (byte) 0x08, (byte) 0x32, (byte) 0x64, (byte) 0x00};


    /**
     * Level commands for device id 2, picked by nowLevel 0 to 5 and written only to
     * characteristics of service 0000ffe0; seconddevice0 doubles as the stop value.
     */
    byte[] seconddevice0 = {0x04, (byte) 0x08, (byte) 0x00, (byte) 0x30};
    byte[] seconddevice1 = {0x04, (byte) 0x08, (byte) 0x10, (byte) 0x30};
    byte[] seconddevice2 = {0x04, (byte) 0x08, (byte) 0x20, (byte) 0x30};
    byte[] seconddevice3 = {0x04, (byte) 0x08, (byte) 0x30, (byte) 0x30};
    byte[] seconddevice4 = {0x04, (byte) 0x08, (byte) 0x40, (byte) 0x30};
    byte[] seconddevice5 = {0x04, (byte) 0x08, (byte) 0x50, (byte) 0x30};
    /**
     * Source of the existing child views that updateSingleRow re-binds; when it is null, showAnim
     * updates its lists but re-binds no cell.
     */
    private GridView gridView;

    /**
     * Null until the manager holds a connection; both command methods check it before writing.
     */
    private BluetoothGatt curBluetoothGatt;//当前连接的蓝牙

    /**
     * Takes the manager's current GATT connection and registers a matched-device listener under
     * ActMusicGame's class name. A later pairing then switches both the connection and the command
     * set this adapter uses, without rebuilding the adapter.
     */
    public AdapterMusicGame(Context pContext, List pList, TextView pTextView, int deviceId, GridView pGridView) {
        super(pContext, pList);
        context = pContext;
        this.tv = pTextView;
        this.deviceId = deviceId;
        this.gridView = pGridView;
        curBluetoothGatt = MyBluetoothManager.getInstance().getCurBluetoothGatt();
        MyBluetoothManager.getInstance().addBlueDeviceMatchedListener(ActMusicGame.class.getName(),
            new MyBluetoothManager.OnBlueDeviceMatchedListener() {
                @Override public void onBlueDeviceMatched(int deviceId, BluetoothGatt gatt) {
                    //蓝牙连接配对
                    curBluetoothGatt = gatt;
                    AdapterMusicGame.this.deviceId = deviceId;
                }
            });
    }

    /**
     * The grid always has 16 cells, whatever list is passed to the base class; showAnim's
     * positions index these cells 0 to 15.
     */
    @Override
    public int getCount() {
        return 16;
    }

    /**
     * Builds or re-binds one cell, both for the GridView's own layout passes and directly from
     * updateSingleRow. Every call for a lit cell starts a new pair of timers, so each lit cell,
     * and each repeated binding of it, runs its own round timer.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music_game, null);
            vh = new ViewHolder();
            vh.ivTop = (ImageView) convertView.findViewById(R.id.ivTop);
            vh.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        //适配大小
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vh.rl.getLayoutParams();

        // Each cell is a square of a quarter of the screen width less 80 px; on a 1080 px wide
        // screen that is (1080 - 80) / 4 = 250 px per side.
        int width = (ScreenUtils.getScreenWidth(context) - 80) / 4;
        layoutParams.width = width;
        layoutParams.height = width;
        vh.rl.setLayoutParams(layoutParams);
        // The margins go on the same params object, and the second setLayoutParams call below is
        // what applies them to the view.
        layoutParams.setMargins(DpOrSp2PxUtil.dp2pxConvertInt(context, 3),
                DpOrSp2PxUtil.dp2pxConvertInt(context, 3),
                DpOrSp2PxUtil.dp2pxConvertInt(context, 3),
                DpOrSp2PxUtil.dp2pxConvertInt(context, 3));
        vh.rl.setLayoutParams(layoutParams);

        // Only the cells this round lit are bubbles, also when the grid rebuilds all its cells.
        if (isBubble && currentIndex.contains(position)) {
            // setBackgroundResource skips the work when given the resource id the view already
            // has, so clearing to 0 first makes a recycled bubble cell load frame_anim1 afresh.
            vh.ivTop.setBackgroundResource(0);
            vh.ivTop.setBackgroundResource(R.drawable.frame_anim1);
            // A 4 dp inset marks a lit cell; a hit and the idle branch both set it back to 0.
            vh.rl.setPadding(DpOrSp2PxUtil.dp2pxConvertInt(context, 4),
                    DpOrSp2PxUtil.dp2pxConvertInt(context, 4),
                    DpOrSp2PxUtil.dp2pxConvertInt(context, 4),
                    DpOrSp2PxUtil.dp2pxConvertInt(context, 4));
            // The cast holds only while frame_anim1 is an animation-list drawable.
            final AnimationDrawable anim = (AnimationDrawable) vh.ivTop.getBackground();
            anim.start();
            // vh is assigned in two branches and is not effectively final, so the listener
            // captures these final copies instead.
            final ImageView tempImg =vh.ivTop;
            final ViewHolder holder = vh;
            // A hit swaps in the frame_anim2 animation, scores, raises the strength and, with no
            // Bluetooth device, vibrates the phone.
            vh.ivTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A hit bubble takes no second tap.
                    tempImg.setClickable(false);
                    holder.rl.setPadding(0, 0, 0, 0);
                    holder.ivTop.setBackgroundResource(R.drawable.frame_anim2);
                    final AnimationDrawable anim = (AnimationDrawable) holder.ivTop.getBackground();
                    anim.start();
                    // A hit on any lit cell marks the whole round as hit, so none of the round's
                    // pending 200 ms timers will lower nowLevel.
                    lastClick = true;
                    count++;
                    // The cap of 5 matches the highest level every device branch has a command
                    // for.
                    if (nowLevel < 5) {
                        nowLevel++;
                    }
                    // Scoring happens before any device command; the new level reaches a toy only
                    // when a round timer later calls bluetoothMove.
                    setScore();

                    // Without a Bluetooth connection, the phone itself vibrates with the pattern
                    // {0, 400} as feedback for the hit.
                    if (!MyBluetoothManager.isBluetoothConnected) {
                        VibratorUtil.vibrate(new long[]{0, 400}, false);
                    }


                }
            });

          // Ends 450 - 250 = 200 ms after the cell is lit, and onTick does nothing. If nothing was
          // hit by then, it clears count and lowers nowLevel by one. Each lit cell owns such a
          // timer, so two unhit bubbles at nowLevel 3 leave it at 1.
          CountDownTimer  countDownTimer = new CountDownTimer(450 - 250, 100) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (!lastClick) {
                        count = 0;
                        if (nowLevel >= 1) {
                            nowLevel--;
                        }
                    }
                    // Sends the current level each time a lit cell's timer ends, even when the
                    // level did not change, so a round of three bubbles gives three writes.
                    if (MyBluetoothManager.isBluetoothConnected) {
                        bluetoothMove();

                    }
                }
            };

            countDownTimer.start();
            // Ends 1650 - 450 = 1200 ms after the cell is lit and makes the image unclickable,
            // closing the tapping window for this bubble. Hits between 200 and 1200 ms still score
            // and raise nowLevel.
            CountDownTimer countDownTimerDone = new CountDownTimer(1650 - 450, 100) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    tempImg.setClickable(false);

                }
            }.start();


        } else {
            // Setting an empty listener replaces any bubble listener a recycled view still
            // carries, so an old bubble scores nothing; it also makes the view clickable again for
            // its next round.
            vh.rl.setPadding(0, 0, 0, 0);
            vh.ivTop.setBackgroundResource(R.drawable.music_no);
            vh.ivTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
        return convertView;
    }

    /**
     * 显示动画:
     *
     * @param loc        随机产生的定位信息数组
     * @param replayCount 与 ActMusicGame.replayCount 相同时才显示,控制游戏流程
     */
    public void showAnim(int[] loc, int replayCount) {
        // The replayCount check drops calls for a round the activity has already moved past.
        // Example: the last round lit [2, 5, 9] and loc is [5, 7, 11]; currentIndex becomes [7,
        // 11], only cells 7 and 11 are re-bound, and lastTimeIndex ends as [7, 11].
        if (replayCount == ActMusicGame.replayCount) {
            isBubble = true;
            this.loc = loc;
            currentIndex.clear();
            for (int location : this.loc) {
                currentIndex.add(location);
            }
            // removeAll drops every occurrence of a previous position, but a position that appears
            // twice in loc itself stays twice and is re-bound twice.
            currentIndex.removeAll(lastTimeIndex);// 去除 之前的定位的item信息
            // Reset before the cells are re-bound, so the new timers judge only hits made during
            // this round.
            lastClick = false;
            // Emptied here and refilled by updateSingleRow during the loop below, which leaves it
            // holding exactly this round's positions.
            lastTimeIndex.clear();
            for (int i = 0; i < currentIndex.size(); i++) {
                // The string round trip yields the same int as the stored Integer.
                updateSingleRow(Integer.parseInt(currentIndex.get(i) + ""));
            }

        }
    }

    /***
     * 分数增加
     */
    private void setScore() {
        // The score lives only in the TextView, so its text must be a plain integer or parseInt
        // throws; a text of "40" becomes "60".
        if (!stop) {
            tv.setText(Integer.parseInt(tv.getText().toString()) + 20 + "");

        }
    }

    /**
     * 设置是否停止计分
     * @param stop
     */
    public void setStop(boolean stop) {
        // Affects scoring only; the level changes and Bluetooth writes from hits and timers go on
        // regardless.
        this.stop = stop;
    }

    /**
     * Passes the grid's existing child as convertView, so getView re-binds that one cell in place
     * instead of the whole grid being refreshed. getChildAt counts only attached children, and
     * when it returns null, getView inflates a new view that this method discards.
     */
    private void updateSingleRow(int index) {
        if (gridView != null) {
            View view = gridView.getChildAt(index);
            lastTimeIndex.add(index);
            getView(index, view, gridView);

        }
    }

    /**
     * Holds the two views looked up once per inflated cell; it is kept in the view's tag for
     * reuse.
     */
    private class ViewHolder {
        private ImageView ivTop;
        private RelativeLayout rl;
    }

    /**
     * Service and start/stop characteristic UUIDs for LIBO_LUDINGJI_4 and LIBO_QINGTING_8.
     */
    String fourthServeruuid = "00006000-0000-1000-8000-00805f9b34fb";
    String fourthSenduuidStart = "00006001-0000-1000-8000-00805f9b34fb";
    String fourthSenduuidStop = "00006002-0000-1000-8000-00805f9b34fb";

    /**
     * One-byte start codes for levels 1 to 5; level 0 and a stop send fourthStopCode to the stop
     * characteristic instead.
     */
    byte[] fourthStartCode1 = {0x40};
    byte[] fourthStartCode2 = {0x60};
    byte[] fourthStartCode3 = {0x70};
    byte[] fourthStartCode4 = {(byte) 0x90};
    byte[] fourthStartCode5 = {(byte) 0x99};
    byte[] fourthStopCode = {0x20};

    /**
     * Service UUIDs for NUOLAN_ZUIXIN_TIAODAN_5 (fifth) and NUOLAN_XIAOFEIHU_FEIJIBEI_6 (sixth);
     * each has its own send characteristic below.
     */
    String fifthServeruuid = "0000fee9-0000-1000-8000-00805f9b34fb";
    String sixthServeruuid = "0000fee8-0000-1000-8000-00805f9b34fb";

    String fifthSenduuid = "0000ffe1-0000-1000-8000-00805f9b34fb";
    String sixthSenduuid = "013784cf-f7e3-55b4-6c4c-9fd140100a16";

    /**
     * Text commands written with setValue(String) for both NUOLAN devices; nuolandevice0 serves
     * both level 0 and stop.
     */
    String nuolandevice0 = "$SPW,0?";
    String nuolandevice1 = "$SPM,1?";
    String nuolandevice2 = "$SPM,2?";
    String nuolandevice3 = "$SPM,3?";

    /**
     * Writes the command for the current nowLevel to the connected device, with the form and
     * target chosen by deviceId. It runs on whatever thread ends the round timer, and
     * writeCharacteristic's boolean result is at most logged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void bluetoothMove() {
        if(null==curBluetoothGatt){
            LogUtil.e("蓝牙设备没有连接...");
            return;
        }
        // Ids below 4 and id 7 walk every discovered service, and the switch decides which
        // characteristics get written. An id of 0 or below reaches the default case, and an empty
        // service list sends nothing.
        if (deviceId < 4 || deviceId == 7) {
            LogUtil.d("FragHome","bluetoothMove nowLevel="+ nowLevel);
            try {
                List<BluetoothGattService> list = curBluetoothGatt.getServices();
                for (BluetoothGattService bluetoothGattService : list) {
                    // The service is looked up again by its UUID; an exception anywhere in this
                    // walk is caught by the outer try and ends the walk over the remaining
                    // services.
                    BluetoothGattService service = curBluetoothGatt.getService(bluetoothGattService.getUuid());
                    List<BluetoothGattCharacteristic> lstCharBean = service.getCharacteristics();
                    LogUtil.d("FragHome","service uuid="+bluetoothGattService.getUuid()+",deviceId="+deviceId);
                    //判断设备类型
                    switch (deviceId) {
                        // Device 1 gets the level array on every characteristic of every service;
                        // for example, nowLevel 2 writes firstdevice2 everywhere.
                        case 1:
                            try {
                                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : lstCharBean) {
                                    if (nowLevel == 0) {// 0~5，控制 LEVEL数
                                        bluetoothGattCharacteristic.setValue(firstdevice0);
                                    } else if (nowLevel == 1) {
                                        bluetoothGattCharacteristic.setValue(firstdevice1);
                                    } else if (nowLevel == 2) {
                                        bluetoothGattCharacteristic.setValue(firstdevice2);
                                    } else if (nowLevel == 3) {
                                        bluetoothGattCharacteristic.setValue(firstdevice3);
                                    } else if (nowLevel == 4) {
                                        bluetoothGattCharacteristic.setValue(firstdevice4);
                                    } else if (nowLevel >= 5) {
                                        bluetoothGattCharacteristic.setValue(firstdevice5);
                                    }
                                    curBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Device 2 uses the same level-to-array mapping, but only characteristics
                        // of service 0000ffe0 are written.
                        case 2:
                            try {
                                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : lstCharBean) {
                                    if (bluetoothGattService.getUuid().toString().equals("0000ffe0-0000-1000-8000-00805f9b34fb")) {
                                        if (nowLevel == 0) {// 0~5，控制 LEVEL数
                                            bluetoothGattCharacteristic.setValue(seconddevice0);
                                        } else if (nowLevel == 1) {
                                            bluetoothGattCharacteristic.setValue(seconddevice1);
                                        } else if (nowLevel == 2) {
                                            bluetoothGattCharacteristic.setValue(seconddevice2);
                                        } else if (nowLevel == 3) {
                                            bluetoothGattCharacteristic.setValue(seconddevice3);
                                        } else if (nowLevel == 4) {
                                            bluetoothGattCharacteristic.setValue(seconddevice4);
                                        } else if (nowLevel >= 5) {
                                            bluetoothGattCharacteristic.setValue(seconddevice5);
                                        }
                                        curBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Device 3 writes only to the send characteristic of the severUUIDJLFJB
                        // service. The payload byte is nowLevel + 0x30, so level 2 gives 0x32, and
                        // JingLingDeviceHelper packs it with command byte 0x74.
                        case 3:
                            LogUtil.d("FragHome","bluetoothMove nowLevel="+ nowLevel+",精灵游戏飞机杯");
                            try {
                                if (com.quarino.device.UUID.severUUIDJLFJB.equals(bluetoothGattService.getUuid())) {
                                    LogUtil.d("FragHome","bluetoothMove nowLevel="+ nowLevel+",service 匹配上");
                                    BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(com.quarino.device.UUID.sendUUIDJLFJB);
                                    LogUtil.d("FragHome","bluetoothMove nowLevel="+ nowLevel+",bean="+bluetoothGattCharacteristic);
                                    if (null != bluetoothGattCharacteristic) {
                                        byte[] arrayAddtionalData = {(byte) (nowLevel + 0x30)};
                                        byte[] arrayPackData = JingLingDeviceHelper.GetPackingData((byte) 0x74, arrayAddtionalData);
                                        bluetoothGattCharacteristic.setValue(arrayPackData);
                                        LogUtil.d("FragHome","bluetoothMove nowLevel="+ nowLevel+",精灵游戏飞机杯 发射信号");
                                        curBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Device 7 follows the same path as device 3, but packs the payload with
                        // command byte 0x63.
                        case 7:
                            LogUtil.d("FragHome","bluetoothMove nowLevel="+ nowLevel+",ZINI智能Bra");
                            try {
                                if (com.quarino.device.UUID.severUUIDJLFJB.equals(bluetoothGattService.getUuid())) {
                                    LogUtil.d("FragHome","bluetoothMove nowLevel="+ nowLevel+",service 匹配上");
                                    BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(com.quarino.device.UUID.sendUUIDJLFJB);
                                    LogUtil.d("FragHome","bluetoothMove nowLevel="+ nowLevel+",bean="+bluetoothGattCharacteristic);
                                    if (null != bluetoothGattCharacteristic) {
                                        byte[] arrayAddtionalData = {(byte) (nowLevel + 0x30)};
                                        byte[] arrayPackData = JingLingDeviceHelper.GetPackingData((byte) 0x63, arrayAddtionalData);
                                        bluetoothGattCharacteristic.setValue(arrayPackData);
                                        LogUtil.d("FragHome","bluetoothMove nowLevel="+ nowLevel+",ZINI智能Bra 发射信号");
                                        curBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (deviceId == DeviceEnum.LIBO_LUDINGJI_4.getDeviceId()
                || deviceId == DeviceEnum.LIBO_QINGTING_8.getDeviceId()) {
            BluetoothGattService service = curBluetoothGatt.getService(UUID.fromString(fourthServeruuid));
            if (service == null) {
                LogUtil.d("service is null ,uuid " + ",curDeviceBean=" + MyBluetoothManager.getInstance().getCurDeviceBean());
            } else {
                if (nowLevel == 0) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(fourthSenduuidStop));
                    if (characteristic != null) {
                        characteristic.setValue(fourthStopCode);
                        boolean isWriteSuccess = curBluetoothGatt.writeCharacteristic(characteristic);
                        LogUtil.e(" isWriteSuccess " + isWriteSuccess);
                    }
                } else {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(fourthSenduuidStart));
                    if (characteristic != null) {
                        if (nowLevel == 1) {
                            characteristic.setValue(fourthStartCode1);
                        } else if (nowLevel == 2) {
                            characteristic.setValue(fourthStartCode2);
                        } else if (nowLevel == 3) {
                            characteristic.setValue(fourthStartCode3);
                        } else if (nowLevel == 4) {
                            characteristic.setValue(fourthStartCode4);
                        } else if (nowLevel >= 5) {
                            characteristic.setValue(fourthStartCode5);
                        }
                        boolean isWriteSuccess = curBluetoothGatt.writeCharacteristic(characteristic);
                        LogUtil.d(" isWriteSuccess " + isWriteSuccess + ",curDeviceBean=" + MyBluetoothManager.getInstance().getCurDeviceBean());
                    }
                }
            }
        } else if (deviceId == DeviceEnum.NUOLAN_ZUIXIN_TIAODAN_5.getDeviceId()) {
            BluetoothGattService service = curBluetoothGatt.getService(UUID.fromString(fifthServeruuid));
            if (service == null) {
                LogUtil.d("service is null ,uuid " + ",curDeviceBean=" + MyBluetoothManager.getInstance().getCurDeviceBean());
            } else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(fifthSenduuid));
                if (characteristic != null) {
                    if (nowLevel == 0) {
                        characteristic.setValue(nuolandevice0);
                    } else if (nowLevel == 1) {
                        characteristic.setValue(nuolandevice1);
                    } else if (nowLevel == 2) {
                        characteristic.setValue(nuolandevice1);
                    } else if (nowLevel == 3) {
                        characteristic.setValue(nuolandevice2);
                    } else if (nowLevel >= 4) {
                        characteristic.setValue(nuolandevice3);
                    } else if (nowLevel >= 5) {
                        characteristic.setValue(nuolandevice3);
                    }
                    boolean isWriteSuccess = curBluetoothGatt.writeCharacteristic(characteristic);
                    LogUtil.e(" isWriteSuccess " + isWriteSuccess + ",curDeviceBean=" + MyBluetoothManager.getInstance().getCurDeviceBean());
                }
            }

        } else if (deviceId == DeviceEnum.NUOLAN_XIAOFEIHU_FEIJIBEI_6.getDeviceId()) {
            BluetoothGattService service = curBluetoothGatt.getService(UUID.fromString(sixthServeruuid));
            if (service == null) {
                LogUtil.d("service is null ,uuid " + ",curDeviceBean=" + MyBluetoothManager.getInstance().getCurDeviceBean());
            } else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(sixthSenduuid));
                if (characteristic != null) {
                    if (nowLevel == 0) {
                        characteristic.setValue(nuolandevice0);
                    } else if (nowLevel == 1) {
                        characteristic.setValue(nuolandevice1);
                    } else if (nowLevel == 2) {
                        characteristic.setValue(nuolandevice1);
                    } else if (nowLevel == 3) {
                        characteristic.setValue(nuolandevice2);
                    } else if (nowLevel >= 4) {
                        characteristic.setValue(nuolandevice3);
                    } else if (nowLevel >= 5) {
                        characteristic.setValue(nuolandevice3);
                    }
                    boolean isWriteSuccess = curBluetoothGatt.writeCharacteristic(characteristic);
                    LogUtil.e(" isWriteSuccess " + isWriteSuccess + ",curDeviceBean=" + MyBluetoothManager.getInstance().getCurDeviceBean());
                }
            }

        }
    }

    /*
    在子线程中向设备发送停止或当前强度指令
     */
    @SuppressLint("NewApi")
    public void bluetoothMoveAno(final boolean stop) {
        // Each call starts a new thread, so its writes can overlap with other calls and with
        // bluetoothMove. nowLevel and curBluetoothGatt are read as they stand when the thread
        // runs.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Ids from LIBO_LUDINGJI_4's id upward, except ZINI_SMART_AIR_7, are handled here
                // and act only when stop is true; with stop false they send nothing. All other ids
                // fall to the else branch, which sends either a stop or the current level.
                if (deviceId >= DeviceEnum.LIBO_LUDINGJI_4.getDeviceId() && deviceId != DeviceEnum.ZINI_SMART_AIR_7.getDeviceId()) {
                    if (null == curBluetoothGatt) {
                        LogUtil.e("蓝牙设备没有连接...");
                        return;
                    }
                    if (deviceId == DeviceEnum.LIBO_LUDINGJI_4.getDeviceId() || deviceId == DeviceEnum.LIBO_QINGTING_8.getDeviceId()) {
                        // A stop writes fourthStopCode to the stop characteristic, the same write
                        // that level 0 gets in bluetoothMove.
                        if (stop) {
                            BluetoothGattService service = curBluetoothGatt.getService(UUID.fromString(fourthServeruuid));
                            if (service == null) {
                                LogUtil.e("service is null ,uuid ,curDeviceBean=" + MyBluetoothManager.getInstance().getCurDeviceBean());
                            } else {
                                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(fourthSenduuidStop));
                                if (characteristic != null) {
                                    characteristic.setValue(fourthStopCode);
                                    boolean isWriteSuccess = curBluetoothGatt.writeCharacteristic(characteristic);
                                    LogUtil.e("isWriteSuccess " + isWriteSuccess + ",curDeviceBean=" + MyBluetoothManager.getInstance().getCurDeviceBean());
                                }
                            }
                        }
                    } else if (deviceId == DeviceEnum.NUOLAN_ZUIXIN_TIAODAN_5.getDeviceId()) {
                        // A stop sends nuolandevice0, the same string used for level 0.
                        if (stop) {
                            BluetoothGattService service = curBluetoothGatt.getService(UUID.fromString(fifthServeruuid));
                            if (service == null) {
                                LogUtil.e("service is null ,uuid ,curDeviceBean=" + MyBluetoothManager.getInstance().getCurDeviceBean());
                            } else {
                                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(fifthSenduuid));
                                if (characteristic != null) {
                                    characteristic.setValue(nuolandevice0);
                                    boolean isWriteSuccess = curBluetoothGatt.writeCharacteristic(characteristic);
                                    LogUtil.e("isWriteSuccess " + isWriteSuccess);
                                }
                            }
                        }
                    } else if (deviceId == DeviceEnum.NUOLAN_XIAOFEIHU_FEIJIBEI_6.getDeviceId()) {
                        if (stop) {
                            BluetoothGattService service = curBluetoothGatt.getService(UUID.fromString(sixthServeruuid));
                            if (service == null) {
                                LogUtil.e("service is null ,uuid " + MyBluetoothManager.getInstance().getCurDeviceBean());
                            } else {
                                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(sixthSenduuid));
                                if (characteristic != null) {
                                    characteristic.setValue(nuolandevice0);
                                    boolean isWriteSuccess = curBluetoothGatt.writeCharacteristic(characteristic);
                                    LogUtil.d("isWriteSuccess " + isWriteSuccess + ",curDeviceBean=" + MyBluetoothManager.getInstance().getCurDeviceBean());
                                }
                            }
                        }
                    }
                } else {
                    // Unlike bluetoothMove, this branch asks the manager again for a connection
                    // before giving up, and shows a toast when there still is none.
                    try {
                        if (null == curBluetoothGatt) {
                            curBluetoothGatt = MyBluetoothManager.getInstance().getCurBluetoothGatt();
                        }
                        if (null == curBluetoothGatt) {
                            LogUtil.e("curBluetoothGatt is null");
                            Toasts.showLong("蓝牙没有连接！");
                            return;
                        }
                        List<BluetoothGattService> list = curBluetoothGatt.getServices();
                        if(null!=list){
                            for (BluetoothGattService bluetoothGattService : list) {
                                BluetoothGattService service = curBluetoothGatt.getService(bluetoothGattService.getUuid());
                                List<BluetoothGattCharacteristic> lstCharBean = service.getCharacteristics();
                                // A stop forces firstdevice0 onto every characteristic, whatever
                                // nowLevel holds; otherwise it uses the same level mapping as
                                // bluetoothMove.
                                if (deviceId == DeviceEnum.MEI_DONG_CANDY_1.getDeviceId()) {
                                    try {
                                        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : lstCharBean) {
                                            if (stop) {
                                                bluetoothGattCharacteristic.setValue(firstdevice0);
                                            } else if (nowLevel == 0) {// 0~5，控制 LEVEL数
                                                bluetoothGattCharacteristic.setValue(firstdevice0);
                                            } else if (nowLevel == 1) {
                                                bluetoothGattCharacteristic.setValue(firstdevice1);
                                            } else if (nowLevel == 2) {
                                                bluetoothGattCharacteristic.setValue(firstdevice2);
                                            } else if (nowLevel == 3) {
                                                bluetoothGattCharacteristic.setValue(firstdevice3);
                                            } else if (nowLevel == 4) {
                                                bluetoothGattCharacteristic.setValue(firstdevice4);
                                            } else if (nowLevel >= 5) {
                                                bluetoothGattCharacteristic.setValue(firstdevice5);
                                            }
                                            curBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (deviceId == DeviceEnum.RUILE_HUDIE_KE_CHUAN_DAI_2.getDeviceId()) {
                                    try {
                                        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : lstCharBean) {
                                            // As in bluetoothMove, only characteristics of service
                                            // 0000ffe0 are written for this device, with
                                            // seconddevice0 as the stop value.
                                            if (bluetoothGattService.getUuid().toString().equals("0000ffe0-0000-1000-8000-00805f9b34fb")) {
                                                if (stop) {
                                                    bluetoothGattCharacteristic.setValue(seconddevice0);
                                                } else if (nowLevel == 0) {// 0~5，控制 LEVEL数
                                                    bluetoothGattCharacteristic.setValue(seconddevice0);
                                                } else if (nowLevel == 1) {
                                                    bluetoothGattCharacteristic.setValue(seconddevice1);
                                                } else if (nowLevel == 2) {
                                                    bluetoothGattCharacteristic.setValue(seconddevice2);
                                                } else if (nowLevel == 3) {
                                                    bluetoothGattCharacteristic.setValue(seconddevice3);
                                                } else if (nowLevel == 4) {
                                                    bluetoothGattCharacteristic.setValue(seconddevice4);
                                                } else if (nowLevel >= 5) {
                                                    bluetoothGattCharacteristic.setValue(seconddevice5);
                                                }
                                                curBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (deviceId == DeviceEnum.ZINI_JINGLING_YOUXI_3.getDeviceId()) {
                                    try {
                                        if (com.quarino.device.UUID.severUUIDJLFJB.equals(bluetoothGattService.getUuid())) {
                                            BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(com.quarino.device.UUID.sendUUIDJLFJB);
                                            if (null != bluetoothGattCharacteristic) {
                                                byte[] arrayAddtionalData = new byte[1];
                                                // A stop sends 0x30, the same byte level 0 produces,
                                                // packed with this toy's command byte 0x74.
                                                if (stop) {
                                                    arrayAddtionalData[0] = (byte) 0x30;
                                                } else {
                                                    arrayAddtionalData[0] = (byte) (nowLevel + 0x30);
                                                }
                                                byte[] arrayPackData = JingLingDeviceHelper.GetPackingData((byte) 0x74, arrayAddtionalData);
                                                bluetoothGattCharacteristic.setValue(arrayPackData);
                                                curBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (deviceId == DeviceEnum.ZINI_SMART_AIR_7.getDeviceId()) {
                                    try {
                                        // Same as the branch above, except the packed command byte
                                        // is 0x63; the stop payload is still 0x30.
                                        if (com.quarino.device.UUID.severUUIDJLFJB.equals(bluetoothGattService.getUuid())) {
                                            BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(com.quarino.device.UUID.sendUUIDJLFJB);
                                            if (null != bluetoothGattCharacteristic) {
                                                byte[] arrayAddtionalData = new byte[1];
                                                if (stop) {
                                                    arrayAddtionalData[0] = (byte) 0x30;
                                                } else {
                                                    arrayAddtionalData[0] = (byte) (nowLevel + 0x30);
                                                }
                                                byte[] arrayPackData = JingLingDeviceHelper.GetPackingData((byte) 0x63, arrayAddtionalData);
                                                bluetoothGattCharacteristic.setValue(arrayPackData);
                                                curBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

}
