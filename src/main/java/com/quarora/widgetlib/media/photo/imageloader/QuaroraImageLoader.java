package com.quarora.widgetlib.media.photo.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

public class QuaroraImageLoader {

    /**
     * volatile is needed for the double-checked locking in init, so other threads never see a
     * half-built instance.
     */
    private static volatile QuaroraImageLoader instance;

    private ImageLoaderBase imageloader;

    /**
     * Returns null and logs until init has run; init must be called first, for example from the
     * Application.
     */
    public static QuaroraImageLoader getInstance() {
        if (instance != null) {
            return instance;
        } else {
            Log.e("QuaroraImageLoader", "QuaroraImageLoader should be inited First in ApplicationFile!");
        }
        return null;
    }

    /**
     * Only the first call builds the instance; later calls ignore their context.
     */
    public static void init(Context applicationContext) {
        if (instance == null) {
            synchronized (QuaroraImageLoader.class) {
                if (instance == null) {
                    instance = new QuaroraImageLoader(applicationContext);
                }
            }
        }
    }

    private QuaroraImageLoader(Context applicationContext) {
        // Picasso is the only backend and keeps just the application context.
        imageloader = new ImageLoaderPicasso(applicationContext);
    }

    /**
     * 异步显示高清图片
     *
     * @param url 图片url
     * @param imageView 目标imageView
     */
    public void displayPreviewImage(String url, ImageView imageView) {
        displayPreviewImage(url, imageView, null, null);
    }

    /**
     * 异步显示高清图片
     *
     * @param url 图片url
     * @param imageView 目标imageView
     * @param displayListener 加载状态回调
     */
    public void displayPreviewImage(String url, ImageView imageView, ImageLoadingCallBack displayListener) {
        displayPreviewImage(url, imageView, null, displayListener);
    }

    /**
     * 异步显示高清图片
     *
     * @param url 图片url
     * @param imageView 目标imageView
     * @param options 图片加载选项
     * @param displayListener 加载状态回调
     */
    public void displayPreviewImage(String url, ImageView imageView, QuaroraImageLoaderOption options, ImageLoadingCallBack displayListener) {
        // An empty url returns at once: the ImageView keeps its current image and displayListener
        // is never called.
        if (TextUtils.isEmpty(url)){
            return;
        }
        // A null options is replaced by a fresh default on every call.
        if (options == null) {
            options = getDefaultImageLoaderOption();
        }
        imageloader.displayPreviewImage(url, imageView, options, displayListener);
    }

    /**
     * 异步显示图片
     *
     * @param url 图片url
     * @param imageView 目标imageView
     */
    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, null, null);
    }

    /**
     * 异步显示图片
     *
     * @param url 图片url
     * @param imageView 目标imageView
     * @param options 图片加载选项
     */
    public void displayImage(String url, ImageView imageView, QuaroraImageLoaderOption options) {
        displayImage(url, imageView, options, null);
    }

    /**
     * 异步显示图片
     *
     * @param url 图片url
     * @param imageView 目标imageView
     * @param displayListener 加载状态回调
     */
    public void displayImage(String url, ImageView imageView, ImageLoadingCallBack displayListener) {
        displayImage(url, imageView, null, displayListener);
    }

    /**
     * 异步显示图片
     *
     * @param url 图片url
     * @param imageView 目标imageView
     * @param options 图片加载选项
     * @param displayListener 加载状态回调
     */
    public void displayImage(String url, ImageView imageView, QuaroraImageLoaderOption options, ImageLoadingCallBack displayListener) {
        if (TextUtils.isEmpty(url)){
            return;
        }
        if (options == null) {
            options = getDefaultImageLoaderOption();
        }
        imageloader.displayImage(url, imageView, options, displayListener);
    }

    /**
     * 显示drawable图片
     *
     * @param res 资源ID
     * @param imageView 目标imageView
     */
    public void displayImage(int res, ImageView imageView) {
        displayImage(res, imageView, null);
    }

    /**
     * 显示drawable图片
     *
     * @param res 资源ID
     * @param imageView 目标imageView
     * @param options 图片加载选项
     */
    public void displayImage(int res, ImageView imageView, QuaroraImageLoaderOption options) {
        // Resource ids are not checked before loading.
        if (options == null) {
            options = getDefaultImageLoaderOption();
        }
        imageloader.displayImage(res, imageView, options);
    }

    /**
     * 默认图片加载选项
     * @return Default option - QuaroraImageLoaderOption
     */
    private QuaroraImageLoaderOption getDefaultImageLoaderOption() {
        return new QuaroraImageLoaderOption.Builder()
                .build();
    }
}
