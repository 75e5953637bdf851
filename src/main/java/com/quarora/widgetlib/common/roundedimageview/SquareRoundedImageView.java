/*
 * A rounded image view that passes its width spec as the height spec too, so its height follows
 * the width constraint and it comes out square.
 */
package com.quarora.widgetlib.common.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 高度等于宽度的圆角图片
 */
public class SquareRoundedImageView extends RoundedImageView {

    public SquareRoundedImageView(Context context) {
        super(context);
    }

    public SquareRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used twice. For example, exactly 200 px wide gives a height spec of
        // exactly 200 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
