package com.selvatro.sample.ui.my.model;

import com.selvatro.sample.base.BaseResultNullModel;

public class CodeBean extends BaseResultNullModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String code;

        public String getCode() {
            return code;
        }
    }
}
