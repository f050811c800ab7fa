package com.selvatro.sample.ui.home.model;

import java.util.List;

public class TuijianBean {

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
        private String httpUrl;
        private String content;

        public String getTitles() {
            return titles;
        }

        public String getImg() {
            return img;
        }

        public String getHttpUrl() {
            return httpUrl;
        }

        public String getContent() {
            return content;
        }
    }
}
