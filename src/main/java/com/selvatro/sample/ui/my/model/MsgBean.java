package com.selvatro.sample.ui.my.model;

import java.util.List;

public class MsgBean {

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

        private int count;
        private List<ListBean> list;

        public int getCount() {
            return count;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String msg;
            private String createTime;

            public String getMsg() {
                return msg;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
