/*
 * Password-reset screen opened with a phone number in the intent extras: it shows where the code
 * was sent, runs a 60-second resend countdown, and submits the code with the new password. A
 * resend stores the returned SMS id in shared preferences, and the submit reads it back from
 * there, so the latest stored id is the one sent. On success it opens the login screen.
 */
package com.quarino.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarino.R;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.DpOrSp2PxUtil;
import com.utils.tools.MD5;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActForgetPsd extends ActivityFrame{
	private EditText code;
	private TextView regetCode;
	private EditText password;
	private EditText passwordnew;
	private Button register;
	private TextView tv;
	private CountDownTimer ct;
	private String tel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTopBar(R.layout.act_forget);
		// getExtras() is used without a null check, so the activity must be started with a Bundle
		// carrying phoneNumber.
		tel = getIntent().getExtras().getString("phoneNumber");
		initView();
	}
	
	private void initView(){
		code = (EditText) findViewById(R.id.code);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_yanzhengma);
		if(drawable != null){
			drawable.setBounds(0, 0, DpOrSp2PxUtil.dp2pxConvertInt(this, 13), DpOrSp2PxUtil.dp2pxConvertInt(this, 13));
		}
		code.setCompoundDrawables(drawable, null, null, null);
		
		passwordnew = (EditText) findViewById(R.id.passwordnew);
		drawable = getResources().getDrawable(R.drawable.icon_suo);
		if(drawable != null){
			drawable.setBounds(0, 0, DpOrSp2PxUtil.dp2pxConvertInt(this, 12), DpOrSp2PxUtil.dp2pxConvertInt(this, 16));
		}
		passwordnew.setCompoundDrawables(drawable, null, null, null);
		
		password = (EditText) findViewById(R.id.password);
		// Reuses the lock drawable just sized for passwordnew, so both fields share one Drawable
		// instance and its 12x16 dp bounds.
		password.setCompoundDrawables(drawable, null, null, null);
		
		regetCode = (TextView) findViewById(R.id.regetCode);
		register = (Button) findViewById(R.id.register);
		
		tv = (TextView) findViewById(R.id.tv);
		tv.setText("验证码已经发送到 + " + tel);
		
		// Counts down 60 s in 1 s ticks; e.g. with 42,300 ms left the label reads 42s, and at the
		// end it switches to the resend text that the click handler compares against.
		ct = new CountDownTimer(60*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				regetCode.setText(millisUntilFinished/1000+"s");
			}
			
			@Override
			public void onFinish() {
				regetCode.setText("重新获取验证码");
			}
		};
		ct.start();//此处启动倒计时
		regetCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//网络获取验证码啦啦
				if("重新获取验证码".equals(regetCode.getText())){
					ct.start();
					Map<String,String> param = new HashMap<String, String>();
					param.put("phoneNumber", tel);
					param.put("type", "resetPassword");
					new HttpUtil(AppURL.getCode,param,ActForgetPsd.this,false,true) {
						protected void onUIThread(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								JSONObject body = jsonObject.getJSONObject("body");
								String smsId = body.getString("smsId");
								// Saved for the submit handler, which reads it back when building
								// the reset URL; parse errors are only printed.
								SharePreferenceMy.setAuthId(ActForgetPsd.this,smsId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
						protected void onFailure() {
						};	
					};
				}
			}
		});
		
		register.setOnClickListener(new OnClickListener() {
			private String SecPsw;
			@Override
			public void onClick(View v) {
				if(validate()){
					// The hash is taken from password, which validate has already required to
					// match passwordnew.
					SecPsw = MD5.encrypt(password.getText().toString().trim());
					// All fields go in the URL's query string with a null parameter map, unlike
					// the resend request, which passes a map.
					new HttpUtil(AppURL.forgetpsd+"?phoneNumber="+tel+"&smsId="+SharePreferenceMy.getAuthId(ActForgetPsd.this)+"&captcha="+code.getText().toString().trim()+"&password="+SecPsw,null,null,ActForgetPsd.this,false,true) {
						protected void onUIThread(String result) {
							Toasts.showShort("修改成功");
							openActivity(ActLogin.class);
						};
						protected void onFailure() {
						}
					};
				}
			}
		});
	}
	
	/**
	 * Checks in order and toasts the first problem: code present, password present and at least 6
	 * characters after trimming, confirmation present, then untrimmed texts equal; e.g. "abc12"
	 * fails on length before the match is checked.
	 */
	private boolean validate(){
		boolean flag = false;
		if(TextUtils.isEmpty(code.getText().toString().trim())){
			Toasts.showLong("请输入验证码");
		}else if(TextUtils.isEmpty(password.getText().toString().trim())){
			Toasts.showLong("请输入密码");
		}else if(password.getText().toString().trim().length() < 6){
			Toasts.showLong("密码最少6位");
		}else if(TextUtils.isEmpty(passwordnew.getText().toString().trim())){
			Toasts.showLong("请输入新密码");
		}else if(!password.getText().toString().equals(passwordnew.getText().toString())){
			Toasts.showLong("两次输入的密码不一致");
		}else{
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so onTick and onFinish cannot touch views after the activity is
		// destroyed.
		ct.cancel();
		super.onDestroy();
	}
}
