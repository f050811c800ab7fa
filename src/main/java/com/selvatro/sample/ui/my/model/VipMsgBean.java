/*
 * Models a paged membership-record reply: data holds a count and a list of ListBean entries, each
 * a name with its creation time.
 */
package com.selvatro.sample.ui.my.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.util.List;

public class VipMsgBean extends BaseResultNullModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * A total carried beside the list; nothing in this class ties it to the size of the list.
         */
        private int count;
        private List<ListBean> list;

        public int getCount() {
            return count;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String name;
            private String createTime;

            public String getName() {
                return name;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
