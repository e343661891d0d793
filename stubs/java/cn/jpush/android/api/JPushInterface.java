// Plain stand-in for JPush (the push service, served by no registry): the names of its broadcasts and their extras,
// which the app's JPushReceiver (in the manifest) receives.
package cn.jpush.android.api;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** The message text. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** The extras, a JSON object as text. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}
