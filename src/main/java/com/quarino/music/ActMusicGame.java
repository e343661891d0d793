/*
 * Plays one of eleven bundled tracks chosen by the "iLoc" extra while a background thread walks a
 * fixed chart of delays for that track and posts random cell indices through a main-thread Handler
 * to the adapter's showAnim. A marker view slides across the screen over the track time left, and
 * a one-second Timer adds to runTime only while the shared moveAdapter flag is true; the same flag
 * holds the chart thread during pauses. The start button, the back key and track completion all
 * stop play and open a score dialog, while onPause stops play without a dialog and may post a
 * result to the submitGame endpoint. Replay bumps the static replayCount so beats from an older
 * chart thread are dropped, then builds a new player and starts a new chart thread.
 */
package com.quarino.music;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quarino.R;
import com.quarino.main.GameBaseActivity;
import com.utils.app.BaseApp;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.DpOrSp2PxUtil;
import com.utils.tools.LogUtil;
import com.utils.tools.MyBluetoothManager;
import com.utils.tools.ScreenUtils;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;
import com.utils.tools.VibratorUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State here is shared across three threads: the main thread drives views and the player, the
 * chart thread reads moveAdapter and replayCount, and the Timer thread reads moveAdapter and
 * writes runTime.
 */
public class ActMusicGame extends GameBaseActivity {
	/**
	 * Score label handed to the adapter; show() grades its text, onPause submits only when it is
	 * non-empty, and replay resets it to "0".
	 */
	private TextView tvScore;
	
	/**
	 * Animator now moving or pinning the marker; moveAnim cancels it before building the next, so
	 * two never run at once.
	 */
	private ObjectAnimator anim = null ;
	/**
	 * Track number from the intent, default 1; initView, initMedia and playMusic each switch on
	 * it, and the values 1 to 11 each pick a background, a raw track and a chart.
	 */
	private int iLoc;
	private boolean isExit;
	/**
	 * Marker view whose X is animated between mX and the right-hand stop.
	 */
	private View move;
	/**
	 * Tapping it pauses the round and opens the score dialog.
	 */
	private ImageView start;
	private AdapterMusicGame adapter;
	/**
	 * True while a round is running and set only by moveAnim. The Timer task counts seconds only
	 * while it is true, send() waits while it is false, and onPause copies it into pausedInPlay.
	 */
	private boolean moveAdapter = false;
	/**
	 * musicPu shows the auto-playing Fresco animation during play; musicNoAnim replaces it
	 * whenever play stops, and replay swaps them back.
	 */
	private SimpleDraweeView musicNoAnim,musicPu;
	private int musicPuWidth;
	
	
	/**
	 * Player for the current round, replaced by each initMedia call and released by the completion
	 * listener; start, pause and getCurrentPosition on a released MediaPlayer throw
	 * IllegalStateException, which is why those calls sit in try blocks.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Track length in milliseconds from getDuration, the marker's full travel time in moveAnim.
	 */
	private int timeLength;
	
