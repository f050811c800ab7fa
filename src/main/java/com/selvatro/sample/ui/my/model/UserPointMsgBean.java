package com.selvatro.sample.ui.my.model;

public class UserPointMsgBean {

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

        private String integral;
        private int isMember;
        private String endTime;
        private int msgNum;

        public String getIntegral() {
            return integral;
        }

        public int getIsMember() {
            return isMember;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getMsgNum() {
            return msgNum;
        }
    }
}
