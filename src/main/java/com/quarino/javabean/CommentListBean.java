/*
 * Holds the parsed comments of an article, each carrying its author as a nested CreatorBean.
 */
package com.quarino.javabean;

import java.util.List;

/**
 * The comments of an article (GET /comments), with the visitor's like on each.
 */
public class CommentListBean {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    /**
     * Only likedNumber and isLike have setters; every other field keeps the value it was parsed
     * with.
     */
    public static class BodyBean {
        private long commentsId;
        private String content;
        private int likedNumber;
        private boolean isLike;
        /** "yyyy-MM-dd HH:mm:ss" */
        private String createTime;
        /**
         * Left null unless the parsed response sets it, so getCreator() can return null.
         */
        private CreatorBean creator;

        public long getCommentsId() {
            return commentsId;
        }

        public String getContent() {
            return content;
        }

        public int getLikedNumber() {
            return likedNumber;
        }

        public void setLikedNumber(int likedNumber) {
            this.likedNumber = likedNumber;
        }

        public boolean isIsLike() {
            return isLike;
        }

        public void setIsLike(boolean isLike) {
            this.isLike = isLike;
        }

        public String getCreateTime() {
            return createTime;
        }

        public CreatorBean getCreator() {
            return creator;
        }
    }

    /**
     * The author of a comment; all its fields have getters only.
     */
    public static class CreatorBean {
        private String userId;
        private String name;
        private int money;
        private String avatar;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public int getMoney() {
            return money;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
