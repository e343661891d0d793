/*
 * Holds the parsed list of help articles, each an int article id and a title.
 */
package com.quarino.javabean;

import java.util.List;

/**
 * GET /article?channelId=1: the help articles' titles.
 */
public class HelpListBean {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        /**
         * An int here, unlike the long articleId of the other article lists.
         */
        private int articleId;
        private String title;

        public int getArticleId() {
            return articleId;
        }

        public String getTitle() {
            return title;
        }
    }
}
