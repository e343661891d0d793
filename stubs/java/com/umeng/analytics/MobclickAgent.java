// Plain stand-in for Umeng analytics (com.umeng.analytics), a service that can't be had here: records nothing.
package com.umeng.analytics;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onProfileSignIn(String uid) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }
}
