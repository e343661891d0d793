// Plain stand-in for Umeng's share SDK (com.umeng.socialize): the share board's settings.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    private String mTitleText;

    public ShareBoardConfig setTitleText(String title) {
        mTitleText = title;
        return this;
    }

    public String getTitleText() {
        return mTitleText;
    }
}
