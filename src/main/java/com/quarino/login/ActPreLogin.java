/*
 * Entry screen that loops a bundled video behind register and login links, and exits the whole app
 * on a double back press. The video starts in initView, restarts on completion and on resume, and
 * pauses with the activity. A back press more than two seconds after the last one only shows a
 * toast; a second press within two seconds logs out of the chat client if a user is signed in and
 * calls exitApp.
 */
package com.quarino.login;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.MediaController;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.quarino.R;
import com.umeng.analytics.MobclickAgent;
import com.utils.app.ActivityFrame;
import com.utils.app.ExitApplication;
import com.utils.controller.simple.FullScreenVideoView;
import com.utils.tools.Toasts;

public class ActPreLogin extends ActivityFrame implements OnCompletionListener{
	private TextView register;
	private TextView login;
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTopBar(R.layout.act_prelogin);
		initView();
		
		// Turns off Umeng's automatic per-activity duration tracking.
		MobclickAgent.openActivityDurationTrack(false);
	}

	private void initView() {
		register = (TextView) findViewById(R.id.register);
		login = (TextView) findViewById(R.id.login);
		
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("page", "register");
				b.putString("title", "注册");
				openActivity(ActRegister1.class, b);
			}
		});
		
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(ActLogin.class);			
			}
		});
		
		videoView = (FullScreenVideoView) findViewById(R.id.videoView);

		// Points at the raw emo resource inside this package, so playback needs no file or network
		// access.
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.emo);
		MediaController mc = new MediaController(this);
		// A hidden controller keeps playback controls from appearing over the video.
		mc.setVisibility(View.GONE);
		videoView.setMediaController(mc);
		videoView.setVideoURI(uri);
		videoView.start();
		videoView.requestFocus();

		videoView.setOnCompletionListener(this);
	}
	

	private FullScreenVideoView videoView;
	
	@Override
	protected void onResume() {	
		super.onResume();
		videoView.start();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		videoView.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}	
	
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// With exitTime starting at 0 the first press always toasts; e.g. presses 1500 ms
			// apart exit, while presses 2500 ms apart just toast again and restart the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toasts.showShort("再按一次退出「感观世界」");
				exitTime = System.currentTimeMillis();
			} else {
				if(EMClient.getInstance().getCurrentUser()!=null) EMClient.getInstance().logout(true);
				ExitApplication.getInstance().exitApp();
			}

			// Back presses are consumed either way, so the default finish never runs.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
