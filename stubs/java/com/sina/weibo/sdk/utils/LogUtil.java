// Plain stand-in for the Weibo SDK's log switch (the Weibo SDK, a sign-in service, is served by no registry).
package com.sina.weibo.sdk.utils;

public class LogUtil {

    public static boolean sIsLogEnable = false;
}
