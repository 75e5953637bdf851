package net.quarora.crm.corelib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.corelib.util.imageaware.ImageSize;
import net.quarora.crm.corelib.util.imageaware.ImageViewAware;

/**
 * The app's photo files (under Constant.IMAGEPATH, named by a key) and the sizes images are
 * decoded at.
 */
public class CorePhotoUtils {

    public static String getBasePath() {
        return Constant.IMAGEPATH;
    }

    public static String getPhotoPath(String picName) {
        return getBasePath() + "/" + picName + ".jpg";
    }

    /**
     * The file id of a photo name, e.g. "a1b2.jpg" gives "a1b2".
     */
    public static String cropPhotoid(String id) {
        return CoreFileUtils.getFileNameNoEx(new File(id).getName());
    }

    /**
     * The plain path of a photo path or "file://" uri.
     */
    public static String cropPhotoPath(String path) {
        return ImageScheme.Scheme.FILE.crop(path);
    }

    /**
     * The angle (0, 90, 180 or 270) the photo's EXIF data says it must be turned by to stand
     * upright.
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static int[] imageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes the file at the largest power-of-two reduction that keeps both sides at least size
     * pixels; null when it is no image.
     */
    public static Bitmap decodeUriAsBitmap(String path, int size) {
        int[] wh = imageSize(path);
        int sample = 1;
        while (wh[0] / (sample * 2) >= size && wh[1] / (sample * 2) >= size) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * As decodeUriAsBitmap, for list thumbnails; rotate turns it upright by its EXIF angle.
     */
    public static Bitmap decodeUriAsBitmapListThum(String path, int size, boolean rotate) {
        Bitmap bitmap = decodeUriAsBitmap(ImageScheme.Scheme.FILE.crop(path), size);
        int degree = rotate && bitmap != null ? readPictureDegree(ImageScheme.Scheme.FILE.crop(path)) : 0;
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves a crop's image to the photo path of picName: the bitmap the cropper returned in the
     * "data" extra, else the file it wrote there. The bitmap is recycled once written. False when
     * there is no image or it cannot be saved.
     */
    public static boolean saveCropResult(Intent data, String picName) {
        Bitmap bitmap = null;
        if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(getPhotoPath(picName));
        }
        if (bitmap == null || !saveBitmap2file(bitmap, getPhotoPath(picName))) {
            return false;
        }
        bitmap.recycle();
        return true;
    }

    public static boolean saveBitmap2file(Bitmap bitmap, String path) {
        return saveBitmap2file(bitmap, path, 90);
    }

    /**
     * Writes the bitmap as a JPEG of the quality (0-100), making the folder; false on failure.
     */
    public static boolean saveBitmap2file(Bitmap bitmap, String path, int quality) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the image at src to dst as a JPEG of the quality, at most 1280 pixels on its longer
     * side and upright.
     */
    public static void compressBitmapToFile(String src, String dst, int quality) throws IOException {
        int[] wh = imageSize(src);
        int sample = 1;
        while (Math.max(wh[0], wh[1]) / (sample * 2) >= 1280) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + src);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(readPictureDegree(src));
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (!saveBitmap2file(bitmap, dst, quality)) {
            throw new IOException("cannot write " + dst);
        }
    }

    /**
     * Starts the system crop on the image, square, outX by outY pixels, written to the photo path
     * of picName; the result comes to onActivityResult with requestCode.
     */
    public static void cropImageUri(Activity activity, String picName, Uri uri, int outX, int outY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outX);
        intent.putExtra("outputY", outY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(new File(getPhotoPath(picName))));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The size the view shows images at; the screen's size for a side the view does not fix.
     */
    public static ImageSize defineTargetSizeForView(ImageViewAware aware, Context context) {
        int width = aware.getWidth();
        int height = aware.getHeight();
        return new ImageSize(width > 0 ? width : CoreScreenUtil.getScreenWidth(context),
                height > 0 ? height : CoreScreenUtil.getScreenHeight(context));
    }

    /**
     * The size to load the image file at: its own size, scaled down keeping its shape to fit in
     * width x height.
     */
    public static int[] adjustWidthAndHeight(int width, int height, String path) {
        int[] wh = imageSize(path);
        if (wh[0] <= 0 || wh[1] <= 0) {
            return new int[]{width, height};
        }
        float scale = Math.min(1f, Math.min((float) width / wh[0], (float) height / wh[1]));
        return new int[]{Math.max(1, Math.round(wh[0] * scale)), Math.max(1, Math.round(wh[1] * scale))};
    }

    /**
     * As adjustWidthAndHeight, for full-screen previews: the box is at least the image's quarter
     * size, so a small view still previews a sharp image.
     */
    public static int[] adjustWidthAndHeightForPreview(int width, int height, String path) {
        int[] wh = imageSize(path);
        return adjustWidthAndHeight(Math.max(width, wh[0] / 2), Math.max(height, wh[1] / 2), path);
    }

    /**
     * Scales width x height, keeping its shape, so that the shorter side is minLength dp.
     */
    public static int[] adjustWidthHeightByLengthSetting(Context context, int width, int height, int minLength) {
        int min = CoreScreenUtil.dip2px(context, minLength);
        int shorter = Math.min(width, height);
        if (shorter <= 0) {
            return new int[]{width, height};
        }
        float scale = (float) min / shorter;
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }
}
