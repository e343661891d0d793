package com.quarino.login;

/**
 * A Weibo user as Weibo's users/show answers it.
 */
public class WeiboBean {

    private long id;
    private String screen_name;
    private String avatar_hd;
    /** "m", "f" or "n". */
    private String gender;

    public long getId() {
        return id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getAvatar_hd() {
        return avatar_hd;
    }

    public String getGender() {
        return gender;
    }
}
