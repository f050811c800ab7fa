/*
 * Models an upload reply whose data is a list of DataBean entries, each with headimg, idcardImg
 * and teacherImg strings, read through getters only.
 */
package com.selvatro.sample.ui.my.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.util.List;

public class UploadImageBean extends BaseResultNullModel {

    /**
     * A list, so callers pick the entry they need rather than reading a single object.
     */
    private List<DataBean> data;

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
