package com.quarino.javabean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of users from GET /user (online or offline), shown as floating items by FragDanmaku.
 */
public class UserListOnline {

    private List<BodyBean> body;

    /** An empty page comes with no body: it reads as an empty list, which FragDanmaku tops up and filters. */
    public List<BodyBean> getBody() {
        return body == null ? new ArrayList<BodyBean>() : body;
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
