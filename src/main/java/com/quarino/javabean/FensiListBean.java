/*
 * Holds a parsed page of users, each with whether the visitor follows them; GuanzhuListBean reuses
 * these rows.
 */
package com.quarino.javabean;

import java.util.List;

/**
 * A page of users (followers, or a user search), with isFollow for the visitor.
 */
public class FensiListBean {
    private String message;
    private List<BodyBean> body;

    public String getMessage() {
        return message;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    /**
     * Not final, so other row types extend it, as GuanzhuListBean.BodyBean does.
     */
    public static class BodyBean {
        private String userId;
        private String name;
        private String avatar;
        private String gender;
        /**
         * The only field with a setter, so the follow state is the one value that can change after
         * parsing.
         */
        private boolean isFollow;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGender() {
            return gender;
        }

        public boolean isIsFollow() {
            return isFollow;
        }

        public void setIsFollow(boolean isFollow) {
            this.isFollow = isFollow;
        }
    }
}
