/*
 * Abstract camera contract filled in by implementations such as Camera2. It holds the event
 * callback and the preview owner, both shared with subclasses through protected fields. Camera
 * events and captured bytes go back only through Callback, and the visible view is the preview's
 * own view.
 */
package com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base;

import android.view.View;

import java.util.Set;

/**
 * 相机实现的基类：打开/关闭、前后摄像头、宽高比、对焦、闪光灯、拍照，结果经 Callback 通知
 */
public abstract class CameraViewImpl {

    public interface Callback {
        void onCameraOpened();

        void onCameraClosed();

        /**
         * In Camera2 these are the JPEG bytes copied from the capture image.
         */
        void onPictureTaken(byte[] data);
    }

    protected final Callback mCallback;
    protected final PreviewImpl mPreview;

    public CameraViewImpl(Callback callback, PreviewImpl preview) {
        mCallback = callback;
        mPreview = preview;
    }

    public View getView() {
        return mPreview.getView();
    }

    /**
     * 打开相机并开始预览；没有可用的相机时返回 false
     */
    public abstract boolean start();

    public abstract void stop();

    public abstract boolean isCameraOpened();

    public abstract void setFacing(int facing);

    public abstract int getFacing();

    public abstract Set<AspectRatio> getSupportedAspectRatios();

    public abstract boolean setAspectRatio(AspectRatio ratio);

    public abstract AspectRatio getAspectRatio();

    public abstract void setAutoFocus(boolean autoFocus);

    public abstract boolean getAutoFocus();

    public abstract void setFlash(int flash);

    public abstract int getFlash();

    public abstract void takePicture();

    public abstract void setDisplayOrientation(int displayOrientation);
}
