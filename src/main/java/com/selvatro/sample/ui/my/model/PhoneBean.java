package com.selvatro.sample.ui.my.model;

public class PhoneBean {

    private int errorCode;
    private String msg;
    private DataBean data;

    public int getErrorCode() {
        return errorCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}
