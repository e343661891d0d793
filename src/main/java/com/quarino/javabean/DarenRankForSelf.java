package com.quarino.javabean;

/**
 * The signed-in user's place in a ranking (GET /user/fieldRank), as text for the screen.
 */
public class DarenRankForSelf {
    private String body;

    public String getBody() {
        return body;
    }
}
