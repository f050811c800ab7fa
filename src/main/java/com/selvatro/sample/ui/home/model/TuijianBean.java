/*
 * Models a reply whose data is a list of DataBean entries, each carrying titles, img, httpUrl and
 * content strings, on top of the fields inherited from BaseResultNullModel.
 */
package com.selvatro.sample.ui.home.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.util.List;

public class TuijianBean extends BaseResultNullModel {

    /**
     * Stays null until something outside this class sets it, so callers should check it before
     * iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String titles;
        private String img;
        private String httpUrl;
        private String content;

        public String getTitles() {
            return titles;
        }

        public String getImg() {
            return img;
        }

        public String getHttpUrl() {
            return httpUrl;
        }

        public String getContent() {
            return content;
        }
    }
}
