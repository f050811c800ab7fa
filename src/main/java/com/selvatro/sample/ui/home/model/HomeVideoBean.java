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

        /** A featured video has the fields of a video in the course lists. */
        public static class ListABean extends VideoListBean.DataBean.ListBean {
        }
    }
}
