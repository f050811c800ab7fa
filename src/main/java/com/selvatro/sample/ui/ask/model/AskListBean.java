/*
 * Response model for a page of questions. It holds a count and a list of question entries, each
 * with the asker, the text, grade and subject names, and attached image URLs. Fields have no
 * setters, so they are filled only when the response is deserialised.
 */
package com.selvatro.sample.ui.ask.model;

import com.selvatro.sample.base.BaseResultNullModel;

import java.io.Serializable;
import java.util.List;

public class AskListBean extends BaseResultNullModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Sent separately from the list, so it need not equal the number of entries in this
         * response.
         */
        private int count;
        private List<ListBean> list;

        public int getCount() {
            return count;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Serializable so that one question can be passed between screens as a whole.
         */
        public static class ListBean implements Serializable {

            private int id;
            private String phone;
            private String name;
            private String headimg;
            private String createTime;
            private String content;
            /**
             * A plain int, so it reads as 0 when the response omits it.
             */
            private int nums;
            private String gradeName;
            private String subjectName;
            /**
             * Each image URL sits in its own wrapper object. The wrapper is Serializable too, so
             * serialising a ListBean does not fail on its images.
             */
            private List<ImgUrlBean> imgUrl;

            public int getId() {
                return id;
            }

            public String getPhone() {
                return phone;
            }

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

            public int getNums() {
                return nums;
            }

            public String getGradeName() {
                return gradeName;
            }

            public String getSubjectName() {
                return subjectName;
            }

            public List<ImgUrlBean> getImgUrl() {
                return imgUrl;
            }

            public static class ImgUrlBean implements Serializable {

                private String imgUrl;

                public String getImgUrl() {
                    return imgUrl;
                }
            }
        }
    }
}
