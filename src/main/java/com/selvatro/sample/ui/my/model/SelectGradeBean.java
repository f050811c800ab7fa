/*
 * Models a grade-picker reply: data is a list of groups, each with a dicName and a list of
 * GradeBean entries carrying id, pid and dicName.
 */
package com.selvatro.sample.ui.my.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.util.List;

public class SelectGradeBean extends BaseResultNullModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The group's own label, separate from the dicName of each grade.
         */
        private String dicName;
        private List<GradeBean> grade;

        public String getDicName() {
            return dicName;
        }

        public List<GradeBean> getGrade() {
            return grade;
        }

        public static class GradeBean {

            private int id;
            private int pid;
            private String dicName;

            /**
             * Lets code build an entry by hand; this constructor does not set pid, so it stays 0.
             */
            public GradeBean(String dicName, int id) {
                this.dicName = dicName;
                this.id = id;
            }

            public int getId() {
                return id;
            }

            public int getPid() {
                return pid;
            }

            public String getDicName() {
                return dicName;
            }
        }
    }
}
