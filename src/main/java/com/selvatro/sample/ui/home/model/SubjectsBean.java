/*
 * Response model for subjects: a list of groups, each holding subjects given by an id and a
 * dictionary name.
 */
package com.selvatro.sample.ui.home.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.util.List;

public class SubjectsBean extends BaseResultNullModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private List<SubjectBean> subject;

        public List<SubjectBean> getSubject() {
            return subject;
        }

        public static class SubjectBean {

            private int id;
            private String dicName;

            /**
             * Takes the name first and the id second, the reverse of the field order, which
             * matters when building entries by hand.
             */
            public SubjectBean(String dicName, int id) {
                this.dicName = dicName;
                this.id = id;
            }

            public int getId() {
                return id;
            }

            public String getDicName() {
                return dicName;
            }
        }
    }
}
