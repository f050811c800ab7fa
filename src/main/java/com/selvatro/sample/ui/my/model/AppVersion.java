package com.selvatro.sample.ui.my.model;

public class AppVersion {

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

        private String versionNumber;
        private String content;
        private String appUrl;

        public String getVersionNumber() {
            return versionNumber;
        }

        public String getContent() {
            return content;
        }

        public String getAppUrl() {
            return appUrl;
        }
    }
}
