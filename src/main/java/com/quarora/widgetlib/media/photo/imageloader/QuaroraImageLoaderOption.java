/*
 * Image-loading settings built through the nested Builder: placeholder and error drawables, a
 * minimum-edge length and a bitmap config. The Builder starts from library defaults. Each setter
 * replaces one value and returns the Builder for chaining. build copies the values into a new
 * option that has only getters, and ImageLoaderPicasso reads it when configuring requests.
 */
package com.quarora.widgetlib.media.photo.imageloader;

import android.graphics.Bitmap;

import com.quarora.widgetlib.R;

public class QuaroraImageLoaderOption {

    private int placeholderResId;       //默认填充图片资源id
    private int errorResId;             //图片加载错误时显示图片资源id
    /**
     * Zero means no minimum-edge adjustment: ImageLoaderPicasso applies it to local files only
     * when it is greater than zero, and otherwise hands it to PicassoTransformation.
     */
    private int minLength;              //图片最小边默认尺寸
    private Bitmap.Config bitmapConfig;  //A common bitmap Config settings(compress)
    private boolean isLocalImage = false;   //是否是显示本地图片

    public QuaroraImageLoaderOption(Builder builder) {
        placeholderResId = builder.placeholderResId;
        errorResId = builder.errorResId;
        bitmapConfig = builder.bitmapConfig;
        minLength = builder.minLength;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public int getminLength() {
        return minLength;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public static class Builder {

        private int placeholderResId = R.drawable.bg_icon_background;
        private int errorResId = R.mipmap.img_upload_fail_left;
        private int minLength = 0;
        /**
         * RGB_565 stores two bytes per pixel with no alpha, halving memory compared with ARGB_8888
         * but dropping transparency.
         */
        private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

        public Builder placeHolder(int res) {
            placeholderResId = res;
            return this;
        }

        public Builder error(int res) {
            errorResId = res;
            return this;
        }

        /**
         * Sets minLength, which getminLength returns; it does not set a target size.
         */
        public Builder resize(int length){
            minLength = length;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config){
            bitmapConfig = config;
            return this;
        }

        public QuaroraImageLoaderOption build() {
            return new QuaroraImageLoaderOption(this);
        }
    }
}
