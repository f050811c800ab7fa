/*
 * Models a reply whose data is a list of exchange options, each with id, types and nums as ints
 * and price as a string.
 */
package com.selvatro.sample.ui.my.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.util.List;

public class IntegralSwapBean extends BaseResultNullModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private int types;
        /**
         * A string, so any arithmetic on it needs parsing first.
         */
        private String price;
        private int nums;

        public int getId() {
            return id;
        }

        public int getTypes() {
            return types;
        }

        public String getPrice() {
            return price;
        }

        public int getNums() {
            return nums;
        }
    }
}
