package com.selvatro.sample.ui.my.model;

import java.util.List;

public class IntegralSwapBean {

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
        private int types;
        private String price;
        private int nums;

        public int getId() {
            return id;
        }

        public int getTypes() {
            return types;
        }

        public String getPrice() {
            return price;
        }

        public int getNums() {
            return nums;
        }
    }
}
