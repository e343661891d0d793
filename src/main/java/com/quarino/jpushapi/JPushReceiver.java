/*
 * Handles broadcasts from the JPush SDK. Custom messages and received notifications both store the
 * payload text and the extras JSON in fields, then pushNotification builds a local notification
 * that opens an article screen. A tap on a JPush notification launches the splash screen instead,
 * registration-id broadcasts are ignored and other actions are only logged. The message and extras
 * fields carry data from onReceive to pushNotification, so they must be set before that call.
 */
package com.quarino.jpushapi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.quarino.R;
import com.quarino.daren.ActDarenAriticle;
import com.quarino.home.SplashActivity;
import com.utils.tools.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:自定义Receiver继承BroadcastReceiver来接收处理JPush的各种消息。
 */

public class JPushReceiver extends BroadcastReceiver {

    /**
     * Body text for the notification, overwritten by each broadcast and read later by
     * pushNotification.
     */
    private String message;
    private String extras;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtil.e("onReceive - " + intent.getAction());
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // 注册ID广播：不做处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            //自定义消息(无通知栏)
            message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            // JSON string expected to contain an articleId key, which pushNotification parses.
            extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            System.out.println("收到了自定义消息。消息内容是：" + message + "消息字段是：" + extras);
            pushNotification(context);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            System.out.println("收到了通知。消息内容是：" + message + "消息字段是：" + extras);
            pushNotification(context);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            System.out.println("用户点击打开了通知");
            //打开自定义的Activity
            Intent i = new Intent(context, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            LogUtil.e("Unhandled intent - " + intent.getAction());
        }

    }

    /**
     * 创建JPush推送
     */
    private void pushNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Unparsable JSON or a missing articleId key throws JSONException, so no notification
            // is posted and the catch block opens the splash screen instead.
            JSONObject object = new JSONObject(extras);
            String code = object.getString("articleId");

            Bundle bundle = new Bundle();
            // Extras handed to ActDarenAriticle: the article id under "aid" and shareOn set to
            // true.
            bundle.putString("aid", code);
            bundle.putBoolean("shareOn", true);
            Intent intent = new Intent(context, ActDarenAriticle.class);
            intent.putExtras(bundle);
            // The fixed request code 100 with FLAG_UPDATE_CURRENT makes each push reuse one
            // PendingIntent and replace its extras, so an older notification opens the newest
            // article.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                    .setWhen(System.currentTimeMillis())
                    .setTicker("感观世界：收到新文章提醒，欢迎前来阅读！")//第一次提示消息的时候显示在通知栏上
                    .setAutoCancel(true)
                    .setContentTitle("感观世界")
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL);
        /*发送通知*/
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;// 设置flag
            // The fixed id 110 makes a new push replace the notification already shown instead of
            // adding another.
            manager.notify(110, notification);
        } catch (JSONException e) {
            e.printStackTrace();
            //打开自定义的Activity
            Intent i = new Intent(context, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }

}
