/*
 * Drives a camera through the camera2 API. start picks a camera of the requested facing, collects
 * its preview and JPEG sizes, prepares an ImageReader and opens the device asynchronously. Both
 * the device opening and a preview-surface change lead to startCaptureSession, which proceeds only
 * once camera, preview surface and reader all exist. The configured session then gets a repeating
 * preview request built from the focus and flash fields. takePicture reuses those settings for a
 * still capture whose JPEG bytes come through the reader to the callback.
 */
package com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.api21;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base.AspectRatio;
import com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base.CameraViewImpl;
import com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base.Constants;
import com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base.PreviewImpl;
import com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base.Size;
import com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base.SizeMap;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;
import java.util.SortedSet;

/**
 * camera2 API（Android 5.0 起）的相机实现：预览画在 PreviewImpl 的 Surface 上，拍照得到 JPEG
 */
@TargetApi(21)
public class Camera2 extends CameraViewImpl {

    private final CameraManager mCameraManager;
    /**
     * Sizes the preview surface class can accept, grouped by aspect ratio.
     */
    private final SizeMap mPreviewSizes = new SizeMap();
    /**
     * JPEG output sizes grouped by aspect ratio; the largest one at the current ratio sizes the
     * ImageReader.
     */
    private final SizeMap mPictureSizes = new SizeMap();
    /**
     * Set by chooseCamera and read by startOpeningCamera, so chooseCamera must run first.
     */
    private String mCameraId;
    private CameraDevice mCamera;
    private CameraCaptureSession mCaptureSession;
    /**
     * Kept after the session starts so updatePreview can change settings and takePicture can copy
     * them.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private ImageReader mImageReader;
    private int mFacing = Constants.FACING_BACK;
    private AspectRatio mAspectRatio = Constants.DEFAULT_ASPECT_RATIO;
    private boolean mAutoFocus = true;
    private int mFlash = Constants.FLASH_OFF;

    /**
     * Passed to openCamera with a null handler, so these callbacks run on the calling thread's
     * looper.
     */
    private final CameraDevice.StateCallback mCameraDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCamera = camera;
            // The callback hears of the open before session setup begins.
            mCallback.onCameraOpened();
            startCaptureSession();
        }

        @Override
        public void onClosed(CameraDevice camera) {
            mCallback.onCameraClosed();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // After a disconnect or error the device is closed and cleared, so isCameraOpened
            // reports false and later calls skip their camera work.
            camera.close();
            mCamera = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            mCamera = null;
        }
    };

    public Camera2(Callback callback, PreviewImpl preview, Context context) {
        super(callback, preview);
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // A new or resized preview surface retries session setup, which returns early while the
        // camera is not yet open.
        mPreview.setCallback(new PreviewImpl.Callback() {
            @Override
            public void onSurfaceChanged() {
                startCaptureSession();
            }
        });
    }

    @Override
    public boolean start() {
        // If no camera has the requested facing, or access fails, start returns false without
        // opening anything.
        if (!chooseCamera()) {
            return false;
        }
        prepareImageReader();
        // Opening is asynchronous; the session starts from onOpened.
        startOpeningCamera();
        return true;
    }

    @Override
    public void stop() {
        // The session is closed before its camera, then the reader whose surface the session used.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    @Override
    public boolean isCameraOpened() {
        return mCamera != null;
    }

    @Override
    public void setFacing(int facing) {
        if (mFacing == facing) {
            return;
        }
        mFacing = facing;
        // A facing change takes effect only by reopening; while closed, the new facing is used on
        // the next start.
        if (isCameraOpened()) {
            stop();
            start();
        }
    }

    @Override
    public int getFacing() {
        return mFacing;
    }

    @Override
    public Set<AspectRatio> getSupportedAspectRatios() {
        return mPreviewSizes.ratios();
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        // Rejects null, the current ratio, and ratios with no preview sizes, returning false in
        // each case.
        if (ratio == null || ratio.equals(mAspectRatio) || !mPreviewSizes.ratios().contains(ratio)) {
            return false;
        }
        mAspectRatio = ratio;
        // The reader size depends on the ratio, and a running session was built with the old
        // reader surface, so the session is rebuilt too.
        prepareImageReader();
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
            startCaptureSession();
        }
        return true;
    }

    @Override
    public AspectRatio getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {
        mAutoFocus = autoFocus;
        updatePreview();
    }

    @Override
    public boolean getAutoFocus() {
        return mAutoFocus;
    }

    @Override
    public void setFlash(int flash) {
        mFlash = flash;
        updatePreview();
    }

    @Override
    public int getFlash() {
        return mFlash;
    }

    @Override
    public void takePicture() {
        // Does nothing until the session is configured and a reader exists.
        if (mCamera == null || mCaptureSession == null || mImageReader == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            // Copies the preview's AF, AE and flash modes so the still matches the preview. The
            // builder is non-null here because startCaptureSession sets it before any session can
            // exist.
            builder.set(CaptureRequest.CONTROL_AF_MODE, mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE));
            builder.set(CaptureRequest.CONTROL_AE_MODE, mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE));
            builder.set(CaptureRequest.FLASH_MODE, mPreviewRequestBuilder.get(CaptureRequest.FLASH_MODE));
            // The result arrives only through the reader's listener; no capture callback is
            // passed.
            mCaptureSession.capture(builder.build(), null, null);
        } catch (CameraAccessException e) {
            throw new RuntimeException("Cannot capture a still picture.", e);
        }
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        mPreview.setDisplayOrientation(displayOrientation);
    }

    private boolean chooseCamera() {
        try {
            // Any value other than FACING_FRONT selects the back lens.
            int lensFacing = mFacing == Constants.FACING_FRONT ? CameraCharacteristics.LENS_FACING_FRONT
                    : CameraCharacteristics.LENS_FACING_BACK;
            // The first camera id with matching lens facing wins.
            for (String id : mCameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == lensFacing) {
                    mCameraId = id;
                    collectCameraInfo(characteristics);
                    return true;
                }
            }
            return false;
        } catch (CameraAccessException e) {
            return false;
        }
    }

    /**
     * Rebuilds both size maps for the chosen camera and keeps the current ratio only if the
     * preview supports it.
     */
    private void collectCameraInfo(CameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return;
        }
        mPreviewSizes.clear();
        for (android.util.Size size : map.getOutputSizes(mPreview.getOutputClass())) {
            mPreviewSizes.add(new Size(size.getWidth(), size.getHeight()));
        }
        mPictureSizes.clear();
        collectPictureSizes(mPictureSizes, map);
        if (!mPreviewSizes.ratios().contains(mAspectRatio) && !mPreviewSizes.isEmpty()) {
            // Falls back to the smallest ratio, because the TreeMap orders ratios by value. With
            // 4:3 and 16:9 available and 1:1 requested, 4:3 is chosen.
            mAspectRatio = mPreviewSizes.ratios().iterator().next();
        }
    }

    /**
     * 可拍照的 JPEG 尺寸
     */
    protected void collectPictureSizes(SizeMap sizes, StreamConfigurationMap map) {
        // Repeated sizes are dropped by SizeMap.add.
        for (android.util.Size size : map.getOutputSizes(ImageFormat.JPEG)) {
            sizes.add(new Size(size.getWidth(), size.getHeight()));
        }
    }

    /**
     * Replaces any old reader so only one exists. When no JPEG size matches the current ratio, no
     * reader is made, and both startCaptureSession and takePicture then return early.
     */
    private void prepareImageReader() {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        SortedSet<Size> sizes = mPictureSizes.sizes(mAspectRatio);
        if (sizes == null || sizes.isEmpty()) {
            return;
        }
        // Sizes are ordered by area, so last is the largest; 4032x3024 beats 1920x1440.
        Size largest = sizes.last();
        // Up to two images can be held from this reader at once.
        mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireNextImage();
                if (image == null) {
                    return;
                }
                try {
                    // A JPEG image carries its compressed bytes in one plane; they are copied out
                    // so the image can be closed.
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] data = new byte[buffer.remaining()];
                    buffer.get(data);
                    mCallback.onPictureTaken(data);
                } finally {
                    // Closing in finally returns the image to the reader even if the callback
                    // throws; otherwise both slots could stay held.
                    image.close();
                }
            }
        }, null);
    }

    @SuppressLint("MissingPermission")
    private void startOpeningCamera() {
        try {
            // No permission check happens here, so the caller must already hold the camera
            // permission; an access failure becomes a RuntimeException.
            mCameraManager.openCamera(mCameraId, mCameraDeviceCallback, null);
        } catch (CameraAccessException e) {
            throw new RuntimeException("Failed to open camera: " + mCameraId, e);
        }
    }

    private void startCaptureSession() {
        // Called from both onOpened and surface changes; whichever comes second actually builds
        // the session.
        if (!isCameraOpened() || !mPreview.isReady() || mImageReader == null) {
            return;
        }
        SortedSet<Size> sizes = mPreviewSizes.sizes(mAspectRatio);
        if (sizes != null && !sizes.isEmpty()) {
            // The preview buffer takes the largest preview size at the current ratio.
            mPreview.setBufferSize(sizes.last().getWidth(), sizes.last().getHeight());
        }
        Surface surface = mPreview.getSurface();
        try {
            mPreviewRequestBuilder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);
            // A request may only target surfaces the session was configured with, so the reader
            // surface is listed here for takePicture to use.
            mCamera.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The camera may have been stopped while the session was configuring,
                            // in which case the session is not kept.
                            if (mCamera == null) {
                                return;
                            }
                            mCaptureSession = session;
                            updatePreview();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            // Leaving the session null makes takePicture and updatePreview no-ops.
                            mCaptureSession = null;
                        }
                    }, null);
        } catch (CameraAccessException e) {
            throw new RuntimeException("Failed to start camera session", e);
        }
    }

    /**
     * Applies the focus and flash fields to the preview request and re-sends it as the repeating
     * request. Before a session exists, setters only store values, which onConfigured applies
     * through this method.
     */
    private void updatePreview() {
        if (mCaptureSession == null || mPreviewRequestBuilder == null) {
            return;
        }
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, mAutoFocus
                ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_OFF);
        // Torch goes through FLASH_MODE with AE left plain ON, while ON, AUTO and RED_EYE are
        // driven by AE mode; FLASH_AUTO gives FLASH_MODE_OFF with CONTROL_AE_MODE_ON_AUTO_FLASH.
        mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, mFlash == Constants.FLASH_TORCH
                ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, mFlash == Constants.FLASH_ON ? CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                : mFlash == Constants.FLASH_AUTO ? CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                : mFlash == Constants.FLASH_RED_EYE ? CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE : CaptureRequest.CONTROL_AE_MODE_ON);
        try {
            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, null);
        } catch (CameraAccessException e) {
            // An access failure drops the session, so later captures and updates are skipped until
            // a new session is configured.
            mCaptureSession = null;
        }
    }
}
