package com.quarino.javabean;

import java.util.List;

/**
 * A page of users from GET /user (online or offline), shown as floating items by FragDanmaku.
 */
public class UserListOnline {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private String userId;
        private String name;
        private String avatar;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
