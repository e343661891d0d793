/*
 * Holds the parsed sign-in answer: the status and message of the request, and in its body the
 * signed-in user's two ids, name and avatar.
 */
package com.quarino.javabean;

/**
 * The answer of a sign-in (/userLogin).
 */
public class UserLoginByPhone {

    private String status;
    private String message;
    /**
     * Left null unless the parsed answer sets it.
     */
    private BodyBean body;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String userId;
        private String name;
        private String avatar;
        private String userLoginId;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserLoginId() {
            return userLoginId;
        }
    }
}
