package com.quarora.widgetlib.media.photo.imageloader;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

/**
 * Image loading backend. Subclasses load through applicationContext and report results through
 * ImageLoadingCallBack.
 */
public abstract class ImageLoaderBase {

    public Context applicationContext;

    public ImageLoaderBase(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * 判断图片url是否是本地url
     * @param url 图片的url
     * @return boolean 是本地的返回true
     */
    public boolean urlIsLocal(String url) {
        return url.contains(Environment.getExternalStorageDirectory().toString());
    }

    /**
     * 显示图片至ImageView
     * @param res 图片资源ID
     * @param imageView 展示目标
     * @param option 加载选项
     */
    public abstract void displayImage(int res, ImageView imageView, QuaroraImageLoaderOption option);

    /**
     * 显示图片至ImageView
     * @param url 图片url
     * @param imageView 展示目标
     * @param option 加载选项
     * @param displayListener 加载完/失败回调
     */
    public abstract void displayImage(String url, ImageView imageView, QuaroraImageLoaderOption option, ImageLoadingCallBack displayListener);

    /**
     * 显示预览图片至ImageView
     * @param url 图片url
     * @param imageView 展示目标
     * @param option 加载选项
     * @param displayListener 加载完/失败回调
     */
    public abstract void displayPreviewImage(String url, ImageView imageView, QuaroraImageLoaderOption option, ImageLoadingCallBack displayListener);
}
