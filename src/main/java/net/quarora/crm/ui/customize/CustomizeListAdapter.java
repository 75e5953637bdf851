/*
 * Fills the rows of a customizable record list in a RecyclerView: each row shows one to five text
 * fields and, in the icon styles, a head image. The constructor registers ten row layouts keyed by
 * style number. getItemMultiViewType returns the one current style for every position, so all rows
 * share the layout chosen by setCurrentStyle, together with per-field colors and sizes. bindView
 * dispatches on the holder's type to a fill helper and attaches click handlers. A click looks up
 * the entity and opens the detail screen its factories name.
 */
package net.quarora.crm.ui.customize;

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
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.factory.QuaroraIndexPageActivityFactory;
import net.quarora.crm.ui.factory.QuaroraViewPageActivityFactory;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;

/**
 * Items come from the base adapter's list, and each item's getValue map supplies "headicon" and
 * "key1" to "key5".
 */
public class CustomizeListAdapter extends BaseRecyclerViewMultiTypeAdapter<CustomizeListItem> {

    /**
     * Entity that every row belongs to. It is read when a row is clicked, so the entity record is
     * queried fresh on each click.
     */
    private String entityId;
    /**
     * Starts at icon style 0, so rows bound before setCurrentStyle use the icon-plus-one-field
     * layout.
     */
    private int style_type = EntityListConfigDALEx.Icon_Type_Style0;
    /**
     * Color strings applied to a row's text fields by position. While this list is null, neither
     * colors nor sizes are applied.
     */
    private List<String> fontColors;
    private List<String> fontSizes;

