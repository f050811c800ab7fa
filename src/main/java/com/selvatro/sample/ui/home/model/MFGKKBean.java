/*
 * Response model for a list of items, each with a title, an image, an address, a creation time and
 * content.
 */
package com.selvatro.sample.ui.home.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.util.List;

public class MFGKKBean extends BaseResultNullModel {

    /**
     * The list is the whole payload; there is no count.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String titles;
        private String img;
        private String address;
        private String createTime;
        private String content;

        public String getTitles() {
            return titles;
        }

        public String getImg() {
            return img;
        }

        public String getAddress() {
            return address;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getContent() {
            return content;
        }
    }
}
