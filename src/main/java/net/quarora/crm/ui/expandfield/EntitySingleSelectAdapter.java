/*
 * Binds CustomizeListItem rows for a recycler list in one of ten layouts, five with a leading icon
 * and five without, and every row uses the style chosen through setCurrentStyle. bindView
 * dispatches on the view type. Icon variants load the head icon first. Each variant then fills one
 * to five text fields from the item's value map under key1 to key5, and applies the per-field
 * colors and sizes passed in with the style. The adapter itself is the click listener for every
 * row: it reads the position stored in the row's tag and forwards it to the registered
 * OnItemClickListener.
 */
package net.quarora.crm.ui.expandfield;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;

public class EntitySingleSelectAdapter extends BaseRecyclerViewMultiTypeAdapter<CustomizeListItem> implements View.OnClickListener{

    /**
     * Color strings applied in order to a row's text fields, the first entry to key1. Each is
     * parsed with Color.parseColor, so it must be in a form that method accepts, such as #RRGGBB.
     */
    private List<String> fontColors;
    /**
     * Text sizes applied the same way. Each is parsed as a float and passed to
     * TextView.setTextSize, which treats it as scaled pixels.
     */
    private List<String> fontSizes;
    /**
     * Receives row clicks. It stays null until setOnItemClickListener is called, and until then
     * clicks are ignored.
     */
    private OnItemClickListener itemClickListener;
    /**
     * The one view type returned for every position, so this adapter never mixes layouts. It
     * starts at icon style 0.
     */
    private int style_type = EntityListConfigDALEx.Icon_Type_Style0;

