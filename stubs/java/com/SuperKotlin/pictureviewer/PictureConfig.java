// Stand-in for PictureConfig of the SuperKotlin pictureviewer library (not served here): what
// ImagePagerActivity shows: the image URLs, the first position, the page number, and whether a save
// button stores the shown image under the download path.
package com.SuperKotlin.pictureviewer;

import java.util.ArrayList;

public class PictureConfig {

    ArrayList<String> listData = new ArrayList<>();
    int position;
    String downloadPath = "pictureviewer";
    boolean isShowNumber;
    boolean needDownload;

    public static class Builder {
        private final PictureConfig config = new PictureConfig();

        public Builder setListData(ArrayList<String> listData) {
            config.listData = listData;
            return this;
        }

        public Builder setPosition(int position) {
            config.position = position;
            return this;
        }

        /** A folder under the external storage root. */
        public Builder setDownloadPath(String downloadPath) {
            config.downloadPath = downloadPath;
            return this;
        }

        public Builder setIsShowNumber(boolean isShowNumber) {
            config.isShowNumber = isShowNumber;
            return this;
        }

        public Builder needDownload(boolean needDownload) {
            config.needDownload = needDownload;
            return this;
        }

        public PictureConfig build() {
            return config;
        }
    }
}
