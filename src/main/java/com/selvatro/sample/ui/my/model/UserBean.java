/*
 * Models a user-profile reply: data carries one user's account, personal, school, grade and
 * membership fields. Fields are read only through getters, and their types are mixed: id, types,
 * integral and isMember are ints, while schoolId, gradeId, teacherSubjectId and status are
 * strings. The getter names repeat the field spellings, including brthday and iongevity.
 */
package com.selvatro.sample.ui.my.model;

import com.selvatro.sample.base.BaseResultNullModel;

public class UserBean extends BaseResultNullModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private int types;
        private String phone;
        private String urlSig;
        private String name;
        private String headimg;
        private String sex;
        private String brthday;
        private String address;
        /**
         * An int here, while UserPointMsgBean returns integral as a string.
         */
        private int integral;
        /**
         * An int, like the isMember that VipActivity stores under USER_IS_VIP from
         * UserPointMsgBean.
         */
        private int isMember;
        /**
         * A string, like the endTime that VipActivity stores under USER_VIP_ENDTIME.
         */
        private String endTime;
        private String schoolId;
        private String schoolName;
        private String teacherSubjectId;
        private String iongevity;
        private String authenticationImg;
        private String gradeId;
        private String gradeName;
        private String classesName;
        private String enrollmentYear;
        /**
         * A string here, unlike the int status fields of VipBean and of VideoListBean items.
         */
        private String status;
        /**
         * The max and min subject ids are separate string fields, and nothing here enforces any
         * relation between them.
         */
        private String studentSubjectIdMax;
        private String studentSubjectIdMin;

        public int getId() {
            return id;
        }

        public int getTypes() {
            return types;
        }

        public String getPhone() {
            return phone;
        }

        public String getUrlSig() {
            return urlSig;
        }

        public String getName() {
            return name;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getSex() {
            return sex;
        }

        public String getBrthday() {
            return brthday;
        }

        public String getAddress() {
            return address;
        }

        public int getIntegral() {
            return integral;
        }

        public int getIsMember() {
            return isMember;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getTeacherSubjectId() {
            return teacherSubjectId;
        }

        public String getIongevity() {
            return iongevity;
        }

        public String getAuthenticationImg() {
            return authenticationImg;
        }

        public String getGradeId() {
            return gradeId;
        }

        public String getGradeName() {
            return gradeName;
        }

        public String getClassesName() {
            return classesName;
        }

        public String getEnrollmentYear() {
            return enrollmentYear;
        }

        public String getStatus() {
            return status;
        }

        public String getStudentSubjectIdMax() {
            return studentSubjectIdMax;
        }

        public String getStudentSubjectIdMin() {
            return studentSubjectIdMin;
        }
    }
}
