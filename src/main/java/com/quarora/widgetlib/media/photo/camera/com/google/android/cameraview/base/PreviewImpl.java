/*
 * Abstract owner of the preview surface. A subclass supplies the surface, view and output class,
 * and calls dispatchSurfaceChanged when the surface changes so the registered listener can react;
 * Camera2 restarts its session there. Width and height are plain stored values.
 */
package com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base;

import android.view.Surface;
import android.view.View;

/**
 * 相机预览的载体（SurfaceView 或 TextureView）
 */
public abstract class PreviewImpl {

    public interface Callback {
        void onSurfaceChanged();
    }

    private Callback mCallback;
    private int mWidth;
    private int mHeight;

    public void setCallback(Callback callback) {
        // Only one listener is kept; a later call replaces it.
        mCallback = callback;
    }

    public abstract Surface getSurface();

    public abstract View getView();

    public abstract Class getOutputClass();

    public abstract void setDisplayOrientation(int displayOrientation);

    public abstract boolean isReady();

    protected void dispatchSurfaceChanged() {
        // No-op when no listener is set.
        if (mCallback != null) {
            mCallback.onSurfaceChanged();
        }
    }

    /**
     * 预览缓冲区大小（TextureView 需要）
     */
    public void setBufferSize(int width, int height) {
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
