/*
 * Checks the server for a newer build and, if one is found, asks the user whether to download it.
 * checkLatestVersion reads the installed versionCode, requests the latest version through
 * HttpUtil, and either shows the update dialog via updateApp or invokes the caller's
 * PublicCallBack. Both dialog buttons also invoke that callback, and the positive one starts a
 * DownloadAppUtil. A "不再提示" checkbox stores the offered versionCode in preferences so that version
 * is not offered again.
 */
package com.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quarino.R;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.PrefUtils;
import com.utils.tools.PublicCallBack;

import org.json.JSONObject;

public class UpdateAppUtil {
	
	private Activity mActivity = null;
	private int mCurrentVersion;
	private String mCurrentVersionName;
	private String mDownloadURL;
	private PublicCallBack mCheckOverCallBack;
	
	public UpdateAppUtil (Activity activity){
		mActivity = activity;
	}
	
	//获取最新版本的接口路径
	private final String GET_LASTEST_VERSION ="/index/getLatestVersion";
//    私有变量------------------------------------------------------------------------------
    private ProgressDialog pd = null;          //创建进度

    private int mLatestVersion = 0;
    private String mLatestVersionName = "";
	public void checkLatestVersion(PublicCallBack checkOverCallBack){
		// 得到当前的版本号
		try {
			PackageInfo pinfo;
			// If the lookup fails, mCurrentVersion keeps its prior value, which is 0 on the first
			// call.
			pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			mCurrentVersion = pinfo.versionCode;
			mCurrentVersionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mCheckOverCallBack = checkOverCallBack;
		new HttpUtil(AppURL.GET_LASTEST_VERSION, mActivity, false, false) {

			@Override
			protected void onUIThread(String result) {
				try {
					// Expects a "body" array whose first object has versionCode, versionName and
					// url; on a parse error the previous values stay, initially 0 and "", so the
					// version test fails and the callback runs instead of the dialog.
					JSONObject jsonObj = new JSONObject(result).getJSONArray("body").getJSONObject(0);
					mLatestVersion = jsonObj.getInt("versionCode");
					mLatestVersionName = jsonObj.getString("versionName");
					mDownloadURL = jsonObj.getString("url");
				} catch (Exception e) {
					e.printStackTrace();
				}
				float mNotPromptedUpdateAppVersion = PrefUtils.getFloat(mActivity,"not_prompte_update_app_version", 0);
				// Example: with 12 installed, 13 on the server and 0 stored, the dialog appears;
				// after the box is ticked for 13, the stored 13.0 equals 13 and the prompt is
				// skipped until the server reports 14.
				if(mNotPromptedUpdateAppVersion != mLatestVersion && mCurrentVersion < mLatestVersion){
					updateApp(mCurrentVersionName, mLatestVersionName ,mLatestVersion);
				}else{
					if(mCheckOverCallBack != null){
						mCheckOverCallBack.callBack(null);
					}
				}
			}
			
			@Override
			protected void onFailure() {
			}

			@Override
			protected void onUIThreadError(String errcode, String errmsg) {
				super.onUIThreadError(errcode, errmsg);
				if(mCheckOverCallBack != null){
					mCheckOverCallBack.callBack(null);
				}
			}
		};
    }
	
   //当有新版本时，提示用户，是否下载更新
    private void updateApp(String currentVersionName, String latestVersionName, final float latestVersion){
    	AlertDialog.Builder dialog = null;
    	StringBuffer sb = new StringBuffer();  
    	sb.append("当前版本: ");
    	sb.append("v"+currentVersionName);
    	sb.append("\n发现新版本: ");
    	// The installed name gets a "v" prefix, while any "V" in the server name is lower-cased,
    	// e.g. "V2.1" becomes "v2.1".
    	sb.append(latestVersionName.replace("V", "v"));
    	sb.append("\n是否更新？");
		//初始化更新提示对话框
		dialog = new AlertDialog.Builder(mActivity)
        .setTitle("软件更新")
        .setMessage(sb.toString())
        .setCancelable(false)
        .setPositiveButton("马上体验", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //创建更新模块
            	if(mCheckOverCallBack != null){
        			mCheckOverCallBack.callBack(null);
        		}
            	DownloadAppUtil downloadAppUtil = new DownloadAppUtil(mActivity);
            	downloadAppUtil.downApp(mDownloadURL, mActivity.getResources().getString(R.string.app_name));
            }
        })
        .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		if(mCheckOverCallBack != null){
        			mCheckOverCallBack.callBack(null);
        		}
            }
        });
		CheckBox chkNotPromptedUpdateApp = new CheckBox(mActivity);
		chkNotPromptedUpdateApp.setText("不再提示");
		chkNotPromptedUpdateApp.setTextColor(Color.WHITE);
		chkNotPromptedUpdateApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unticking stores 0, which never blocks a prompt because a prompt also needs the
				// latest version to exceed the installed one.
				PrefUtils.setFloat(mActivity, "not_prompte_update_app_version", isChecked ? latestVersion : 0);
			}
		});
		dialog.setView(chkNotPromptedUpdateApp);
		dialog.create();
		dialog.show();  	
    }

}
