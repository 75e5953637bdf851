/*
 * Compresses one image file into a downscaled JPEG that is rotated upright. A caller builds an
 * instance with get, load and setFilename, then starts it in one of two ways. startCompress runs
 * compress on the calling thread and reports to an OnStartCompressListener. launch runs compress
 * on a new thread and posts the result to the main looper for an OnCompressListener. Both ways
 * share compress and the fields the builder sets, so the file and filename must be set first, or
 * compress fails with an exception that is reported as an error.
 */
package net.quarora.crm.corelib.util.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import net.quarora.crm.corelib.util.CorePhotoUtils;

/**
 * Compresses a photo to a JPEG of at most MAX_SIDE pixels on its longer side, turned upright by
 * its EXIF angle, written to the file set by setFilename.
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 75;

    private File file;
    private String filename;
    private OnCompressListener compressListener;
    private OnStartCompressListener startCompressListener;

    private Luban() {
    }

    /**
     * Each call returns a new instance, so builder state is never shared between compressions.
     */
    public static Luban get(Context context) {
        return new Luban();
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    /**
     * The full path of the compressed file.
     */
    public Luban setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.compressListener = listener;
        return this;
    }

    public Luban setOnStartCompressListener(OnStartCompressListener listener) {
        this.startCompressListener = listener;
        return this;
    }

    /**
     * Compresses on this thread and returns what the listener's onSuccess returns, or false when
     * compression fails.
     */
    public boolean startCompress() {
        if (startCompressListener != null) {
            startCompressListener.onStart();
        }
        File result;
        try {
            result = compress();
        } catch (Exception e) {
            if (startCompressListener != null) {
                startCompressListener.onError(e);
            }
            return false;
        }
        // With no listener, a successful compression returns true.
        return startCompressListener == null || startCompressListener.onSuccess(result);
    }

    /**
     * Compresses on a background thread and reports to the compress listener on the main thread.
     */
    public void launch() {
        // The handler is created on the calling thread but is bound to the main looper, so the
        // success and error callbacks run on the UI thread whichever thread calls launch.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (compressListener != null) {
            // onStart is called directly on the caller's thread, before the worker thread starts.
            compressListener.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (compressListener != null) {
                                compressListener.onSuccess(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (compressListener != null) {
                                compressListener.onError(e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private File compress() throws Exception {
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while half the longer side is still at least MAX_SIDE. For 5000
        // px: 5000/2 = 2500 ≥ 1280 gives 2, then 5000/4 = 1250 < 1280 stops, so the decode is at
        // 2500 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        // New options clear inJustDecodeBounds, so the second decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null bitmap means the file could not be decoded; throwing sends this case to onError.
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + path);
        }
        // The matrix scale finishes the shrink exactly: 2500 px gives 1280/2500 = 0.512. It is
        // applied only when below 1, so small images are not enlarged.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        if (scale < 1) {
            matrix.postScale(scale, scale);
        }
        matrix.postRotate(CorePhotoUtils.readPictureDegree(path));
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File out = new File(filename);
        // Parent folders are created so that a path into a new folder can be written; a bare file
        // name has no parent.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        // A failed save becomes an IOException, so both ways of starting report it like a decode
        // failure.
        if (!CorePhotoUtils.saveBitmap2file(bitmap, filename, QUALITY)) {
            throw new java.io.IOException("cannot write " + filename);
        }
        return out;
    }
}
