package com.quarino.javabean;

import java.util.List;

/**
 * The home screen's games (/game).
 */
public class GameList {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private long gameId;
        /** Picks the game's screen: ledong, gekongqinwen, liaoqun, jiezou, Tiger or lualu. */
        private String identifier;
        /** The game's page. */
        private String url;
        /** The game's image in the list. */
        private String avatar;
        /** The game's title in the list. */
        private String name;

        public long getGameId() {
            return gameId;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getUrl() {
            return url;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }
    }
}