    /**
     * Registers each view-type constant with its row layout. The literal 200 is registered with
     * the no-icon style 0 layout, and bindView dispatches on the same literal, so both places must
     * change together.
     */
    public EntitySingleSelectAdapter(Context context, List<CustomizeListItem> objects) {
        super(context, objects);
        addItemType(EntityListConfigDALEx.Icon_Type_Style0, R.layout.item_customize_icon_style0);
        addItemType(EntityListConfigDALEx.Icon_Type_Style1, R.layout.item_customize_icon_style1);
        addItemType(EntityListConfigDALEx.Icon_Type_Style2, R.layout.item_customize_icon_style2);
        addItemType(EntityListConfigDALEx.Icon_Type_Style4, R.layout.item_customize_icon_style4);
        addItemType(EntityListConfigDALEx.Icon_Type_Style3, R.layout.item_customize_icon_style3);
        addItemType(200, R.layout.item_customize_noicon_style0);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style1, R.layout.item_customize_noicon_style1);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style2, R.layout.item_customize_noicon_style2);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style3, R.layout.item_customize_noicon_style3);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style4, R.layout.item_customize_noicon_style4);
    }

    /**
     * Stores the position as the row's tag so the shared onClick can recover it without a listener
     * per row. The stored value is the position at bind time.
     */
    @Override
    protected void bindView(BaseRecyclerViewHolder holder, CustomizeListItem obj, int position) {
        holder.getConvertView().setTag(position);
        holder.getConvertView().setOnClickListener(this);
        // The view type is always style_type, so every row takes the same branch. A type not
        // listed here falls back to icon style 0 binding.
        switch (holder.getItemViewType()){
            case EntityListConfigDALEx.Icon_Type_Style0:
                handleCustomizeItemForIconStyle0(holder, obj);
                break;
            case EntityListConfigDALEx.Icon_Type_Style1:
                handleCustomizeItemForIconStyle1(holder, obj);
                break;
            case EntityListConfigDALEx.Icon_Type_Style2:
                handleCustomizeItemForIconStyle2(holder, obj);
                break;
            case EntityListConfigDALEx.Icon_Type_Style3:
                handleCustomizeItemForIconStyle3(holder, obj);
                break;
            case EntityListConfigDALEx.Icon_Type_Style4:
                handleCustomizeItemForIconStyle4(holder, obj);
                break;
            case 200:
                handleCustomizeItemForNoIconStyle0(holder, obj);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style1:
                handleCustomizeItemForNoIconStyle1(holder, obj);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style2:
                handleCustomizeItemForNoIconStyle2(holder, obj);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style3:
                handleCustomizeItemForNoIconStyle3(holder, obj);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style4:
                handleCustomizeItemForNoIconStyle4(holder, obj);
                break;
            default:
                handleCustomizeItemForIconStyle0(holder, obj);
                break;
        }
    }

    /**
     * Changes the layout and text styling for all rows. Rows already bound keep their old look
     * until they are bound again. The two lists are held by reference, and if either is null,
     * setColorAndSize applies no styling at all.
     */
    public void setCurrentStyle(int style, List<String> fontColorlist, List<String> fontSizelist){
        this.style_type = style;
        fontColors = fontColorlist;
        fontSizes = fontSizelist;
    }

    /**
     * Icon variants bind the head icon first and then reuse the text binding of the no-icon
     * variant with the same number, so their layouts must contain item_customize_icon as well as
     * the key views.
     */
    private void handleCustomizeItemForIconStyle0(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        handleCustomizeCommonIcon(holder, obj);
        handleCustomizeStyle0(holder, obj);
    }

    private void handleCustomizeItemForIconStyle1(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        handleCustomizeCommonIcon(holder, obj);
        handleCustomizeStyle1(holder, obj);
    }

    private void handleCustomizeItemForIconStyle2(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        handleCustomizeCommonIcon(holder, obj);
        handleCustomizeStyle2(holder, obj);
    }

    private void handleCustomizeItemForIconStyle3(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        handleCustomizeCommonIcon(holder, obj);
        handleCustomizeStyle3(holder, obj);
    }

    private void handleCustomizeItemForIconStyle4(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        handleCustomizeCommonIcon(holder, obj);
        handleCustomizeStyle4(holder, obj);
    }

    /**
     * No-icon variants bind only text and never look up item_customize_icon.
     */
    private void handleCustomizeItemForNoIconStyle0(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        handleCustomizeStyle0(holder, obj);
    }

    private void handleCustomizeItemForNoIconStyle1(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        handleCustomizeStyle1(holder, obj);
    }

    private void handleCustomizeItemForNoIconStyle2(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        handleCustomizeStyle2(holder, obj);
    }

    private void handleCustomizeItemForNoIconStyle3(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        handleCustomizeStyle3(holder, obj);
    }

    private void handleCustomizeItemForNoIconStyle4(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        handleCustomizeStyle4(holder, obj);
    }

    @Override
    protected int getItemMultiViewType(int position) {
        return style_type;
    }

    /**
     * Applies colors and sizes by position: entry i styles views[i], and only the first min(list
     * size, view count) views are touched. For example, with three views and colors [c0, c1], key1
     * gets c0, key2 gets c1 and key3 keeps its current color, while five colors would use only the
     * first three. Nothing is applied unless both lists are non-null, and an empty list skips only
     * its own part.
     */
    private void setColorAndSize(TextView... views){
        if(fontColors == null || fontSizes == null){
            return;
        }
        if(fontColors.size() != 0){
            int viewsize = views.length;
            int colorsize = fontColors.size()>viewsize ? viewsize : fontColors.size();
            for(int i = 0; i < colorsize; i++){
                // A string that Color.parseColor does not accept throws IllegalArgumentException
                // during binding.
                views[i].setTextColor(Color.parseColor(fontColors.get(i)));
            }
        }
        if(fontSizes.size() != 0){
            int viewsize = views.length;
            int colorsize = fontSizes.size()>viewsize ? viewsize : fontSizes.size();
            for(int i = 0; i < colorsize; i++){
                // A size that is not numeric throws NumberFormatException here.
                views[i].setTextSize(Float.parseFloat(fontSizes.get(i)));
            }
        }
    }

    /**
     * Callback for row taps, given the tapped row view and the position it was bound at.
     */
    public interface OnItemClickListener{
        void onItemClick(View view , int Postion);
    }

    @Override
    public void onClick(View v) {
        if(itemClickListener != null){
            // The tag is the boxed Integer set in bindView, and the cast unboxes it.
            itemClickListener.onItemClick(v, (int)v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * Loads the row icon from the headicon value. When a local icon record with that id exists,
     * its stored path is shown through the HEADIMG scheme; otherwise the image is requested from
     * the file-service endpoint by id. An empty id clears the drawable so that a reused row does
     * not keep the previous row's icon.
     */
    private void handleCustomizeCommonIcon(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        RoundedImageView valueIcon = (RoundedImageView) holder.getView(R.id.item_customize_icon);
        String iconId = obj.getValue().get("headicon");
        if(!TextUtils.isEmpty(iconId)){
            if(EntityIconDALEx.get().isExist(iconId)){
                EntityIconDALEx entityIconDALEx = (EntityIconDALEx) EntityIconDALEx.get().findById(iconId);
                QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(entityIconDALEx.getIconpath()), valueIcon);
            }else{
                String imageurl = "http://crm.example:701/api/fileservice/read?fileid="+iconId;
                QuaroraImageLoader.getInstance().displayImage(imageurl, valueIcon);
            }
        }else{
            valueIcon.setImageDrawable(null);
        }
    }

    /**
     * Each style fills key1 through keyN, where N runs from one (style 0) to five (style 4).
     * Missing or empty values become empty text so reused rows are cleared, and the layout must
     * hold every view id read here.
     */
    private void handleCustomizeStyle0(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        TextView key1View = (TextView) holder.getView(R.id.item_customize_key1);
        String key1 = obj.getValue().get("key1");
        key1View.setText(TextUtils.isEmpty(key1) ? "" : key1);
        setColorAndSize(key1View);
    }

    private void handleCustomizeStyle1(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        TextView key1View = (TextView) holder.getView(R.id.item_customize_key1);
        TextView key2View = (TextView) holder.getView(R.id.item_customize_key2);
        String key1 = obj.getValue().get("key1");
        String key2 = obj.getValue().get("key2");
        key1View.setText(TextUtils.isEmpty(key1) ? "" : key1);
        key2View.setText(TextUtils.isEmpty(key2) ? "" : key2);
        setColorAndSize(key1View, key2View);
    }

    private void handleCustomizeStyle2(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        TextView key1View = (TextView) holder.getView(R.id.item_customize_key1);
        TextView key2View = (TextView) holder.getView(R.id.item_customize_key2);
        TextView key3View = (TextView) holder.getView(R.id.item_customize_key3);
        String key1 = obj.getValue().get("key1");
        String key2 = obj.getValue().get("key2");
        String key3 = obj.getValue().get("key3");
        key1View.setText(TextUtils.isEmpty(key1) ? "" : key1);
        key2View.setText(TextUtils.isEmpty(key2) ? "" : key2);
        key3View.setText(TextUtils.isEmpty(key3) ? "" : key3);
        setColorAndSize(key1View, key2View, key3View);
    }

    private void handleCustomizeStyle3(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        TextView key1View = (TextView) holder.getView(R.id.item_customize_key1);
        TextView key2View = (TextView) holder.getView(R.id.item_customize_key2);
        TextView key3View = (TextView) holder.getView(R.id.item_customize_key3);
        TextView key4View = (TextView) holder.getView(R.id.item_customize_key4);
        String key1 = obj.getValue().get("key1");
        String key2 = obj.getValue().get("key2");
        String key3 = obj.getValue().get("key3");
        String key4 = obj.getValue().get("key4");
        key1View.setText(TextUtils.isEmpty(key1) ? "" : key1);
        key2View.setText(TextUtils.isEmpty(key2) ? "" : key2);
        key3View.setText(TextUtils.isEmpty(key3) ? "" : key3);
        key4View.setText(TextUtils.isEmpty(key4) ? "" : key4);
        setColorAndSize(key1View, key2View, key3View, key4View);
    }

    private void handleCustomizeStyle4(BaseRecyclerViewHolder holder, CustomizeListItem obj){
        TextView key1View = (TextView) holder.getView(R.id.item_customize_key1);
        TextView key2View = (TextView) holder.getView(R.id.item_customize_key2);
        TextView key3View = (TextView) holder.getView(R.id.item_customize_key3);
        TextView key4View = (TextView) holder.getView(R.id.item_customize_key4);
        TextView key5View = (TextView) holder.getView(R.id.item_customize_key5);
        String key1 = obj.getValue().get("key1");
        String key2 = obj.getValue().get("key2");
        String key3 = obj.getValue().get("key3");
        String key4 = obj.getValue().get("key4");
        String key5 = obj.getValue().get("key5");
        key1View.setText(TextUtils.isEmpty(key1) ? "" : key1);
        key2View.setText(TextUtils.isEmpty(key2) ? "" : key2);
        key3View.setText(TextUtils.isEmpty(key3) ? "" : key3);
        key4View.setText(TextUtils.isEmpty(key4) ? "" : key4);
        key5View.setText(TextUtils.isEmpty(key5) ? "" : key5);
        setColorAndSize(key1View, key2View, key3View, key4View, key5View);
    }
}
