/*
 * Downloads an APK over HTTP on a worker thread, shows its progress in a custom notification, and
 * opens the system installer once the file is written. downApp sets the save path and
 * notification, registers a package broadcast receiver, then starts the thread. The thread writes
 * the file and posts DOWN_UPDATE, DOWN_OVER or DOWN_FAILURE to mHandler, which redraws or cancels
 * the notification and, on completion, calls installApk. The byte counters and progress fields are
 * written by the thread and read by the handler, and every notify uses ID 2, so each one replaces
 * the previous notification.
 */
package com.utils.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quarino.R;
import com.quarino.receiver.AppInstallReceiver;
import com.utils.app.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadAppUtil {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILURE = -1;
	
	private Notification mNotification;
	private NotificationManager nm;
	private Activity mActivity = null;
	private String mSaveDir = null;
	private String mSaveFileName = null;
	private String mAppName = null;
	/**
	 * nProgress is the current percentage and nLastProgress the percentage last posted; comparing
	 * them limits DOWN_UPDATE messages to one per whole-percent step.
	 */
	private int nProgress;
	private int nLastProgress;
	private int mReadByteCount;
	private float mUnitConversion = 1024*1024;       //单位换算与文件大小同单位（M）
	private long mFileSize;
	
	public DownloadAppUtil(Activity activity){
		mActivity = activity;
	}
	AppInstallReceiver installedReceiver;
	//广播接收器   监听应用的安装 卸载等...动作
	void registerBroadcastReceiver() {
		installedReceiver = new AppInstallReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI, and a filter that has actions but no data
		// scheme does not match intents that carry data, so without this line the receiver would
		// get none of these broadcasts.
		intentFilter.addDataScheme("package");
		mActivity.registerReceiver(installedReceiver, intentFilter);
	}
	
	void unregisterBroadcastReceiver(){
		try{
			mActivity.unregisterReceiver(installedReceiver);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}
	}
	
	public void downApp(final String appURL, String appName) {
		
		mSaveDir = AppConfig.DownloadFilePath;
		mAppName = appName;
		// The file name is the app name plus .apk, so a later download under the same name
		// replaces the earlier file, which the thread deletes first.
		mSaveFileName = appName+".apk";
		
		// 下载通知
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_nf_update_app;
		mNotification.tickerText = "下载"+appName;
		RemoteViews contentView = new RemoteViews(mActivity.getPackageName(), R.layout.base_custom_notification);
		contentView.setTextViewText(R.id.tv_nf_title, appName);
		contentView.setTextViewText(R.id.tv_nf_progress,"进度: "+nProgress+"%");
		contentView.setProgressBar(R.id.progressbar_download_file, 100, nProgress, false);
		mNotification.contentView = contentView;
		Intent intent = new Intent("android.intent.action.VIEW");  
		// Uses the same APK URI and MIME type as installApk, so tapping the notification opens the
		// installer for the downloaded file.
		intent.setDataAndType(Uri.fromFile(new File(mSaveDir+mSaveFileName)), "application/vnd.android.package-archive");  
		mNotification.contentIntent = PendingIntent.getActivity(mActivity, 0, intent, 0);
		// 将下载通知添加到系统托盘（通知ID为2）
		nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(2, mNotification);
		
		registerBroadcastReceiver();
		
		// 开启另一线程开始下载
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(appURL);
				HttpResponse response;
				//创建保存目录
				File sd = new File(mSaveDir);
				if (!sd.exists()) {
					sd.mkdirs();
				}
				//创建保存文件
				File file = new File(mSaveDir,mSaveFileName);
				if (file.exists()){
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					response = client.execute(get);
					// 错误状态（如404、500）的内容不是安装包，按下载失败处理
					if (response.getStatusLine().getStatusCode() != 200) throw new IOException(response.getStatusLine().toString());
					HttpEntity entity = response.getEntity();
					//获取文件总大小
					mFileSize = entity.getContentLength();					
					InputStream is = entity.getContent();
					if (is != null) {
						FileOutputStream fileOutputStream = new FileOutputStream(file,false);;
						byte[] buf = new byte[1024*1024];    //每次读取1M
						int ch = -1;
						mReadByteCount = 0;
						// Each read returns up to 1 MB; writing only ch bytes keeps a short final
						// read from appending stale buffer contents.
						while ((ch = is.read(buf)) > 0) {
							fileOutputStream.write(buf, 0, ch);
							mReadByteCount += ch;
							// 计算已下载的百分比
							nProgress = (int) (((float) mReadByteCount / mFileSize) * 100);
							// 更新进度
							if(nProgress -nLastProgress >=1 ){
								nLastProgress = nProgress;
								mHandler.sendEmptyMessage(DOWN_UPDATE);
							}
						}
						mHandler.sendEmptyMessage(DOWN_OVER);
						//关闭流
						is.close();
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					}
				} catch (Exception e) {
					// Any exception thrown inside this try ends here, so the handler cancels the
					// notification and shows a toast instead of reporting completion.
					mHandler.sendEmptyMessage(DOWN_FAILURE);
					e.printStackTrace();
				}

			}
		}.start();
	}
	
	/**
	 * Built with the no-argument constructor, this Handler is bound to the Looper of the thread
	 * that constructs DownloadAppUtil, so the notification updates, toasts and startActivity in
	 * handleMessage run there rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// Converts bytes to megabytes for display; with the example above the text reads
				// "50%(5.00M/10.00M)".
				String HDoneSize = String.format("%.2f", (float) mReadByteCount/ mUnitConversion);
				String HTotalSize = String.format("%.2f", (float) mFileSize/mUnitConversion);
				mNotification.contentView.setTextViewText(R.id.tv_nf_progress,nProgress+"%("+HDoneSize+"M/"+HTotalSize+"M)");
				mNotification.contentView.setProgressBar(R.id.progressbar_download_file, 100 , nProgress, false);
				nm.notify(2, mNotification);
				break;
			case DOWN_OVER:		
				// Completion also sets isShowWizard to false in the "public" preferences before
				// the notification text changes and installation starts.
				SharedPreferences sharedPreferences = mActivity.getSharedPreferences("public", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isShowWizard", false);
				editor.commit();
				mNotification.contentView.setTextViewText(R.id.tv_nf_progress,"下载已完成 点击立即安装");
				mNotification.contentView.setTextColor(R.id.tv_nf_progress, mActivity.getResources().getColor(R.color.grass));
				// 替换系统默认声音为自己的文件
				mNotification.sound = Uri.parse("android.resource://" + mActivity.getPackageName() + "/" + R.raw.notification_download_sound);
				mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
				nm.notify(2, mNotification);
				installApk();
				break;
			case DOWN_FAILURE:
				nm.cancel(2);
				Toast.makeText(mActivity, "网络不给力 下载失败!", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
     * 安装APP软件
     */
    private void installApk(){
    	// The path here is built by concatenation, so AppConfig.DownloadFilePath must end with a
    	// separator for it to name the file the thread wrote with new File(dir, name).
    	File apkfile = new File(mSaveDir+mSaveFileName);
        if (!apkfile.exists()) {
        	Toast.makeText(mActivity, "安装包:"+mSaveFileName+"不存在!", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(mSaveDir+mSaveFileName)), "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }
}
