package com.selvatro.sample.ui.my.model;

import java.util.List;

public class VipBean {

    private int errorCode;
    private String msg;
    private List<DataBean> data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String name;
        private String discountPrice;
        private String originalPrice;
        private int status;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDiscountPrice() {
            return discountPrice;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public int getStatus() {
            return status;
        }
    }
}
