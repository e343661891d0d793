/*
 * Holds the parsed shop products; each product has a name, a description, an image, a page, and a
 * recommender whose only field is an avatar.
 */
package com.quarino.javabean;

import java.util.List;

/**
 * GET /goods: the shop's products.
 */
public class ProductsList {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private String name;
        private String description;
        /** The product's image. */
        private String avatar;
        /** The product's page. */
        private String url;
        /**
         * Left null unless the parsed response sets it, so getRecommender() can return null.
         */
        private RecommenderBean recommender;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUrl() {
            return url;
        }

        public RecommenderBean getRecommender() {
            return recommender;
        }
    }

    public static class RecommenderBean {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
