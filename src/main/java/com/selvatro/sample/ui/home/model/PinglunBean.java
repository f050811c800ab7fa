/*
 * Response model for comments. It holds a count and entries with the commenter's name, avatar,
 * time and text, but no images.
 */
package com.selvatro.sample.ui.home.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.util.List;

public class PinglunBean extends BaseResultNullModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Sent separately from the list, so it need not equal the number of entries received.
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
            private String headimg;
            private String createTime;
            private String content;

            public String getName() {
                return name;
            }

            public String getHeadimg() {
                return headimg;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
