/*
 * Implements the image-loader contract on top of the bundled Picasso copy. Each url call measures
 * the target ImageView, normalises the url through CoreImageURLUtils and then branches. Uris under
 * external storage are loaded as Files with sizes adjusted by CorePhotoUtils. Anything else is
 * loaded by uri at the view's target size. Outcomes go to an optional ImageLoadingCallBack. The
 * preview method follows the same split but bypasses Picasso's memory cache.
 */
package com.quarora.widgetlib.media.photo.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quarora.widgetlib.picasso.Callback;
import com.quarora.widgetlib.picasso.MemoryPolicy;
import com.quarora.widgetlib.picasso.Picasso;

import java.io.File;

import net.quarora.crm.corelib.util.CoreImageURLUtils;
import net.quarora.crm.corelib.util.CorePhotoUtils;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.corelib.util.imageaware.ImageSize;
import net.quarora.crm.corelib.util.imageaware.ImageViewAware;

/**
 * Description: Picasso图片加载库封装
 */
public class ImageLoaderPicasso extends ImageLoaderBase{

    public static final String ImageLoaderPicassoTAG = "ImageLoaderPicassoTAG";

    public ImageLoaderPicasso(Context applicationContext) {
        // Keeps the application context rather than the one passed in, so an Activity handed to
        // the constructor is not retained by this loader.
        super(applicationContext.getApplicationContext());
    }

    @Override
    public void displayImage(String url, ImageView imageView, QuaroraImageLoaderOption option,
                             final ImageLoadingCallBack callBack) {
        // The view's target size is computed first and drives the resize in both branches below.
        ImageSize targetSize = CorePhotoUtils.defineTargetSizeForView(new ImageViewAware(imageView), applicationContext);
        String tmpUri = CoreImageURLUtils.getUri(url);
        // An empty normalised uri ends the call silently, and the callback is not invoked in that
        // case.
        if(TextUtils.isEmpty(tmpUri))return;
        // Local means the uri contains the external storage directory path (see urlIsLocal); that
        // branch opens the path returned by ImageScheme.Scheme.FILE.crop.
        if (urlIsLocal(tmpUri)) {

            // reqSizes holds the width at index 0 and the height at index 1, adjusted from the
            // target size for that file.
            int[] reqSizes = CorePhotoUtils.adjustWidthAndHeight(targetSize.getWidth(), targetSize.getHeight(), ImageScheme.Scheme.FILE.crop(tmpUri));

            // A positive minLength replaces those sizes with ones recomputed from it; the Builder
            // default of 0 keeps the adjusted target size.
            if(option.getminLength() > 0){
                reqSizes = CorePhotoUtils.adjustWidthHeightByLengthSetting(applicationContext, reqSizes[0], reqSizes[1], option.getminLength());
            }

            // onlyScaleDown lets resize shrink but never enlarge, so an image smaller than
            // reqSizes keeps its own dimensions; the Picasso Callback is adapted to
            // ImageLoadingCallBack and the exception is dropped.
            Picasso.with(applicationContext)
                    .load(new File(ImageScheme.Scheme.FILE.crop(tmpUri)))
                    .error(option.getErrorResId())
                    .placeholder(option.getPlaceholderResId())
                    .resize(reqSizes[0], reqSizes[1])
                    .onlyScaleDown()
                    .config(option.getBitmapConfig())
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            //加载成功回调
                            if(callBack != null){
                                callBack.onSuccess();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            //加载失败回调
                            if(callBack != null){
                                callBack.onError();
                            }
                        }
                    });
        } else {
            // Remote images are resized to the view's target size during decoding, then passed to
            // PicassoTransformation with the same size and minLength. stableKey uses the caller's
            // url rather than the normalised uri as the cache key.
            Picasso.with(applicationContext)
                    .load(tmpUri)
                    .error(option.getErrorResId())
                    .placeholder(option.getPlaceholderResId())
                    .resize(targetSize.getWidth(), targetSize.getHeight())
                    .transform(new PicassoTransformation(targetSize.getWidth(), targetSize.getHeight(), option.getminLength()))
                    .onlyScaleDown()
                    .stableKey(url)
                    .config(option.getBitmapConfig())
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (callBack != null) {
                                callBack.onSuccess();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // Only this branch prints the failure's stack trace before notifying
                            // the callback.
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onError();
                            }
                        }
                    });
        }
    }

    @Override
    public void displayImage(int res, ImageView imageView, QuaroraImageLoaderOption option) {
        // Resource loads skip resizing and take only the placeholder, error image and bitmap
        // config from the option; no callback is offered.
        Picasso.with(applicationContext)
                .load(res)
                .error(option.getErrorResId())
                .placeholder(option.getPlaceholderResId())
                .config(option.getBitmapConfig())
                .into(imageView);
    }

    @Override
    public void displayPreviewImage(String url, ImageView imageView, QuaroraImageLoaderOption option,
                                    final ImageLoadingCallBack callBack) {
        ImageSize targetSize = CorePhotoUtils.defineTargetSizeForView(new ImageViewAware(imageView), applicationContext);
        String tmpUri = CoreImageURLUtils.getUri(url);
        if(TextUtils.isEmpty(tmpUri))return;
        if (urlIsLocal(tmpUri)) {
            // Preview sizing uses adjustWidthAndHeightForPreview and ignores minLength; neither
            // preview branch applies the option's bitmap config.
            int[] reqSizes = CorePhotoUtils.adjustWidthAndHeightForPreview(targetSize.getWidth(), targetSize.getHeight(), ImageScheme.Scheme.FILE.crop(tmpUri));
            // NO_CACHE skips reading Picasso's memory cache and NO_STORE skips writing to it, so
            // every preview is decoded afresh and large previews don't fill the cache.
            Picasso.with(applicationContext)
                    .load(new File(ImageScheme.Scheme.FILE.crop(tmpUri)))
                    .error(option.getErrorResId())
                    .placeholder(option.getPlaceholderResId())
                    .resize(reqSizes[0], reqSizes[1])
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (callBack != null) {
                                callBack.onSuccess();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (callBack != null) {
                                callBack.onError();
                            }
                        }
                    });
        } else {
            // centerInside fits the image within the target size while keeping its aspect ratio.
            // Picasso requires resize before it. Without onlyScaleDown here, smaller images are
            // scaled up.
            Picasso.with(applicationContext).load(tmpUri)
                    .error(option.getErrorResId())
                    .placeholder(option.getPlaceholderResId())
                    .resize(targetSize.getWidth(), targetSize.getHeight())
                    .centerInside()
                    .stableKey(url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE) //禁用缓存
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (callBack != null) {
                                callBack.onSuccess();
                            }
                        }
                        @Override
                        public void onError(Exception e) {
                            if (callBack != null) {
                                callBack.onError();
                            }
                        }
                    });
        }
    }
}
