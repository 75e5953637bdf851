/*
 * A same-named subclass of the library's rounded image view. It only forwards the three standard
 * view constructors, so layouts can refer to this package's class.
 */
package com.quarora.widgetlib.common.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角/圆形图片，交给 com.makeramen.roundedimageview.RoundedImageView
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
