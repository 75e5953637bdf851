/*
 * Extends the Camera2 implementation for API 23 devices by offering high-resolution JPEG output
 * sizes as picture sizes. All other camera handling is inherited from the parent class. The
 * parent's own size collection is used only as a fallback.
 */
package com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.api23;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;

import com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.api21.Camera2;
import com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base.CameraViewImpl;
import com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base.PreviewImpl;
import com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base.Size;
import com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base.SizeMap;

/**
 * Camera 2 camera implementation, the camera2 API for Android M (6)
 *
 */
@TargetApi(23)
public class Camera2Api23 extends Camera2 {

    public Camera2Api23(CameraViewImpl.Callback callback, PreviewImpl preview, Context context) {
        super(callback, preview, context);
    }

    @Override
    protected void collectPictureSizes(SizeMap sizes, StreamConfigurationMap map) {
        // Try to get hi-res output sizes
        if (map.getHighResolutionOutputSizes(ImageFormat.JPEG) != null) {
            // Each platform android.util.Size is turned into the library's own Size before it is
            // added to the map.
            for (android.util.Size size : map.getHighResolutionOutputSizes(ImageFormat.JPEG)) {
                sizes.add(new Size(size.getWidth(), size.getHeight()));
            }
        }

        // Falls back to the parent's collection only when sizes is still empty, for example when
        // the device reports no high-resolution JPEG sizes; entries already in sizes before the
        // call also skip the fallback.
        if (sizes.isEmpty()) {
            super.collectPictureSizes(sizes, map);
        }
    }
}
