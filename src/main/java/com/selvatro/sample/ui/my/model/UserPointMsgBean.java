/*
 * Models a reply with a user's points, membership flag, membership end time and message count.
 */
package com.selvatro.sample.ui.my.model;

import com.selvatro.sample.base.BaseResultNullModel;

public class UserPointMsgBean extends BaseResultNullModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String integral;
        private int isMember;
        /**
         * VipActivity saves endTime and isMember into SPUtils after a payment succeeds.
         */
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
