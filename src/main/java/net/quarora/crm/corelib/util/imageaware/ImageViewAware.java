package net.quarora.crm.corelib.util.imageaware;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The size an ImageView will show an image at: its measured size, else its layout size, else its
 * max size; 0 when none is known yet.
 */
public class ImageViewAware {

    private final ImageView imageView;

    public ImageViewAware(ImageView imageView) {
        this.imageView = imageView;
    }

    public int getWidth() {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = imageView.getWidth();
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (width <= 0) {
            width = imageView.getMaxWidth();
        }
        return width <= 0 || width == Integer.MAX_VALUE ? 0 : width;
    }

    public int getHeight() {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int height = imageView.getHeight();
        if (height <= 0 && params != null) {
            height = params.height;
        }
        if (height <= 0) {
            height = imageView.getMaxHeight();
        }
        return height <= 0 || height == Integer.MAX_VALUE ? 0 : height;
    }
}
