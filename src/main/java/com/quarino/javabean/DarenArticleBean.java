package com.quarino.javabean;

/**
 * One article (GET /article/{id}): its HTML content, and title, description and image for sharing.
 */
public class DarenArticleBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String content;
        private String avatar;
        private String title;
        private String description;

        public String getContent() {
            return content;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