    public CustomizeListAdapter(Context ctx, String entityId, List<CustomizeListItem> itemsList) {
        super(ctx, itemsList);
        this.entityId = entityId;
        // Each style number maps to one layout, and the same number is the view type bindView
        // switches on, so both lists must stay in step.
        addItemType(EntityListConfigDALEx.Icon_Type_Style0, R.layout.item_customize_icon_style0);
        addItemType(EntityListConfigDALEx.Icon_Type_Style1, R.layout.item_customize_icon_style1);
        addItemType(EntityListConfigDALEx.Icon_Type_Style2, R.layout.item_customize_icon_style2);
        addItemType(EntityListConfigDALEx.Icon_Type_Style3, R.layout.item_customize_icon_style3);
        addItemType(EntityListConfigDALEx.Icon_Type_Style4, R.layout.item_customize_icon_style4);

        // The literal 200 keys the no-icon style 0 layout and must match case 200 in bindView; the
        // other no-icon styles use named constants.
        addItemType(200, R.layout.item_customize_noicon_style0);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style1, R.layout.item_customize_noicon_style1);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style2, R.layout.item_customize_noicon_style2);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style3, R.layout.item_customize_noicon_style3);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style4, R.layout.item_customize_noicon_style4);
    }

    @Override
    protected int getItemMultiViewType(int pos) {
        // The position is ignored: every row gets the current style, whatever item it holds.
        return style_type;
    }

    /**
     * Stores the style and the styling lists without rebinding anything, so rows already shown
     * keep their old layout and colors until they are bound again.
     */
    public void setCurrentStyle(int styleType, List<String> colors, List<String> sizes) {
        style_type = styleType;
        this.fontColors = colors;
        this.fontSizes = sizes;
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final CustomizeListItem item, int position) {
        // Switching on the holder's type rather than on style_type fills each holder with the
        // helper that matches the layout it was inflated with. Unknown types fall back to the
        // one-field no-icon fill.
        switch (holder.getItemViewType()) {
            case EntityListConfigDALEx.Icon_Type_Style0:
                handleCustomizeItemForIconStyle0(holder, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style1:
                handleCustomizeItemForIconStyle1(holder, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style2:
                handleCustomizeItemForIconStyle2(holder, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style3:
                handleCustomizeItemForIconStyle3(holder, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style4:
                handleCustomizeItemForIconStyle4(holder, item);
                break;
            case 200:
                handleCustomizeItemForNoIconStyle0(holder, item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style1:
                handleCustomizeItemForNoIconStyle1(holder, item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style2:
                handleCustomizeItemForNoIconStyle2(holder, item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style3:
                handleCustomizeItemForNoIconStyle3(holder, item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style4:
                handleCustomizeItemForNoIconStyle4(holder, item);
                break;
            default:
                handleCustomizeItemForNoIconStyle0(holder, item);
                break;
        }
        // A new listener is set on every bind so that it captures this row's item, replacing the
        // one left from the holder's previous item.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EntityDALEx entity = EntityDALEx.get().queryEntityById(entityId);
                // Simple and Dymanic model types open a record through the view-page factory; any
                // other model type goes through the index-page factory.
                if(entity.getModeltype() == EntityDALEx.ModelType_Simple || entity.getModeltype() == EntityDALEx.ModelType_Dymanic){

                    Class aClass = QuaroraViewPageActivityFactory.getActivityClass(entityId);
                    // If no activity is registered for the entity, the click does nothing.
                    if(aClass == null) return;

                    String className = aClass.getCanonicalName();
                    // Only CustomizeInfoActivity is started on this path, and any other class from
                    // the factory is ignored. Its title is the common_detailtitle format filled
                    // with the entity name.
                    if(CustomizeInfoActivity.class.getCanonicalName().equals(className)){
                        CustomizeInfoActivity.startCustomizeInfoActivity(mContext, item.getItemId(), entityId, String.format(mContext.getString(R.string.common_detailtitle), entity.getEntityname()), entityId, true, true);
                    }

                }else{
                    Class aClass =QuaroraIndexPageActivityFactory.getActivityClass(entityId);
                    if(aClass == null) return;
                    String className = aClass.getCanonicalName();
                    // Both targets receive the entity id, the row's item id and the entity name. A
                    // class that matches neither leaves the click without effect.
                    if(CustomizeDynamicActivity.class.getCanonicalName().equals(className)){//显示动态页面
                        CustomizeDynamicActivity.startCustomizeDynamicActivity(mContext,entity.getEntityid(),item.getItemId(),entity.getEntityname());
                    }else  if(CustBaseDetailDynamicActivity.class.getCanonicalName().equals(className)){//显示动态页面
                        CustBaseDetailDynamicActivity.startCustBaseDetailDynamicActivity(mContext,entity.getEntityid(),item.getItemId(),entity.getEntityname());
                    }
                }
            }
        });

        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The listener field belongs to the base adapter and may be unset.
                if (onItemLongClickLitener != null) {
                    onItemLongClickLitener.onItemLongClick(view, item);
                }
                // Returning true consumes the long press even when no listener is set, so the
                // ordinary click handler does not also fire.
                return true;
            }
        });
    }

    /**
     * Icon styles load the head image first and then fill the same text fields as the matching
     * no-icon style, so their layouts must also contain item_customize_icon.
     */
    private void handleCustomizeItemForIconStyle0(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        handleCustomizeCommonIcon(holder, item);
        handleCustomizeStyle0(holder, item);
    }

    private void handleCustomizeItemForIconStyle1(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        handleCustomizeCommonIcon(holder, item);
        handleCustomizeStyle1(holder, item);
    }

    private void handleCustomizeItemForIconStyle2(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        handleCustomizeCommonIcon(holder, item);
        handleCustomizeStyle2(holder, item);
    }

    private void handleCustomizeItemForIconStyle3(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        handleCustomizeCommonIcon(holder, item);
        handleCustomizeStyle3(holder, item);
    }

    private void handleCustomizeItemForIconStyle4(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        handleCustomizeCommonIcon(holder, item);
        handleCustomizeStyle4(holder, item);
    }

    private void handleCustomizeItemForNoIconStyle0(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        handleCustomizeStyle0(holder, item);
    }

    private void handleCustomizeItemForNoIconStyle1(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        handleCustomizeStyle1(holder, item);
    }

    private void handleCustomizeItemForNoIconStyle2(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        handleCustomizeStyle2(holder, item);
    }

    private void handleCustomizeItemForNoIconStyle3(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        handleCustomizeStyle3(holder, item);
    }

    private void handleCustomizeItemForNoIconStyle4(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        handleCustomizeStyle4(holder, item);
    }

    /**
     * Styles the views by position: entry i goes to textViews[i], and only the smaller of the list
     * size and the view count is touched. With 3 colors and 5 views, views 0 to 2 are recolored
     * and views 3 and 4 keep their layout color. With 6 colors and 2 views, only the first two
     * entries are used. Color and size counts are limited separately.
     */
    private void setColorAndSize(TextView... textViews){
        // A null color list returns before sizes are applied, even if sizes were given.
        if(fontColors == null) return;
        if(fontColors.size() !=0 ){
            int count = textViews.length;
            if(fontColors.size() <= textViews.length){
                count = fontColors.size();
            }
            for(int i = 0;i < count;i ++){
                // Each entry must be a string Color.parseColor accepts, such as "#FF0000", or
                // parsing throws.
                textViews[i].setTextColor(Color.parseColor(fontColors.get(i)));
            }
        }
        if(fontSizes.size() != 0){
            int count = textViews.length;
            if(fontSizes.size() <= textViews.length){
                count = fontSizes.size();
            }
            for(int j=0; j<count; j++){
                // Each size is parsed as a float and passed to setTextSize(float), which reads it
                // in scaled pixels, so "14" gives 14sp.
                textViews[j].setTextSize(Float.parseFloat(fontSizes.get(j)));
            }
        }


    }

    /**
     * Chooses the image source in three steps. An empty headicon id shows the default contact
     * image. An id found in the local icon table shows that icon's stored path under the
     * head-image scheme. Any other id is requested from the remote file service.
     */
    private void handleCustomizeCommonIcon(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        RoundedImageView redView = (RoundedImageView) holder.getView(R.id.item_customize_icon);
        String icon = item.getValue().get("headicon");
        if (TextUtils.isEmpty(icon)) {
            QuaroraImageLoader.getInstance().displayImage(R.drawable.img_contact_default, redView);
        } else {
            if (EntityIconDALEx.get().isExist(icon)) {
                EntityIconDALEx iconDALEx = (EntityIconDALEx) EntityIconDALEx.get().findById(icon);
                QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(iconDALEx.getIconpath()), redView);
            } else {
                // Icons that are not in the local table are fetched by their id alone, so the same
                // id always maps to the same remote file.
                QuaroraImageLoader.getInstance().displayImage("http://fileserver.example:701/api/fileservice/read?filetype=1&fileid=" + icon, redView);
            }
        }
    }

    /**
     * Style 0 shows only key1. A missing or empty value becomes "" so that a recycled row never
     * keeps text from a previous item.
     */
    private void handleCustomizeStyle0(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        TextView key1 = (TextView) holder.getView(R.id.item_customize_key1);

        String value1 = item.getValue().get("key1");
        key1.setText(TextUtils.isEmpty(value1) ? "" : value1);
        setColorAndSize(key1);
    }

    /**
     * Style 1 fills key1 and key2. Styles 2 to 4 each add one field, up to key5, and a style's
     * layout must contain every id read here.
     */
    private void handleCustomizeStyle1(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        TextView key1 = (TextView) holder.getView(R.id.item_customize_key1);
        TextView key2 = (TextView) holder.getView(R.id.item_customize_key2);

        String value1 = item.getValue().get("key1");
        String value2 = item.getValue().get("key2");

        key1.setText(TextUtils.isEmpty(value1) ? "" : value1);
        key2.setText(TextUtils.isEmpty(value2) ? "" : value2);
        // The argument order decides which entries each view gets: key1 takes color and size entry
        // 0, key2 takes entry 1.
        setColorAndSize(key1, key2);
    }

    private void handleCustomizeStyle2(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        TextView key1 = (TextView) holder.getView(R.id.item_customize_key1);
        TextView key2 = (TextView) holder.getView(R.id.item_customize_key2);
        TextView key3 = (TextView) holder.getView(R.id.item_customize_key3);

        String value1 = item.getValue().get("key1");
        String value2 = item.getValue().get("key2");
        String value3 = item.getValue().get("key3");

        key1.setText(TextUtils.isEmpty(value1) ? "" : value1);
        key2.setText(TextUtils.isEmpty(value2) ? "" : value2);
        key3.setText(TextUtils.isEmpty(value3) ? "" : value3);
        // Three fields here, so a fourth color or size entry is ignored for this style.
        setColorAndSize(key1,key2,key3);
    }

    private void handleCustomizeStyle3(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        TextView key1 = (TextView) holder.getView(R.id.item_customize_key1);
        TextView key2 = (TextView) holder.getView(R.id.item_customize_key2);
        TextView key3 = (TextView) holder.getView(R.id.item_customize_key3);
        TextView key4 = (TextView) holder.getView(R.id.item_customize_key4);


        String value1 = item.getValue().get("key1");
        String value2 = item.getValue().get("key2");
        String value3 = item.getValue().get("key3");
        String value4 = item.getValue().get("key4");


        key1.setText(TextUtils.isEmpty(value1) ? "" : value1);
        key2.setText(TextUtils.isEmpty(value2) ? "" : value2);
        key3.setText(TextUtils.isEmpty(value3) ? "" : value3);
        key4.setText(TextUtils.isEmpty(value4) ? "" : value4);
        // Four fields here, so a fifth color or size entry is ignored for this style.
        setColorAndSize(key1,key2,key3,key4);
    }

    /**
     * The widest style, with five fields, so color or size entries beyond the fifth are never
     * applied in any style.
     */
    private void handleCustomizeStyle4(BaseRecyclerViewHolder holder, CustomizeListItem item) {
        TextView key1 = (TextView) holder.getView(R.id.item_customize_key1);
        TextView key2 = (TextView) holder.getView(R.id.item_customize_key2);
        TextView key3 = (TextView) holder.getView(R.id.item_customize_key3);
        TextView key4 = (TextView) holder.getView(R.id.item_customize_key4);
        TextView key5 = (TextView) holder.getView(R.id.item_customize_key5);

        String value1 = item.getValue().get("key1");
        String value2 = item.getValue().get("key2");
        String value3 = item.getValue().get("key3");
        String value4 = item.getValue().get("key4");
        String value5 = item.getValue().get("key5");

        key1.setText(TextUtils.isEmpty(value1) ? "" : value1);
        key2.setText(TextUtils.isEmpty(value2) ? "" : value2);
        key3.setText(TextUtils.isEmpty(value3) ? "" : value3);
        key4.setText(TextUtils.isEmpty(value4) ? "" : value4);
        key5.setText(TextUtils.isEmpty(value5) ? "" : value5);
        setColorAndSize(key1,key2,key3,key4,key5);
    }
}
