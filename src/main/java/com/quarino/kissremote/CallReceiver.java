/*
 * Turns an incoming-call broadcast into the video call screen. The caller's nickname and avatar
 * URL come from the current call session's extension string split on "__,,__", and only a call of
 * type "video" opens VideoCallActivity as an incoming call.
 */
package com.quarino.kissremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.utils.tools.LogUtil;

/**
 * 呼叫广播接收器
 */
public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("onReceive intent=" + intent);
        if (intent == null) return;
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        String callExt = EMClient.getInstance().callManager().getCurrentCallSession().getExt();// "userName__,,__avatarUrl"
        if(TextUtils.isEmpty(callExt)) return;//扩展数据为空时不处理
        String split = "__,,__";
        String userNickname = null;
        String avatarUrl = null;
        try {
            // "nick__,,__pic.png" gives nickname nick and avatar pic.png; text without the
            // separator has only index 0, so the index error is caught with the nickname set and
            // the avatar null.
            String[] callExtArray = callExt.split(split);
            userNickname = callExtArray[0];
            avatarUrl = callExtArray[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("video".equals(type)) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from a receiver's
            // context, not from an activity.
            context.startActivity(new Intent(context, VideoCallActivity.class)
                    .putExtra("username", from)
                    .putExtra("userNickname", userNickname)
                    .putExtra("isComingCall", true)
                    .putExtra("avatarUrl", avatarUrl)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        LogUtil.e("onReceive: 收到视频的广播！");
        EMLog.d("CallReceiver", "app received a incoming call");
    }
}
