/*
 * Carries a push message's title and description plus a nested Data holding order type, type and
 * business type. No field has a setter or a constructor argument, so values arrive only through
 * reflection or deserialization.
 */
package com.ckr.network.entity;

import java.io.Serializable;

/**
 * A push payload: title, description and the business data. Serializable, as it rides in an
 * Intent.
 */
public class PushResult implements Serializable {

    private String title;
    private String description;
    private Data data;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        private String orderType;
        private String type;
        /**
         * Boxed, so a payload without businessType leaves it null rather than 0.
         */
        private Integer businessType;

        public String getOrderType() {
            return orderType;
        }

        public String getType() {
            return type;
        }

        public Integer getBusinessType() {
            return businessType;
        }
    }
}
