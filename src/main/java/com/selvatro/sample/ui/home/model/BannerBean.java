/*
 * Response model for the home banners. Each entry holds a title, an image URL, a link and a text.
 */
package com.selvatro.sample.ui.home.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.util.List;

public class BannerBean extends BaseResultNullModel {

    /**
     * Here data is the list itself, with no count or wrapper object.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String titles;
        private String imgUrl;
        private String bannerHref;
        private String txt;

        public String getTitles() {
            return titles;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getBannerHref() {
            return bannerHref;
        }

        public String getTxt() {
            return txt;
        }
    }
}
