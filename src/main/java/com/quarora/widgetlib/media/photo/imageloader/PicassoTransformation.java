/*
 * Picasso transformation that shrinks a bitmap just enough to cover the target box, optionally
 * keeping the short side at least minLength.
 */
package com.quarora.widgetlib.media.photo.imageloader;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * 按目标宽高缩小图片；minLength 大于 0 时短边不小于 minLength。只缩小不放大
 */
public class PicassoTransformation implements Transformation {

    private final int targetWidth;
    private final int targetHeight;
    private final int minLength;

    public PicassoTransformation(int targetWidth, int targetHeight, int minLength) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.minLength = minLength;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (targetWidth <= 0 || targetHeight <= 0) {
            return source;
        }
        // The larger factor lets both sides reach their targets: 2000x1000 with a 500x500 target
        // gives max(0.25, 0.5) = 0.5, i.e. 1000x500.
        float scale = Math.max((float) targetWidth / width, (float) targetHeight / height);
        if (minLength > 0) {
            // With minLength 800, the same source needs 800/1000 = 0.8, giving 1600x800.
            scale = Math.max(scale, (float) minLength / Math.min(width, height));
        }
        if (scale >= 1f) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        // Picasso expects the source to be recycled when a new bitmap is returned, but
        // createScaledBitmap may return the source itself, which must stay usable.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Includes every parameter, so differently configured instances get separate cache
        // entries.
        return "PicassoTransformation(" + targetWidth + "x" + targetHeight + "," + minLength + ")";
    }
}
