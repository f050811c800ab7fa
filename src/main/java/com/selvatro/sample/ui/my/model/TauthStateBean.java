package com.selvatro.sample.ui.my.model;

public class TauthStateBean {

    private int errorCode;
    private String msg;
    private DataBean data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int teacherStatus;

        public int getTeacherStatus() {
            return teacherStatus;
        }
    }
}
