/*
 * Notified when an image load succeeds or fails, without error details.
 */
package com.quarora.widgetlib.media.photo.imageloader;

public interface ImageLoadingCallBack {
    void onSuccess();
    void onError();
}
