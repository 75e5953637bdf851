/*
 * Image browser that reads an ImageUriParams list and display options from Intent extras. It feeds
 * a ViewPager whose adapter creates one ImageView per page and loads it through
 * QuaroraImageLoader. Page changes update the navigation title with the position. When saveAble is
 * set, a long press stores the shown bitmap in the system media store.
 */
package com.quarora.widgetlib.media.photo.imageviewpager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.media.photo.view.ViewPagerFixed;

import java.util.List;

import net.quarora.crm.corelib.util.imageaware.ImageScheme;

/**
 * 图片浏览：左右翻看 ImageUriParams 里的图片，从 defaultPosition 开始；标题显示“序号/总数”，
 * fullscreen 为全屏无标题栏
 */
public class ImageViewPagerActivity extends QuaroraBasicActivity {

    private List<ImageUri> uris;
    private String title;
    private boolean saveAble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extra keys are plain strings; a missing list gives an empty pager.
        ImageUriParams params = (ImageUriParams) getIntent().getSerializableExtra("ImageUriParams");
        uris = params == null ? new java.util.ArrayList<ImageUri>() : params.get();
        title = getIntent().getStringExtra("title");
        saveAble = getIntent().getBooleanExtra("saveAble", false);
        int position = getIntent().getIntExtra("defaultPosition", 0);
        // Fullscreen also hides the support action bar when there is one.
        if (getIntent().getBooleanExtra("fullscreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
        ViewPagerFixed pager = new ViewPagerFixed(this);
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return uris.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageViewPagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Each page gets a fresh ImageView; the source string comes from getUrl.
                QuaroraImageLoader.getInstance().displayPreviewImage(getUrl(uris.get(position)), imageView);
                if (saveAble) {
                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            save((ImageView) v);
                            return true;
                        }
                    });
                }
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view is the whole cleanup, since the page object is the view.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // Out-of-range positions are ignored, and the pager stays on page 0.
        if (position >= 0 && position < uris.size()) {
            pager.setCurrentItem(position, false);
        }
        // Staying on page 0 fires no page change, so the first title is set explicitly here.
        showTitle(pager.getCurrentItem());
    }

    /**
     * 有本地文件时显示本地文件，否则显示服务器地址
     */
    static String getUrl(ImageUri uri) {
        // A non-empty local path wins and is wrapped with the FILE scheme; otherwise the upload
        // URL is returned as is, possibly null.
        if (!TextUtils.isEmpty(uri.getLocalPath())) {
            return ImageScheme.Scheme.FILE.wrap(uri.getLocalPath());
        }
        return uri.getUploadUrl();
    }

    /**
     * saveAble 时长按把图片存入系统相册
     */
    private void save(ImageView imageView) {
        // Only a BitmapDrawable yields a bitmap; any other drawable makes the long press do
        // nothing.
        if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // insertImage returns null on failure, which selects the second message. The image title
        // is "IMG_" plus the current time in milliseconds.
        String saved = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "IMG_" + System.currentTimeMillis(), null);
        Toast.makeText(this, saved != null ? "\u5DF2\u4FDD\u5B58\u5230\u76F8\u518C" : "\u4FDD\u5B58\u5931\u8D25", Toast.LENGTH_SHORT).show();
    }

    private void showTitle(int position) {
        // Shows a one-based index: page 2 of 5 gives "3/5", or the title followed by " 3/5". An
        // empty list gives an empty index.
        String index = uris.isEmpty() ? "" : (position + 1) + "/" + uris.size();
        getDefaultNavigation().setTitle(TextUtils.isEmpty(title) ? index : title + " " + index);
    }
}
