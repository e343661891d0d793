/*
 * Holds one parsed page of users ranked by gold, each with their counts and whether the visitor
 * likes them.
 */
package com.quarino.javabean;

import java.util.List;

/**
 * A page of the gold ranking (GET /user?sort=gold,desc), with the visitor's like on each user.
 */
public class DarenRank {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    /**
     * Only likedNumber and isLike can change after parsing, through their setters; the other
     * fields keep their parsed values.
     */
    public static class BodyBean {
        private String userId;
        private String name;
        private String avatar;
        private int likedNumber;
        private int money;
        /**
         * The field the page is sorted by, highest first.
         */
        private int gold;
        private boolean isLike;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getLikedNumber() {
            return likedNumber;
        }

        public void setLikedNumber(int likedNumber) {
            this.likedNumber = likedNumber;
        }

        public int getMoney() {
            return money;
        }

        public int getGold() {
            return gold;
        }

        public boolean isIsLike() {
            return isLike;
        }

        public void setIsLike(boolean isLike) {
            this.isLike = isLike;
        }
    }
}
