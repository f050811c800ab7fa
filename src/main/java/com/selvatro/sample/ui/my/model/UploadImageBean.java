package com.selvatro.sample.ui.my.model;

import java.util.List;

public class UploadImageBean {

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

        private String headimg;
        private String idcardImg;
        private String teacherImg;

        public String getHeadimg() {
            return headimg;
        }

        public String getIdcardImg() {
            return idcardImg;
        }

        public String getTeacherImg() {
            return teacherImg;
        }
    }
}
