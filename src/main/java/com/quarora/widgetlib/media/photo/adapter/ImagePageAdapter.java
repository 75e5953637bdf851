/*
 * A pager adapter for a full-screen preview. Each page is a new ImageView that is added to the
 * pager and filled from the item's local file path through the shared image loader. The view is
 * removed again when the pager destroys the page. A null image list acts as empty.
 */
package com.quarora.widgetlib.media.photo.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarora.widgetlib.media.photo.bean.ImageItem;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import java.util.ArrayList;

import net.quarora.crm.corelib.util.imageaware.ImageScheme;

/**
 * 大图预览的分页 adapter：每页一张本地图片
 */
public class ImagePageAdapter extends PagerAdapter {

    private final Activity activity;
    private final ArrayList<ImageItem> images;

    public ImagePageAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.activity = activity;
        // Null becomes an empty list, so getCount returns 0. Otherwise the caller's list is used
        // as it is, so changes to it need notifyDataSetChanged.
        this.images = images == null ? new ArrayList<ImageItem>() : images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The path is wrapped in the file scheme before it is loaded.
        QuaroraImageLoader.getInstance().displayPreviewImage(ImageScheme.Scheme.FILE.wrap(images.get(position).path), imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
