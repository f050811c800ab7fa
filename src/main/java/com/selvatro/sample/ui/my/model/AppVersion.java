/*
 * Models a version-check reply: data carries a version number, a content text and an app download
 * url, all as strings, read through getters only.
 */
package com.selvatro.sample.ui.my.model;

import com.selvatro.sample.base.BaseResultNullModel;

public class AppVersion extends BaseResultNullModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String versionNumber;
        private String content;
        private String appUrl;

        public String getVersionNumber() {
            return versionNumber;
        }

        public String getContent() {
            return content;
        }

        public String getAppUrl() {
            return appUrl;
        }
    }
}
