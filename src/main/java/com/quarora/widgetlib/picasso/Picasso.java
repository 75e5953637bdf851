/*
 * Thin wrapper over the Picasso library. with wraps the library instance for a context, and each
 * load overload starts a library request from a string path, a file or a resource id.
 * RequestCreator forwards its fluent calls to that request and returns itself for chaining, and
 * the request is sent only when one of the into methods runs. Some calls filter their arguments
 * first, dropping zero resource ids and null configs.
 */
package com.quarora.widgetlib.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * 图片加载，交给 com.squareup.picasso.Picasso
 */
public class Picasso {

    private final com.squareup.picasso.Picasso picasso;

    private Picasso(com.squareup.picasso.Picasso picasso) {
        this.picasso = picasso;
    }

    public static Picasso with(Context context) {
        // A new wrapper is made on every call, but the library's with returns its shared instance,
        // so all wrappers use the same caches.
        return new Picasso(com.squareup.picasso.Picasso.with(context));
    }

    public RequestCreator load(String path) {
        return new RequestCreator(picasso.load(path));
    }

    public RequestCreator load(File file) {
        return new RequestCreator(picasso.load(file));
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(picasso.load(resourceId));
    }

    /**
     * Each instance holds one library request and changes it in place, so every chained call acts
     * on that same request.
     */
    public static class RequestCreator {

        private final com.squareup.picasso.RequestCreator creator;

        RequestCreator(com.squareup.picasso.RequestCreator creator) {
            this.creator = creator;
        }

        public RequestCreator error(int resId) {
            // Zero means no error image here and is not passed to the library.
            if (resId != 0) {
                creator.error(resId);
            }
            return this;
        }

        public RequestCreator placeholder(int resId) {
            // As in error, a zero id leaves the request without a placeholder.
            if (resId != 0) {
                creator.placeholder(resId);
            }
            return this;
        }

        public RequestCreator resize(int width, int height) {
            creator.resize(width, height);
            return this;
        }

        public RequestCreator onlyScaleDown() {
            creator.onlyScaleDown();
            return this;
        }

        public RequestCreator centerInside() {
            creator.centerInside();
            return this;
        }

        public RequestCreator config(Bitmap.Config config) {
            // A null config leaves the library's default bitmap config in place.
            if (config != null) {
                creator.config(config);
            }
            return this;
        }

        public RequestCreator stableKey(String key) {
            creator.stableKey(key);
            return this;
        }

        public RequestCreator transform(Transformation transformation) {
            creator.transform(transformation);
            return this;
        }

        public RequestCreator memoryPolicy(MemoryPolicy policy, MemoryPolicy... additional) {
            // Converts the extra wrapper policies one by one. The first policy goes separately
            // because the library method takes one required policy plus varargs.
            com.squareup.picasso.MemoryPolicy[] more = new com.squareup.picasso.MemoryPolicy[additional.length];
            for (int i = 0; i < additional.length; i++) {
                more[i] = additional[i].policy;
            }
            creator.memoryPolicy(policy.policy, more);
            return this;
        }

        public void into(ImageView imageView) {
            creator.into(imageView);
        }

        public void into(ImageView imageView, final Callback callback) {
            // A null callback is passed on as null; otherwise the library callback is adapted to
            // this package's Callback.
            creator.into(imageView, callback == null ? null : new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError() {
                    // The library's error callback carries no exception, so one with a fixed
                    // message is created, and the real cause is not available to the caller.
                    callback.onError(new Exception("image load failed"));
                }
            });
        }
    }
}
