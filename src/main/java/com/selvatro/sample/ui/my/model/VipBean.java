/*
 * Models the membership-plan list reply: data is a list of plans, each with an int id and status,
 * a name, and discount and original prices as strings.
 */
package com.selvatro.sample.ui.my.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.util.List;

public class VipBean extends BaseResultNullModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * VipActivity sends the id of the selected plan as vipId when it places an order.
         */
        private int id;
        private String name;
        private String discountPrice;
        private String originalPrice;
        private int status;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDiscountPrice() {
            return discountPrice;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public int getStatus() {
            return status;
        }
    }
}
