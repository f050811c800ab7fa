package com.selvatro.sample.ui.home.model;

import java.util.List;

public class MFGKKBean {

    private int errorCode;
    private String msg;
    private List<DataBean> data;

    public int getErrorCode() {
        return errorCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String titles;
        private String img;
        private String address;
        private String createTime;
        private String content;

        public String getTitles() {
            return titles;
        }

        public String getImg() {
            return img;
        }

        public String getAddress() {
            return address;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getContent() {
            return content;
        }
    }
}
