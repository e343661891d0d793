package com.quarino.javabean;

import java.util.List;

/**
 * A page of articles (GET /article): the experts' feed, its banner and the instruction articles.
 * The message " no content " marks a page past the end.
 */
public class DarenCePingListBean {
    private String message;
    private List<BodyBean> body;

    public String getMessage() {
        return message;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private long articleId;
        private String title;
        private String description;
        private String avatar;
        private int visitNumber;

        public long getArticleId() {
            return articleId;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getVisitNumber() {
            return visitNumber;
        }
    }
}
