/*
 * Scanning screen that decodes camera preview frames one at a time with zxing's MultiFormatReader
 * and hands the first hit to handleDecode, which beeps, returns the text and finishes. Each frame
 * is requested with a one-shot preview callback and decoded on a new thread, and the outcome is
 * posted back to the main thread, which either stops or asks for the next frame. The camera opens
 * once the surface exists and the screen is resumed, and it closes on pause or when the surface is
 * lost. InactivityTimer closes the screen after five idle minutes.
 */
package com.quarora.widgetlib.zxing.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quarora.widgetlib.QuaroraBasicActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码：相机预览的每一帧交给 zxing 解码，解出后调用 handleDecode（默认把文字以 "result" 返回给调用者）。
 * 没有相机时页面照样打开，可以用 decodeImage 解码交给它的图片。解码模式：768 一维码和二维码，512 只二维码，256 只一维码
 */
public class CaptureActivity extends QuaroraBasicActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final int ALL_MODE = 768;
    public static final int QRCODE_MODE = 512;
    public static final int BARCODE_MODE = 256;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 0x51;

    protected InactivityTimer inactivityTimer;
    protected BeepManager beepManager;
    protected LinearLayout manualInputLayout;
    protected EditText code_edittext;
    protected Button btnConfirm;
    protected ImageButton btnLight;
    protected ImageButton btnScan;
    protected TextView textviewScan;
    protected TextView btnScanNum;

    /**
     * Main-thread handler shared by decode results, delayed restarts and InactivityTimer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One reader shared by the worker threads and decodeImage; decode is synchronized around it.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * True while the preview surface exists, so the camera can be opened.
     */
    private boolean surfaceReady;
    /**
     * True while a worker thread is decoding a frame; requestFrame asks for no other frame
     * meanwhile.
     */
    private boolean decoding;
    /**
     * Set after a hit, so no further frame is requested until onResume or restartPreviewAfterDelay
     * clears it.
     */
    private boolean paused;
    private boolean lightOn;
    /**
     * Limits the camera permission request to once per activity instance.
     */
    private boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDefaultNavigation().setTitle("\u626B\u4E00\u626B");
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // The hints must be set before the first frame reaches decode.
        changeDecodeMode(ALL_MODE);
        setContentView(buildLayout());
        // The camera opens from surfaceCreated, because it needs the holder to draw the preview.
        surfaceView.getHolder().addCallback(this);
    }

    private View buildLayout() {
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView);

        manualInputLayout = new LinearLayout(this);
        manualInputLayout.setBackgroundColor(Color.WHITE);
        manualInputLayout.setPadding(pad, pad, pad, pad);
        manualInputLayout.setVisibility(View.GONE);
        code_edittext = new EditText(this);
        code_edittext.setHint("\u8F93\u5165\u6761\u7801");
        // Zero width with weight 1 lets the field fill the row beside the button.
        manualInputLayout.addView(code_edittext, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        btnConfirm = new Button(this);
        btnConfirm.setText(android.R.string.ok);
        manualInputLayout.addView(btnConfirm);
        root.addView(manualInputLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        btnLight = new ImageButton(this);
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLight(!lightOn);
            }
        });
        bar.addView(btnLight);
        btnScan = new ImageButton(this);
        bar.addView(btnScan);
        textviewScan = new TextView(this);
        textviewScan.setTextColor(Color.WHITE);
        textviewScan.setPadding(pad, 0, pad, 0);
        bar.addView(textviewScan, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        btnScanNum = new TextView(this);
        btnScanNum.setTextColor(Color.WHITE);
        bar.addView(btnScanNum);
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    /**
     * 切换解码模式（ALL_MODE / QRCODE_MODE / BARCODE_MODE）
     */
    public void changeDecodeMode(int mode) {
        // Any mode other than BARCODE_MODE adds the 2D formats, and any mode other than
        // QRCODE_MODE adds the 1D formats. So 768, and also unknown values such as 0, enable both,
        // while 512 gives only QR_CODE and DATA_MATRIX.
        List<BarcodeFormat> formats = new ArrayList<>();
        if (mode != BARCODE_MODE) {
            formats.add(BarcodeFormat.QR_CODE);
            formats.add(BarcodeFormat.DATA_MATRIX);
        }
        if (mode != QRCODE_MODE) {
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.CODABAR);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Replaces any earlier hints, so the last mode set applies to the next decode.
        reader.setHints(hints);
    }

    /**
     * 解码一张图片；解出时调用 handleDecode 并返回结果，否则返回 null
     */
    public Result decodeImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, e.g. 640 x 480 gives 307200 ints. Runs on the caller's thread.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result = decode(new RGBLuminanceSource(width, height, pixels));
        if (result != null) {
            // Stops live frames from being requested while the hit is handled.
            paused = true;
            handleDecode(result, new Bundle());
        }
        return result;
    }

    private synchronized Result decode(LuminanceSource source) {
        try {
            // HybridBinarizer turns the brightness values into black and white before the reader
            // searches them.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Clears the reader's state after every attempt, whether it succeeded or not, so each
            // frame starts fresh.
            reader.reset();
        }
    }

    /**
     * 解出条码后的处理：把文字以 "result" 返回给调用者
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        Intent intent = new Intent();
        // Callers read the decoded text from the "result" extra of the returned intent.
        intent.putExtra("result", rawResult.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 隔 delayMS 毫秒后继续扫描
     */
    public void restartPreviewAfterDelay(long delayMS) {
        // Clears paused and asks for a frame; requestFrame still does nothing while the camera is
        // closed or a decode is running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                paused = false;
                requestFrame();
            }
        }, delayMS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming restarts scanning, even after an earlier hit.
        paused = false;
        inactivityTimer.onActivity();
        // If the surface does not exist yet, surfaceCreated opens the camera instead.
        if (surfaceReady) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, so another app can open it.
        closeCamera();
        inactivityTimer.cancel();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }

    private void openCamera() {
        // Both onResume and surfaceCreated call this; a camera that is already open is kept.
        if (camera != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The permission dialog pauses and resumes the screen, which calls here again; the
            // flag stops a denial from being asked again each time.
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            return;
        }
        try {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null) {
                return;
            }
            // 90 degrees shows the preview upright in portrait; the frames given to onPreviewFrame
            // keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            requestFrame();
        } catch (Exception e) {
            // 没有可用的相机：页面仍然可用（手动输入、decodeImage）
            closeCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens only if the surface still exists; otherwise surfaceCreated does it later.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && surfaceReady) {
            openCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before release, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            // Releasing the camera also turns the torch off.
            lightOn = false;
        }
    }

    private void requestFrame() {
        if (camera != null && !paused && !decoding) {
            // A one-shot callback must be asked for again after each frame, which keeps decoding
            // to at most one frame at a time.
            camera.setOneShotPreviewCallback(this);
        }
    }

    private void setLight(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Torch mode keeps the flash on continuously. A mode the camera does not support
            // throws from setParameters and leaves lightOn false.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            lightOn = on;
        } catch (RuntimeException e) {
            lightOn = false;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Delivered on the thread that opened the camera, which here is the main thread, so the
        // camera is queried before the worker starts.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decodes the full frame with no cropping or mirroring; in the default NV21
                // preview data, the leading width x height bytes are the brightness values.
                final Result result = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                        size.width, size.height, false));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Back on the main thread, the flag is cleared first so that requestFrame
                        // can run again.
                        decoding = false;
                        // A screen that is closing ignores late results.
                        if (isFinishing()) {
                            return;
                        }
                        if (result != null) {
                            paused = true;
                            handleDecode(result, new Bundle());
                        } else {
                            // No code in this frame, so ask for the next one.
                            requestFrame();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 无操作 5 分钟后关闭页面
     */
    public static class InactivityTimer {
        /**
         * 5 x 60 x 1000 = 300000 ms.
         */
        private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
        private final CaptureActivity activity;
        private final Runnable finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };

        InactivityTimer(CaptureActivity activity) {
            this.activity = activity;
        }

        public void onActivity() {
            // Removing the pending finisher first keeps at most one of them queued.
            cancel();
            activity.handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
        }

        public void cancel() {
            activity.handler.removeCallbacks(finisher);
        }
    }

    /**
     * 扫到后响一声并振动
     */
    public static class BeepManager {
        private final Context context;

        BeepManager(Context context) {
            this.context = context;
        }

        public void playBeepSoundAndVibrate() {
            try {
                // A new generator is made on each call, at volume 80 of 100; the 150 ms tone has
                // ended before the release 300 ms later.
                final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tone.release();
                    }
                }, 300);
            } catch (RuntimeException e) {
                // 没有声音设备
            }
            try {
                // Vibrates for 200 ms, and only on devices that report a vibrator.
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    vibrator.vibrate(200L);
                }
            } catch (SecurityException e) {
                // 没有振动权限
            }
        }
    }
}
