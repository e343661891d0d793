// Plain stand-in for Umeng's share SDK (com.umeng.socialize): the platforms, with the names the board shows.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("新浪微博"), QQ("QQ"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), WEIXIN_FAVORITE("微信收藏"),
    QZONE("QQ空间"), SMS("短信");

    private final String mShowWord;

    SHARE_MEDIA(String showWord) {
        mShowWord = showWord;
    }

    public String getShowWord() {
        return mShowWord;
    }
}
