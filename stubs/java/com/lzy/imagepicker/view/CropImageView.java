// Stand-in for CropImageView of the lzy imagepicker library (not served here): only its Style,
// which the app passes to ImagePicker.setStyle.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        CIRCLE
    }
}
