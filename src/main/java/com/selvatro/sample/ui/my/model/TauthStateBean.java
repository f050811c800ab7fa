/*
 * Models a reply whose data carries one int, teacherStatus; no code here gives its values any
 * meaning.
 */
package com.selvatro.sample.ui.my.model;

import com.selvatro.sample.base.BaseResultNullModel;

public class TauthStateBean extends BaseResultNullModel {

    private DataBean data;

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
