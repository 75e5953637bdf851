/*
 * Shows a titled grid of images given as a comma-separated string of file ids. setImages turns
 * each id into two file-service URLs, one for the grid cell and one for the full preview, kept in
 * two lists with the same order. The grid adapter loads the cell URLs. Tapping a cell opens
 * ImageViewPagerActivity at that cell's position with the preview list.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.adapter.BaseViewCommonAdapter;
import com.quarora.widgetlib.common.adapter.BaseViewHolder;
import com.quarora.widgetlib.common.roundedimageview.SquareRoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUriParams;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;

public class ViewStubDynamicImage extends LinearLayout {

    @BindView(R.id.tv_item_name) TextView tv_title;
    @BindView(R.id.img_gridview)
    GridView gridview_photo;
    private GridViewAdapter adapter;

    public ViewStubDynamicImage(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.viewstub_dynamic_item_image_layout, this);
        ButterKnife.bind(this);

        //标题左图标
        Drawable drawable = getResources().getDrawable(R.drawable.notify_gray_dot);
        // The drawable is sized before setCompoundDrawables, which does not set bounds itself.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_title.setCompoundDrawables(drawable, null, null, null); //设置左图标

    }

    public void setTitle(String text) {
        tv_title.setText(text);
    }

    public void setImages(String images) {
        List<ImageUri> list_uploadimage = new ArrayList<>();
        List<ImageUri> list_previewimage = new ArrayList<>();
        // The literal text "null" is treated like an empty string, so it hides the grid.
        images = "null".equals(images) ? "" : images;
        if (TextUtils.isEmpty(images)) {
            gridview_photo.setVisibility(View.GONE);
        } else {
            gridview_photo.setVisibility(View.VISIBLE);
            // Empty pieces are skipped below, so "a,,b" gives two images and keeps both lists
            // aligned.
            String[] ids = images.split(",");
            for (String item : ids) {
                if (!TextUtils.isEmpty(item)) {
                    // The grid URL carries filetype=1 and the preview URL does not. Both lists
                    // grow together, so one index means the same image in each.
                    list_uploadimage.add(new ImageUri("http://files.example:701/" +
                            "api/fileservice/read?filetype=1&fileid=" + item, ""));
                    list_previewimage.add(new ImageUri("http://files.example:701/" +
                            "api/fileservice/read?fileid=" + item, ""));
                }
            }
            // Each call builds a new adapter with new lists; earlier images are not kept.
            adapter = new GridViewAdapter(getContext(), list_uploadimage);
            adapter.setPreviewImages(list_previewimage);
            gridview_photo.setAdapter(adapter);
        }
    }


    /**
     * Binds one square image per ImageUri. The preview list must be set with setPreviewImages
     * before a cell is tapped.
     */
    private class GridViewAdapter extends BaseViewCommonAdapter<ImageUri> {

        List<ImageUri> previewlist;
        /**
         * Uses the loader's shared instance, so all adapters share one loader.
         */
        QuaroraImageLoader imageLoader = QuaroraImageLoader.getInstance();

        public GridViewAdapter(Context mContext, List<ImageUri> mData) {
            super(mContext, R.layout.item_square_imageview, mData);
        }

        public void setPreviewImages(List<ImageUri> previewlist) {
            this.previewlist = previewlist;
        }

        @Override
        protected void convert(BaseViewHolder holder, final ImageUri item, final int
                position) {
            SquareRoundedImageView imageview_bg = (SquareRoundedImageView) holder.getView(R.id.img_square);
            // The cell loads the item's upload URL.
            imageLoader.displayImage(item.getUploadUrl(), imageview_bg);
            holder.getConvertView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViewStubDynamicImage.this.getContext(),
                            ImageViewPagerActivity.class);
                    // The cell position is used as the start index in the preview list, which
                    // works because setImages fills both lists in the same order.
                    intent.putExtra("defaultPosition", position);
                    intent.putExtra("ImageUriParams", new ImageUriParams(previewlist));
                    ViewStubDynamicImage.this.getContext().startActivity(intent);
                }
            });
        }

    }
}
