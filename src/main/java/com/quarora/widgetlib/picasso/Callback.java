/*
 * Result callback for an image load, with one success method and one error method that carries an
 * exception.
 */
package com.quarora.widgetlib.picasso;

/**
 * 图片加载结果回调
 */
public interface Callback {
    void onSuccess();

    void onError(Exception e);
}