	/**
	 * FLAG_KEEP_SCREEN_ON keeps the display awake through the round. When the shared Bluetooth
	 * flag says connected but no GATT is held, the screen shows a toast and finishes without
	 * building anything; otherwise the round starts at once and the Timer begins ticking.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initTopBar(R.layout.act_music_game);

		if(MyBluetoothManager.isBluetoothConnected && (mBluetoothManager.getCurBluetoothGatt()==null)) {
			Toasts.showShort("请重新连接设备！");
			finish();
		} else {
			initView();
			// First tick after 1000 ms, then every 1000 ms; java.util.Timer accepts a TimerTask
			// only once, so this is the task's single scheduling, and onDestroy cancels the timer.
			timer.schedule(task, 1000, 1000);
		}
	}
	
	/**
	 * Builds the round and starts it in one pass: views and the Fresco animation, the player, the
	 * background, a square grid and its adapter, then marker motion, player start and the chart
	 * thread, in that order.
	 */
	private void initView(){
		move			 	 = findViewById(R.id.move);
		start				 = (ImageView)findViewById(R.id.start);
		tvScore			 	 = (TextView)findViewById(R.id.tvScore);
		
		musicNoAnim = (SimpleDraweeView)findViewById(R.id.musicNoAnim);
		musicNoAnim.setVisibility(View.GONE);
		
		musicPu = (SimpleDraweeView)findViewById(R.id.musicPu);
		Uri uri = Uri.parse("res://"+getPackageName()+"/2130838006");
		DraweeController controller = Fresco.newDraweeControllerBuilder()  
	            .setUri(uri)  
	            .setAutoPlayAnimations(true)  
	            .build();  
        musicPu.setController(controller);  
		
		
		// getExtras() must be non-null here; a missing "iLoc" key yields 1.
		iLoc = getIntent().getExtras().getInt("iLoc",1);
		// Runs before moveAnim(true) below, because moveAnim reads timeLength and the player's
		// position to size the marker animation.
		initMedia();
		RelativeLayout mRlGroup = (RelativeLayout) findViewById(R.id.rl_group);
		// An iLoc outside 1 to 11 matches no case and leaves the layout's own background.
		switch (iLoc) {
		case 1:
			mRlGroup.setBackgroundResource(R.drawable.music_neurodance);
			break;
		case 2:
			mRlGroup.setBackgroundResource(R.drawable.music_ziwo);
			break;
		case 3:
			mRlGroup.setBackgroundResource(R.drawable.music_qiu);
			break;
		case 4:
			mRlGroup.setBackgroundResource(R.drawable.music_qicai);
			break;
		case 5:
			mRlGroup.setBackgroundResource(R.drawable.music_ravenoise);
			break;
		case 6:
			mRlGroup.setBackgroundResource(R.drawable.music_horseface);
			break;
		case 7:
			mRlGroup.setBackgroundResource(R.drawable.music_sparkle);
			break;
		case 8:
			mRlGroup.setBackgroundResource(R.drawable.music_frozen);
			break;
		case 9:
			mRlGroup.setBackgroundResource(R.drawable.music_xiaoweiba);
			break;
		case 10:
			mRlGroup.setBackgroundResource(R.drawable.music_sm);
			break;
		case 11:
			mRlGroup.setBackgroundResource(R.drawable.music_voltage);
			break;
		}
		GridView gv			 = (GridView)findViewById(R.id.gv);
		// Width and height both take the screen width, so the grid is a square spanning the screen
		// across.
		ViewGroup.LayoutParams param	 = gv.getLayoutParams();
		param.width			 = ScreenUtils.getScreenWidth(this);
		param.height		 = ScreenUtils.getScreenWidth(this);
		gv.setLayoutParams(param);
		
		// The adapter receives the score label and the grid itself; the "deviceId" extra defaults
		// to 100 when absent.
		adapter		 		= new AdapterMusicGame(this,null,tvScore,getIntent().getExtras().getInt("deviceId",100),gv);
		gv.setAdapter(adapter);
		
		// moveAnim(true) also sets moveAdapter, so the chart thread started below finds play
		// running and its first send() skips the wait loop.
		moveAnim(true);
		adapter.setStop(false);
		// play() attaches the completion listener, then stop() and prepare() take the player that
		// MediaPlayer.create returned prepared back to the prepared state, ready to start from
		// position 0.
		play();
		
		mediaPlayer.start();
		// The chart runs off the main thread because send() sleeps between beats; run() reads the
		// static replayCount and hands it down, tagging every beat of this chart with the current
		// round.
		new Thread(){
			public void run() {
				super.run();
				playMusic(replayCount);
			};
		}.start();
		// Same pause path as the back key: marker frozen, which clears moveAdapter, adapter
		// stopped, still image shown, dialog opened, player paused.
		start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moveAnim(false);
				adapter.setStop(true);
				musicNoAnim.setVisibility(View.VISIBLE);
				musicPu.setVisibility(View.GONE);
				show();
				try {
					// pause() on a player released at completion throws, and the catch only logs
					// it.
					if(mediaPlayer!=null)
						mediaPlayer.pause();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Assigns a new player for the track chosen by iLoc, built with the application context, and
	 * records its length. Each call overwrites mediaPlayer, and getDuration runs on the result
	 * right away, so a track must have been picked by the switch.
	 */
	protected void initMedia() {
		switch (iLoc) {
		case 1:
			mediaPlayer = MediaPlayer.create(BaseApp.getContext(), R.raw.music_neurodance);
			break;
		case 2:
			mediaPlayer = MediaPlayer.create(BaseApp.getContext(), R.raw.music_ziwo);
			break;
		case 3:
			mediaPlayer = MediaPlayer.create(BaseApp.getContext(), R.raw.music_qiu);
			break;
		case 4:
			mediaPlayer = MediaPlayer.create(BaseApp.getContext(), R.raw.music_qicai);
			break;
		case 5:
			mediaPlayer = MediaPlayer.create(BaseApp.getContext(), R.raw.music_ravenoise);
			break;
		case 6:
			mediaPlayer = MediaPlayer.create(BaseApp.getContext(), R.raw.music_horseface);
			break;
		case 7:
			mediaPlayer = MediaPlayer.create(BaseApp.getContext(), R.raw.music_sparkle);
			break;
		case 8:
			mediaPlayer = MediaPlayer.create(BaseApp.getContext(), R.raw.music_frozen);
			break;
		case 9:
			mediaPlayer = MediaPlayer.create(BaseApp.getContext(), R.raw.music_xiaoweiba);
			break;
		case 10:
			mediaPlayer = MediaPlayer.create(BaseApp.getContext(), R.raw.music_sm);
			break;
		case 11:
			mediaPlayer = MediaPlayer.create(BaseApp.getContext(), R.raw.music_voltage);
			break;
		}
		// Milliseconds, for example 180000 for a three-minute track, which moveAnim uses as the
		// whole slide time from the left edge.
		timeLength = mediaPlayer.getDuration();
		LogUtil.d("timeLength==="+timeLength);
	}

	/**
	 * Gives the current player its end-of-round handler, then returns it to the prepared state at
	 * position 0. Any exception from stop or prepare is only logged, so a failure leaves the
	 * player as it was.
	 */
	private void play() {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// At track end showAnim gets the index -1, which no chart beat carries since
				// charts draw 0 to 15, together with the round's count.
				adapter.showAnim(new int[]{-1},replayCount);
				adapter.bluetoothMoveAno(true);
				musicNoAnim.setVisibility(View.VISIBLE);
				musicPu.setVisibility(View.GONE);
				// After release, getCurrentPosition throws too, so a later moveAnim(true) falls
				// back to the full timeLength; only replay's initMedia gives a usable player
				// again.
				mp.release();
				// The dialog reads tvScore as it stands at the end of the track.
				show();
			}
		});
		try {
			if(mediaPlayer!=null)
				mediaPlayer.stop();
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static round counter raised by each replay. Every beat carries it: send() skips beats whose
	 * captured count is stale, and showAnim receives it with each index. Being static, it keeps
	 * its value across instances of this screen.
	 */
	public static int replayCount;
	/** Set by onPause when it paused a round in play, which onResume then goes on with. */
	private boolean pausedInPlay;
	/**
	 * Resumes only a round that onPause found running; a round already paused by the start button
	 * or back key has moveAdapter false, so pausedInPlay stays false and the dialog remains.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (pausedInPlay) {
			pausedInPlay = false;
			// A finished round's player is released and start throws; its score dialog stays.
			try {
				mediaPlayer.start();
				moveAnim(true);
				adapter.setStop(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stops haptic or Bluetooth output, then, when a player exists, records whether play was
	 * running, pauses everything and may submit. It runs before every onStop and onDestroy, so
	 * each time the screen leaves the foreground a submission can follow.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// With a connection the adapter stops Bluetooth motion; without one the vibrator is
		// stopped.
		if (MyBluetoothManager.isBluetoothConnected) {
			adapter.bluetoothMoveAno(true);
		} else {
			VibratorUtil.stopVibrate();
		}
		if(mediaPlayer!=null){
			// Read before mediaPause, because mediaPause clears moveAdapter through
			// moveAnim(false).
			pausedInPlay = moveAdapter;
			mediaPause();
			adapter.setStop(true);
			// A result is submitted only when the score text is non-empty. Submission happens on
			// every pause, each with the time played since the one before.
			if(!TextUtils.isEmpty(tvScore.getText().toString())){
				
				// Connected case: runTime holds the seconds of play counted by the Timer since the
				// last submission, and score and gold derive from it. For runTime 95 the map gets
				// time 95, score 9 by integer division, and gold 950.
				if(MyBluetoothManager.isBluetoothConnected){
					Map<String,String> map = new HashMap<String, String>();
					map.put("uid", SharePreferenceMy.getUserId(this));
					map.put("deviceId", SharePreferenceMy.getDeviceId(this)+"");
					map.put("gameId", SharePreferenceMy.getGameId(this));
					map.put("time", runTime+"");
					map.put("score", (runTime/10)+"");
					map.put("gold", (runTime*10)+"");
					runTime = 0;
					
					// HttpUtil is built with the submitGame URL, the map, this activity and false;
					// both callbacks only log, so neither success nor failure changes the screen.
					new HttpUtil(AppURL.submitGame, map, this, false) {
						
						@Override
						protected void onUIThread(String result) {
							LogUtil.d("submit gametime success");
						}
						
						@Override
						protected void onFailure() {
							LogUtil.d("submit gametime fail  !!");
						}
					};
				}else{
					// Without a connection the map sends deviceId "0" and zero time, score and
					// gold, and runTime is left as it is.
					Map<String,String> map = new HashMap<String, String>();
					map.put("uid", SharePreferenceMy.getUserId(this));
					map.put("deviceId", "0");
					map.put("gameId", SharePreferenceMy.getGameId(this));
					map.put("time", "0");
					map.put("score", "0");
					map.put("gold", "0");
					
					new HttpUtil(AppURL.submitGame, map, this, false) {
						
						@Override
						protected void onUIThread(String result) {
							LogUtil.d("submit gametime success");
						}
						
						@Override
						protected void onFailure() {
							LogUtil.d("submit gametime fail  !!");
						}
					};
				}
			}
			
		}
	}
	
	/**
	 * Freezes the marker, which clears moveAdapter, pauses the player and stops Bluetooth motion
	 * or vibration. A single try covers all three steps, so an exception in one skips the steps
	 * after it.
	 */
	private void mediaPause(){
		try {
			
			moveAnim(false);
			if(mediaPlayer!=null)
				mediaPlayer.pause();
			if (MyBluetoothManager.isBluetoothConnected) {
				adapter.bluetoothMoveAno(true);
			} else {
				VibratorUtil.stopVibrate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 时间定时器----------------------------------------------------------------------------
	 */
	private TimerTask task = new TimerTask() {
		// Runs on the Timer's own thread once a second and adds one to runTime only while
		// moveAdapter is true, so runTime counts whole seconds of running play.
		public void run() {
			if(moveAdapter)
			runTime += 1; // 更新时间
		}
	};
	
	/**
	 * Created with the activity, scheduled in onCreate and cancelled in onDestroy; its only work
	 * is the runTime tick.
	 */
	private Timer timer = new Timer();
	/**
	 * X at which the marker resumes: saved when moveAnim freezes it, reset to 0 by replay, and
	 * used as the start of the next slide.
	 */
	private float mX = 0f;

	/**
	 * Sets moveAdapter first, then either slides the marker from mX to the right-hand stop over
	 * the track time left or pins it where it is. Example: a 1080 px screen at density 3 turns 72
	 * dp into 216 px, so toX is 864; with timeLength 180000 and position 60000 the slide takes
	 * 120000 ms. An exception is logged while moveAdapter keeps its new value.
	 */
	@SuppressLint("NewApi") private void moveAnim(boolean isMove){
		try {
			moveAdapter = isMove;
			// bringToFront moves the marker to the end of its parent's child list, so it is drawn
			// over its siblings.
			move.bringToFront();
			// The animator before is cancelled, so only one drives the marker.
			if(anim!=null)
				anim.cancel();
			float toX = ScreenUtils.getScreenWidth(this)-DpOrSp2PxUtil.dp2pxConvertInt(this, 72);
			if(isMove){
				anim = ObjectAnimator.ofFloat(move, "X", mX,toX);
				
				long leng ;
				try {
					// Time left on the track; if the player was released getCurrentPosition throws
					// and the full length is used instead.
					leng = (timeLength-mediaPlayer.getCurrentPosition());
				} catch (Exception e) {
					leng = timeLength;
				}
				// Starting at mX with the time left as duration makes a resumed marker reach toX
				// when the track ends, wherever it stopped.
				anim.setDuration(leng);
				anim.start();
			}else{
				// mX is taken from the view only once an animator exists, which holds after the
				// moving call made in initView.
				if(anim!=null){
					mX = move.getX();
				}
				// An animator whose start and end are both mX keeps setting X to mX, and the very
				// long duration keeps the marker pinned until the next moveAnim cancels it.
				anim = ObjectAnimator.ofFloat(move, "X", mX,mX);
				anim.setDuration(9999999L);
				anim.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 *  自定义对话框----------------------------------------------------------------------------
	 */
	private void show(){
		// Opens a new full-screen score dialog on each call, from the start button, the back key
		// or track completion; it grades tvScore and offers replay or leaving. The content view is
		// set after show(), once the AlertDialog has built its own layout, so the inflated view
		// replaces that layout.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_music_score, null);

		// The window takes the screen's full width and height, so the dialog covers the game.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = ScreenUtils.getScreenWidth(this);
		params.height = ScreenUtils.getScreenHeight(this);
		dialog.getWindow().setAttributes(params);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.setContentView(view);
		// Neither an outside touch nor the back key closes it; only its replay and back views do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		TextView replay			= (TextView)view.findViewById(R.id.replay);
		TextView back			= (TextView)view.findViewById(R.id.back);
		TextView score			= (TextView)view.findViewById(R.id.score);
		ImageView imgDefen = (ImageView)view.findViewById(R.id.img_defen);
		
		// setCompoundDrawables draws with whatever bounds the drawable already has, so each icon
		// gets 16 x 24 dp bounds first; a null drawable simply leaves that side without an icon.
		Drawable drawable = getResources().getDrawable(R.drawable.game1_chongwan);
		if(drawable!=null)
		drawable.setBounds(0, 0,DpOrSp2PxUtil.dp2pxConvertInt(this, 16),DpOrSp2PxUtil.dp2pxConvertInt(this, 24));
		replay.setCompoundDrawables(drawable, null, null, null);
		
		drawable = getResources().getDrawable(R.drawable.game1_fanhui);
		if(drawable!=null)
		drawable.setBounds(0, 0, DpOrSp2PxUtil.dp2pxConvertInt(this, 16),DpOrSp2PxUtil.dp2pxConvertInt(this, 24));
		back.setCompoundDrawables(null, null, drawable, null);
		
		// parseInt needs tvScore to hold a whole number. 9000 and up gets level_a, 4500 to 8999
		// level_b, and the rest level_c; a score of 5000 fails the first test, passes the second
		// and shows level_b.
		if(Integer.parseInt(tvScore.getText().toString())>=9000){
			imgDefen.setBackgroundResource(R.drawable.level_a);
		}else if(Integer.parseInt(tvScore.getText().toString())>=4500){
			imgDefen.setBackgroundResource(R.drawable.level_b);
		}else{
			imgDefen.setBackgroundResource(R.drawable.level_c);
		}
		score.setBackgroundResource(R.drawable.game1_score);
		// The dialog copies the label's text, so it shows exactly what tvScore displays.
		score.setText(tvScore.getText());
		
		// Bluetooth motion is stopped through the adapter every time the dialog opens, whether or
		// not a device is connected.
		adapter.bluetoothMoveAno(true);
		
		replay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Raising replayCount first retires the old chart thread: its later send() calls
				// see a different count and return at once. A call already inside its wait loop
				// can still post one beat, tagged with the old count.
				replayCount ++;
				// A new player is built because completion released the previous one; initMedia
				// also refreshes timeLength for the new slide.
				initMedia();
				// The new player needs the completion handler that ends the round.
				play();
				// The score restarts at "0" before the dialog closes and before any beat of the
				// new chart can arrive.
				tvScore.setText("0");
				dialog.cancel();
				musicNoAnim.setVisibility(View.GONE);
				musicPu.setVisibility(View.VISIBLE);
				// With mX at 0 and the new player at position 0, moveAnim slides the marker from
				// the left edge over the whole timeLength.
				mX = 0;
				// Setting moveAdapter here also frees any chart thread held in send()'s wait loop
				// while the dialog was open.
				moveAnim(true);
				adapter.setStop(false);
				if(mediaPlayer==null){
					play();
					mediaPlayer.start();
				}else{
					// A start that throws is tried once more after play() prepares the player
					// again.
					try {
						mediaPlayer.start();
					} catch (Exception e) {
						play();
						mediaPlayer.start();
						e.printStackTrace();
					}
				}
				
				// New chart thread for the new count, starting again from the first intro beat.
				new Thread(){
					public void run() {
						super.run();
						playMusic(replayCount);
					};
				}.start();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before finish() so it is not still showing when the
				// activity window goes away.
				dialog.cancel();
				finish();
			}
		});
	}
	
	/**
	 * The back key works as a pause that opens the score dialog instead of leaving. Returning
	 * false without calling super skips the activity's own back handling, so the dialog's back
	 * view is the way out; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveAnim(false);
			adapter.setStop(true);
			musicNoAnim.setVisibility(View.VISIBLE);
			musicPu.setVisibility(View.GONE);
			show();
			try {
				if(mediaPlayer!=null)
					mediaPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * Runs on a background thread and blocks until its chart ends, calling send() once per beat.
	 * Every chart opens with beats after 1300, 2000 and 2000 ms, then plays blocks of five beats
	 * (one cell, two, one, one, two) at a fixed interval per block. Charts 1 to 4 close with
	 * four-beat blocks (one, two, one, two); charts 5 to 11 keep five-beat blocks to the end.
	 * Indices come from new Random().nextInt(16), so each is 0 to 15, and a two-cell beat may name
	 * the same index twice.
	 */
	private void playMusic(final int replayCount){
		switch (iLoc) {
		case 1:
			// Chart 1 sleeps 5300 ms of intro, then 16500 + 22500 + 17500 + 22500 + 17500 ms of
			// blocks and a closing 3 x 4 x 1100 = 13200, about 115000 ms over 130 beats, plus any
			// paused time.
			send(1300,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			
			for(int i=0;i<3;i++){
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
		
			}
			for(int i=0;i<5;i++){
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				}
			for(int i=0;i<5;i++){
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<5;i++){
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<5;i++){
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<3;i++){
				send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			break;
		// Chart 2 keeps chart 1's intervals with more repeats (6, 7, 9, 7, 9, then 6 closing),
		// about 190700 ms of sleep.
		case 2:
			send(1300,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			
			for(int i=0;i<6;i++){
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
		
			}
			for(int i=0;i<7;i++){
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				}
			for(int i=0;i<9;i++){
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<7;i++){
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<9;i++){
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<6;i++){
				send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			break;
		// Chart 3 uses the same intervals with 3, 4, 5, 4, 4 blocks and 3 closing blocks.
		case 3:
			send(1300,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			
			for(int i=0;i<3;i++){
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
		
			}
			for(int i=0;i<4;i++){
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				}
			for(int i=0;i<5;i++){
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<4;i++){
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<4;i++){
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<3;i++){
				send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			break;
		// Chart 4 uses 4, 6, 7, 6, 8 blocks and 4 closing blocks.
		case 4:
			send(1300,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			
			for(int i=0;i<4;i++){
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
		
			}
			for(int i=0;i<6;i++){
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				}
			for(int i=0;i<7;i++){
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<6;i++){
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(900,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<8;i++){
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(700,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<4;i++){
				send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(1100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			break;
		// Chart 5 moves to 800, 600 and 400 ms intervals, closes with five-beat blocks at 800 ms
		// and sleeps about 105300 ms in all.
		case 5:
			send(1300,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			
			for(int i=0;i<4;i++){
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
		
			}
			for(int i=0;i<6;i++){
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				}
			for(int i=0;i<8;i++){
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<6;i++){
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<8;i++){
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<4;i++){
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			break;
		// Chart 6 is chart 5 with seven 600 ms blocks in its second middle run, about 108300 ms.
		case 6:
			send(1300,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			
			for(int i=0;i<4;i++){
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
		
			}
			for(int i=0;i<6;i++){
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				}
			for(int i=0;i<8;i++){
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<7;i++){
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<8;i++){
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<4;i++){
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			break;
		// Chart 7 uses 5, 8, 11, 8, 11 blocks and 6 closing blocks at 800, 600 and 400 ms, about
		// 141300 ms.
		case 7:
			send(1300,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			
			for(int i=0;i<5;i++){
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
		
			}
			for(int i=0;i<8;i++){
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				}
			for(int i=0;i<11;i++){
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<8;i++){
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<11;i++){
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<6;i++){
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			break;
		// Chart 8 uses 7, 10, 15, 10, 15 and 7 blocks at the same intervals, about 181300 ms.
		case 8:
			send(1300,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			
			for(int i=0;i<7;i++){
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
		
			}
			for(int i=0;i<10;i++){
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				}
			for(int i=0;i<15;i++){
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<10;i++){
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(600,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<15;i++){
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(400,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<7;i++){
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(800,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			break;
		// Charts 9 to 11 use 500, 300 and 100 ms intervals after an extra lead-in sleep; chart 9
		// sleeps about 202900 ms over 983 beats.
		case 9:
			try {
				// This sleep comes before the first send(), outside the pause wait, so the first
				// beat lands 5600 + 1300 = 6900 ms after the thread starts when play is not
				// paused.
				Thread.sleep(5600);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			send(1300,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			
			for(int i=0;i<13;i++){
			send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
		
			}
			for(int i=0;i<21;i++){
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				}
			for(int i=0;i<64;i++){
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<21;i++){
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<64;i++){
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<13;i++){
				send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			break;
		// Chart 10 uses 4, 5, 17, 5, 17 and 4 blocks, about 62900 ms including the lead-in.
		case 10:
			try {
				Thread.sleep(5600);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			send(1300,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			
			for(int i=0;i<4;i++){
			send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
		
			}
			for(int i=0;i<5;i++){
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				}
			for(int i=0;i<17;i++){
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<5;i++){
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<17;i++){
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<4;i++){
				send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			break;
		// Chart 11 uses 3, 11, 34, 11, 34 and 6 blocks, about 100400 ms including the lead-in.
		case 11:
			try {
				Thread.sleep(5600);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			send(1300,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(2000,0,new int[]{(new Random().nextInt(16))},replayCount);
			
			for(int i=0;i<3;i++){
			send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
			send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
		
			}
			for(int i=0;i<11;i++){
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				}
			for(int i=0;i<34;i++){
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<11;i++){
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(300,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<34;i++){
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(100,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			for(int i=0;i<6;i++){
				send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16))},replayCount);
				send(500,0,new int[]{(new Random().nextInt(16)),(new Random().nextInt(16))},replayCount);
			}
			break;
		// Any other iLoc posts no beats, and the thread ends at once.
		default:
			break;
		}
	}
	
	/**
	 * Posts one beat. It returns at once for a retired round, waits out any pause, starts
	 * Bluetooth motion when connected, sleeps the beat's interval, then sends the indices and
	 * round count to mHandler. The interval is slept after the wait, so paused time does not
	 * shorten it. Any exception, such as an interrupt during a sleep, is logged and that beat is
	 * dropped.
	 */
	private void send(final long sleep,final int what,final Object obj,final int replayCount) {
		// The count is compared only once, on entry.
		if(replayCount == ActMusicGame.replayCount) {
			try {
				// Pausing sets moveAdapter to false through moveAnim(false). This loop holds the
				// chart until play resumes and checks every 100 ms, so a resumed beat can start up
				// to 100 ms late. Once the screen is destroyed the beat is dropped.
				while (!moveAdapter) {
					// After this return the chart's later send() calls find moveAdapter still
					// false and return the same way, so the thread runs out quickly.
					if (isDestroyed()) return;
					Thread.sleep(100);
				}
				// bluetoothMove() is called before the sleep, so it runs one interval ahead of the
				// posted indices.
				if (MyBluetoothManager.isBluetoothConnected) {
					adapter.bluetoothMove();
				}
				Thread.sleep(sleep);
				// Message.obtain reuses a pooled message; the Bundle keys "index" and
				// "replayCount" are the ones mHandler reads.
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				// The cast holds because playMusic passes an int[] for every beat.
				bundle.putIntArray("index", (int[]) obj);
				bundle.putInt("replayCount", replayCount);
				msg.what = what;
				msg.setData(bundle);
				// The message is queued on the main looper, so showAnim runs on the UI thread
				// while this thread goes on to the next beat.
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so it is
	 * bound to the main looper. dispatchMessage runs the default handling through super first,
	 * then hands what 0 beats to the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// playMusic always sends what 0; any other value is ignored.
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				adapter.showAnim(bundle.getIntArray("index"),bundle.getInt("replayCount"));
				break;
			}
		};
	};
	/**
	 * Cancelling the timer ends the Timer thread and stops runTime ticks; the Bluetooth listener
	 * is removed under this class's name, the key it is stored by.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		MyBluetoothManager.getInstance().removeBlueDeviceMatchedListener(ActMusicGame.class.getName());
	}
	
	
}
