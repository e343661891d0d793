/*
 * Holds the parsed answer of a third-party sign-in, whose body carries only the user id and the
 * login id.
 */
package com.quarino.javabean;

/**
 * The answer of a third-party sign-in (/userLogin).
 */
public class UserLoginByWeibo {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String userId;
        private String userLoginId;

        public String getUserId() {
            return userId;
        }

        public String getUserLoginId() {
            return userLoginId;
        }
    }
}
