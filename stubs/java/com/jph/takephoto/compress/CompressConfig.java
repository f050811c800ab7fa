// Stand-in for CompressConfig of the TakePhoto library (not served here): the limits
// CompressImageUtil compresses to, the largest file size in bytes and the longest side in pixels.
package com.jph.takephoto.compress;

public class CompressConfig {

    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
