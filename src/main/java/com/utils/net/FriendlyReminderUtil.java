package com.utils.net;

import android.content.Context;

import com.utils.tools.Toasts;

/**
 * 根据请求返回的状态码提示用户，并记录是否成功
 */
public abstract class FriendlyReminderUtil {

    private int code;
    /**
     * Static: it holds the result of the latest execute call from any instance, so read it right
     * after execute.
     */
    public static boolean isSuccess;

    private Context context;

    public abstract void mistakeReminder();


    /**
     * @param context
     * @param code            返回的状态码
     * @param isRemindSuccess 成功时是否提示
     */
    public void execute(Context context, String code, boolean isRemindSuccess){
        // Non-numeric codes throw NumberFormatException. Codes below 200 match no branch and count
        // as a failure.
        isSuccess = false;
        double statusCode = Double.parseDouble(code);
        if (statusCode>=200&&statusCode<400){
            if (isRemindSuccess){
                Toasts.showShort("请求成功");
            }
            isSuccess = true;
        } else if (statusCode>=400&&statusCode<500) {
            //失败
            mistakeReminder();
            isSuccess = false;
        } else if (statusCode>=500){
            //服务器错误
            Toasts.showShort("请稍后重试");
            isSuccess = false;
        }
    }


}
