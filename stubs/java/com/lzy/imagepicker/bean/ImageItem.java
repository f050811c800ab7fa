// Stand-in for ImageItem of the lzy imagepicker library (not served here): one picked image, by
// its file path.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
