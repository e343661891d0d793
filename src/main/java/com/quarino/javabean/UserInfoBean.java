/*
 * Holds one parsed user profile with its social counts and balances. Only the visitor's follow
 * flag can be changed afterwards, through setIsFollow.
 */
package com.quarino.javabean;

/**
 * A user (GET /user/{id}), with isFollow for the visitor.
 */
public class UserInfoBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String name;
        /** beast, ym, tender, yf, or f, m, o (unknown) */
        private String gender;
        private String avatar;
        /**
         * setIsFollow leaves followerNumber as parsed; nothing in this class keeps the two in
         * step.
         */
        private int followerNumber;
        private int followingNumber;
        private boolean isFollow;
        private int likedNumber;
        /**
         * money and gold are separate int balances, each returned as parsed.
         */
        private int money;
        private int gold;

        public String getName() {
            return name;
        }

        public String getGender() {
            return gender;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getFollowerNumber() {
            return followerNumber;
        }

        public int getFollowingNumber() {
            return followingNumber;
        }

        public boolean isIsFollow() {
            return isFollow;
        }

        public void setIsFollow(boolean isFollow) {
            this.isFollow = isFollow;
        }

        public int getLikedNumber() {
            return likedNumber;
        }

        public int getMoney() {
            return money;
        }

        public int getGold() {
            return gold;
        }
    }
}
