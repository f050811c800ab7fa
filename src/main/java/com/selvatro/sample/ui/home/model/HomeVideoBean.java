package com.selvatro.sample.ui.home.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.util.List;

public class HomeVideoBean extends BaseResultNullModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListABean> listA;

        public List<ListABean> getListA() {
            return listA;
        }

        public static class ListABean {

            private int id;
            private String title;
            private String imgUrl;
            private String fileUrl;
            private String gradeName;
            private String subjectName;
            private String teacher;
            private int browsingVolume;
            private int status;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public String getGradeName() {
                return gradeName;
            }

            public String getSubjectName() {
                return subjectName;
            }

            public String getTeacher() {
                return teacher;
            }

            public int getBrowsingVolume() {
                return browsingVolume;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
