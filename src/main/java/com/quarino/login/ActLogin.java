/*
 * Login screen offering phone-and-password login and third-party sign-in through QQ, WeChat and
 * Weibo, plus links to registration and password recovery. Phone login validates the fields,
 * MD5-hashes the password and posts to the login endpoint; on success it saves the returned user
 * fields and the hash in shared preferences and opens the main screen. Weibo login goes through
 * the SSO handler built in initView: AuthListener stores the token, fetches the Weibo profile,
 * then posts it to the same endpoint. onActivityResult must forward results to the QQ helper or
 * the SSO handler, or those flows never finish.
 */
package com.quarino.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarino.R;
import com.quarino.javabean.UserLoginByPhone;
import com.quarino.javabean.UserLoginByWeibo;
import com.quarino.main.MainActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;
import com.utils.app.ActivityFrame;
import com.utils.app.BaseApp;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.DpOrSp2PxUtil;
import com.utils.tools.LoginActionQQ;
import com.utils.tools.LoginActionWeiXin;
import com.utils.tools.MD5;
import com.utils.tools.RegularExpression;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;
import com.xinlang.util.AccessTokenKeeper;

import java.util.HashMap;
import java.util.Map;

public class ActLogin extends ActivityFrame {
	private EditText phone;
	private EditText password;
	private Button login;
	private TextView register;
	private TextView forget;
	private  String SecPsw;
	private LoginActionQQ loginActionQQ;
	private LoginActionWeiXin loginActionWeiXin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTopBar(R.layout.act_login);
		initView();
	}

	private void initView() {
		phone = (EditText) findViewById(R.id.phone);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_phone);
		if (drawable != null) {
			drawable.setBounds(0, 0, DpOrSp2PxUtil.dp2pxConvertInt(this, 12),
					DpOrSp2PxUtil.dp2pxConvertInt(this, 16));
		}
		phone.setCompoundDrawables(drawable, null, null, null);

		password = (EditText) findViewById(R.id.password);
		drawable = getResources().getDrawable(R.drawable.icon_suo);
		if (drawable != null) {
			drawable.setBounds(0, 0, DpOrSp2PxUtil.dp2pxConvertInt(this, 12),
					DpOrSp2PxUtil.dp2pxConvertInt(this, 16));
		}
		password.setCompoundDrawables(drawable, null, null, null);

		login = (Button) findViewById(R.id.login);
		register = (TextView) findViewById(R.id.register);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					// Kept in a field because the success callback in loginSys later stores this
					// same hash as the saved password.
					SecPsw = MD5.encrypt(password.getText().toString().trim());
					Map<String, String> param = new HashMap<String, String>();
					param.put("phoneNumber", phone.getText().toString().trim());
					param.put("password", SecPsw);
					// mediaType tells the login endpoint which kind of account this is; the Weibo
					// path sends wb instead.
					param.put("mediaType", "my");
					param.put("appOs", "Android " + android.os.Build.VERSION.RELEASE);
					loginSys(param);
				}
			}
		});
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Register and forget both open ActRegister1 and differ only in the page and title
				// extras they pass.
				Bundle b = new Bundle();
				b.putString("page", "register");
				b.putString("title", "注册");
				openActivity(ActRegister1.class, b);
			}
		});
		forget = (TextView) findViewById(R.id.forget);
		forget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("page", "find");
				b.putString("title", "忘记密码");
				openActivity(ActRegister1.class, b);
			}
		});
		
		LogUtil.sIsLogEnable = true;
		
		// mSsoHandler must exist before onWeiboLogin or onActivityResult uses it, so it is built
		// here during onCreate.
		mAuthInfo = new AuthInfo(ActLogin.this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(ActLogin.this, mAuthInfo);
		// Restores any token written by AccessTokenKeeper during an earlier Weibo authorization.
		mAccessToken = AccessTokenKeeper.readAccessToken(ActLogin.this);
		if (mAccessToken.isSessionValid()) {
		}
	}

	// 系统登录
	private void loginSys(Map param) {
		new HttpUtil(AppURL.login, param, this,false) {
			protected void onUIThread(String result) {
				Toasts.showShort("登录成功");
				Gson gson = new Gson();
				// Marks the session as phone-based; the Weibo path sets this flag to false.
				BaseApp.isPhonenumberLogin = true;
				UserLoginByPhone ulbp = gson.fromJson(result,UserLoginByPhone.class);
				SharePreferenceMy.setUserId(ActLogin.this, ulbp.getBody().getUserId());
				SharePreferenceMy.setUserName(ActLogin.this, ulbp.getBody().getName());
				SharePreferenceMy.setPSD(ActLogin.this, SecPsw);
				SharePreferenceMy.setPhoneNumber(ActLogin.this, phone.getText().toString().trim());
				SharePreferenceMy.setAvatarUrl(ActLogin.this, ulbp.getBody().getAvatar());
				SharePreferenceMy.setUserLoginId(ActLogin.this, ulbp.getBody().getUserLoginId());
				openActivity(MainActivity.class);
				finish();
			};
			
			@Override
			protected void onFailure() {}
		};
	}
	
	private long exitTime = 0;
	/**
	 * Checks in order, toasting the first failure: phone empty, password empty, then phone
	 * rejected by RegularExpression.isMobileNo; returns true only when all three pass.
	 */
	private boolean validate(){
		boolean flag = false;
		if(TextUtils.isEmpty(phone.getText().toString().trim())){
			Toasts.showLong("请输入手机号！");
		}else if(TextUtils.isEmpty(password.getText().toString().trim())){
			Toasts.showLong("请输入密码！");
		}else if(!RegularExpression.isMobileNo(phone.getText().toString().trim())){
			Toasts.showLong("请输入正确的手机号码！");
		}else{
			flag = true;
		}
		return flag;
	}

	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  com.utils.tools.LogUtil.d("login onActivityResult...requestCode=" + requestCode + ",resultCode=" + resultCode);
	  
	  // 11101: QQ login request code
	  if (requestCode == 11101) {      
	    // The QQ helper is created lazily, so it may not exist yet if the activity was recreated
	    // while the QQ screen was open.
	    if (loginActionQQ == null) loginActionQQ = new LoginActionQQ(this);
	    
	    loginActionQQ.handleLoginData(requestCode, resultCode, data);
	  } else if (mSsoHandler != null) {
	    // Any other request code goes to the Weibo SSO handler, which then calls back into
	    // AuthListener.
	    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	  }
	}
	
	/*
	 * 登录Weixin
	 */
	public void onWeixinLogin(View view) {
	  com.utils.tools.LogUtil.d("login onWeixinLogin...");

	  // The WeChat helper is created on the first tap and reused afterwards.
	  if (loginActionWeiXin == null) loginActionWeiXin = new LoginActionWeiXin(this);
	  
	  loginActionWeiXin.oauthStepOne();
	}
	
	/*
	 * 登录QQ
	 */
	public void onQQLogin(View view) {
	  com.utils.tools.LogUtil.d("login onQQLogin...");
	  
	  // Shares the lazily built QQ helper with onActivityResult, so the instance that started the
	  // login also receives its result.
	  if (loginActionQQ == null) loginActionQQ = new LoginActionQQ(this);
	  
	  loginActionQQ.oauthStepOne();
	}
	
	/* Weibo**************************************************************************/
	/** 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 *  {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。
	 *  2. 非 SSO 授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid 等信息到
	 *  SharedPreferences 中。 */
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // Parses the token from the authorization bundle; only a valid session continues to
            // the profile lookup.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            if (mAccessToken.isSessionValid()) {          	
            	String accessToken = mAccessToken.getToken();
            	// The raw token is stored through both SharePreferenceMy and AccessTokenKeeper,
            	// and is later sent as the password field of the login request.
            	SharePreferenceMy.setAccessToken(BaseApp.context, accessToken);
            	System.out.println(mAccessToken.getPhoneNum());
            	
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(ActLogin.this, mAccessToken);
                Toasts.showShort("授权成功");
                
                
                // The base URL can be overridden with the weibo.url system property; the token and
                // uid from this authorization select whose profile users/show returns.
                String url = System.getProperty("weibo.url", "https://api.weibo.com") + "/2/users/show.json?access_token=" + accessToken + "&uid=" + mAccessToken.getUid();
                new HttpUtil(url,ActLogin.this,false,false) {
                	protected void onUIThread(String result) {
                		Gson gson = new Gson();
                     // The Weibo profile becomes the login parameters: numeric id as wbUid, screen
                     // name, large avatar, and gender mapped so m gives beast and anything else,
                     // including a missing value, gives tender.
                     WeiboBean weibobean = gson.fromJson(result, WeiboBean.class);
                     Map<String, String> param = new HashMap<String, String>();
	                 param.put("wbUid", String.valueOf(weibobean.getId()));
	                 param.put("name", weibobean.getScreen_name());
	                 param.put("avatar", weibobean.getAvatar_hd());
	                 param.put("mediaType", "wb");
	                 param.put("gender",  "m".equals(weibobean
	                         .getGender()) ? "beast" : "tender");
	                 param.put("appOs", "Android " + android.os.Build.VERSION.RELEASE);
	                 param.put("password", accessToken);
	                 // Second request to the same login endpoint as phone login, told apart by
	                 // mediaType wb.
	                 new HttpUtil(AppURL.login, param, ActLogin.this,false) {
	                	 protected void onUIThread(String result) {
	                		 Toasts.showShort("登录成功");
	                		 BaseApp.isPhonenumberLogin = false;
	                		 UserLoginByWeibo ulbw = new Gson().fromJson(result,UserLoginByWeibo.class);
	                		 SharePreferenceMy.setUserId(ActLogin.this, ulbw.getBody().getUserId());
	                     	 // Name and avatar come from the Weibo profile, not the login
	                     	 // response, unlike the phone path, which reads them from
	                     	 // UserLoginByPhone.
	                     	 SharePreferenceMy.setUserName(BaseApp.getContext(),weibobean.getScreen_name());
	                     	 SharePreferenceMy.setAvatarUrl(BaseApp.getContext(), weibobean.getAvatar_hd());
	                     	 SharePreferenceMy.setUserLoginId(BaseApp.getContext(), ulbw.getBody().getUserLoginId());
	                     	 openActivity(MainActivity.class);
	                     	 finish();
	                 	} 
	                 	
	                 	@Override
	                		protected void onFailure() {
	                		}
	                 };
					}
					
					@Override
					protected void onFailure() {
					}
				};                       
            } else {
                // 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
                String code = values.getString("code");
                // Reached when the parsed token is not valid; a returned code, if any, is appended
                // to the toast text.
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {	
                    message = message + "\nObtained the code: " + code;	
                }
                Toast.makeText(ActLogin.this, message, Toast.LENGTH_LONG).show();
            }
        }
        
        @Override
        public void onCancel() {
            Toast.makeText(ActLogin.this, "取消授权", Toast.LENGTH_LONG).show();
        }
        
        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(ActLogin.this, 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void onWeiboLogin(View view) {
      com.utils.tools.LogUtil.d("login onWeiboLogin...");
      // Starts SSO authorization with a fresh AuthListener on each tap; the result comes back
      // through onActivityResult.
      mSsoHandler.authorize(new AuthListener());;
    }
    
    /** 微博 Web 授权类，提供登陆等功能 */
    private SsoHandler mSsoHandler;
	
	/**
	 * Loaded from storage in initView and replaced on each completed Weibo authorization.
	 */
	private Oauth2AccessToken mAccessToken;
    
    private com.sina.weibo.sdk.auth.AuthInfo mAuthInfo;
}
