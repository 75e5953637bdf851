/*
 * Shows CustomizeListItem rows with checkboxes in a recycler list and keeps the set of picked
 * items. Every row uses the one layout chosen by style_type, which setCurrentStyle sets along with
 * optional per-field colors and sizes. bindView restores the checkbox from the selection, fills
 * one to five key fields (plus an icon for icon styles) and applies those colors and sizes.
 * Tapping a row toggles the item through checkSelect, flips the checkbox and forwards the tap to
 * the click listener if one is set. The selection map, keyed by item id, is read and changed from
 * outside through getSelected, setSelected and the clear methods.
 */
package net.quarora.crm.ui.expandfield;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;

public class EntityMultiSelectAdapter extends BaseRecyclerViewMultiTypeAdapter<CustomizeListItem> {

    //默认样式
    private int style_type = EntityListConfigDALEx.Icon_Type_Style1;
    /**
     * Entry i styles the i-th text field of a row (key1 for index 0); null or empty leaves the
     * layout's own colors.
     */
    private List<String> fontColors;
    /**
     * Each entry is parsed with Float.parseFloat and passed to TextView.setTextSize, which reads
     * the number in sp.
     */
    private List<String> fontSizes;
    /**
     * Keyed by getItemId(); the LinkedHashMap keeps items in the order they were picked, so
     * readers of getSelected see that order.
     */
    private Map<String, CustomizeListItem> selecteds = new LinkedHashMap<>();

    /**
     * Registers one layout per view type; type 200 maps to the single-field no-icon layout, the
     * same rendering bindView falls back to for unknown types.
     */
    public EntityMultiSelectAdapter(Context context, List<CustomizeListItem> mCollectionsIn) {
        super(context, mCollectionsIn);

        addItemType(EntityListConfigDALEx.Icon_Type_Style0, R.layout.item_multiselect_list_icon_style0);
        addItemType(EntityListConfigDALEx.Icon_Type_Style1, R.layout.item_multiselect_list_icon_style1);
        addItemType(EntityListConfigDALEx.Icon_Type_Style2, R.layout.item_multiselect_list_icon_style2);
        addItemType(EntityListConfigDALEx.Icon_Type_Style3, R.layout.item_multiselect_list_icon_style3);
        addItemType(EntityListConfigDALEx.Icon_Type_Style4, R.layout.item_multiselect_list_icon_style4);
        addItemType(200, R.layout.item_multiselect_list_noicon_style0);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style1, R.layout.item_multiselect_list_noicon_style1);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style2, R.layout.item_multiselect_list_noicon_style2);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style3, R.layout.item_multiselect_list_noicon_style3);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style4, R.layout.item_multiselect_list_noicon_style4);
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final CustomizeListItem item, final int position) {

        final CheckBox checkBox = holder.getView(R.id.item_multichoice_cb);
        // The box only displays state: it does not take clicks itself, and it is reset because a
        // recycled holder still shows the previous row's check.
        checkBox.setClickable(false);
        checkBox.setChecked(false);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before checkSelect changes the map, so the box flips to the opposite of
                // what it showed: item in map and box checked, checkSelect removes it, box becomes
                // unchecked.
                boolean bChecked = !checkBox.isChecked();
                if (onClickListener != null) {
                    if (checkSelect(item)) {
                        // The listener runs after checkSelect, so it already sees the updated
                        // selection.
                        onClickListener.OnItemClick(mData.get(position), position);
                        checkBox.setChecked(bChecked);
                    }

                } else {
                    if (checkSelect(item))
                        checkBox.setChecked(bChecked);
                }
            }
        });
        // Re-checks the box when this item's id is a key in the selection, scanning every selected
        // entry on each bind.
        for (Map.Entry<String, CustomizeListItem> vo : getSelected().entrySet()) {

            if (vo.getKey().equals(item.getItemId())) {
                checkBox.setChecked(true);
            }
        }

        // The holder's view type is the style_type returned by getItemMultiViewType; any value not
        // listed renders as the single-field no-icon style.
        int viewType = holder.getItemViewType();
        switch (viewType) {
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
    }

    /**
     * Does not refresh the list: only rows bound afterwards use the new layout and text styles, so
     * set this before data is shown or notify the adapter after.
     */
    public void setCurrentStyle(int style_index, List<String> fontColors, List<String> fontSizes) {
        this.style_type = style_index;
        this.fontColors = fontColors;
        this.fontSizes = fontSizes;
    }

    /**
     * The icon id comes from the item's headicon value. If the local EntityIconDALEx store holds
     * it, the stored path is loaded through the HEADIMG image scheme; otherwise the id is appended
     * to a fixed file-service read address and fetched from the network.
     */
    private void handleCustomizeCommonIcon(BaseRecyclerViewHolder viewHolder, CustomizeListItem item) {
        RoundedImageView iconview = viewHolder.getView(R.id.item_customize_icon);
        String iconid = item.getValue().get("headicon");
        if (EntityIconDALEx.get().isExist(iconid)) {
            EntityIconDALEx entity = (EntityIconDALEx) EntityIconDALEx.get().findById(iconid);
            QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(entity.getIconpath()), iconview);
        } else {
            String _url = "http://crm.example:701/api/fileservice/read?fileid=";
            QuaroraImageLoader.getInstance().displayImage(_url + iconid, iconview);
        }
    }

    /**
     * Each icon style loads the icon and then reuses the no-icon style of the same number for the
     * text fields.
     */
    private void handleCustomizeItemForIconStyle0(BaseRecyclerViewHolder viewHolder, CustomizeListItem item) {
        handleCustomizeCommonIcon(viewHolder, item);
        handleCustomizeItemForNoIconStyle0(viewHolder, item);
    }

    private void handleCustomizeItemForIconStyle1(BaseRecyclerViewHolder viewHolder, CustomizeListItem item) {
        handleCustomizeCommonIcon(viewHolder, item);
        handleCustomizeItemForNoIconStyle1(viewHolder, item);
    }

    private void handleCustomizeItemForIconStyle2(BaseRecyclerViewHolder viewHolder, CustomizeListItem item) {
        handleCustomizeCommonIcon(viewHolder, item);
        handleCustomizeItemForNoIconStyle2(viewHolder, item);
    }

    private void handleCustomizeItemForIconStyle3(BaseRecyclerViewHolder viewHolder, CustomizeListItem item) {
        handleCustomizeCommonIcon(viewHolder, item);
        handleCustomizeItemForNoIconStyle3(viewHolder, item);
    }

    private void handleCustomizeItemForIconStyle4(BaseRecyclerViewHolder viewHolder, CustomizeListItem item) {
        handleCustomizeCommonIcon(viewHolder, item);
        handleCustomizeItemForNoIconStyle4(viewHolder, item);
    }


    /**
     * Missing or empty values are set as empty text so a recycled row never keeps the previous
     * item's value.
     */
    private void handleCustomizeItemForNoIconStyle0(BaseRecyclerViewHolder viewHolder, CustomizeListItem item) {
        TextView key1 = viewHolder.getView(R.id.item_customize_key1);

        String key1value = item.getValue().get("key1");
        key1.setText(TextUtils.isEmpty(key1value) ? "" : key1value);

        setColorAndSize(key1);
    }

    /**
     * The no-icon styles grow by one field each: style 0 fills key1, style 1 key1 and key2, up to
     * style 4 with key1 through key5.
     */
    private void handleCustomizeItemForNoIconStyle1(BaseRecyclerViewHolder viewHolder, CustomizeListItem item) {
        TextView key1 = viewHolder.getView(R.id.item_customize_key1);
        TextView key2 = viewHolder.getView(R.id.item_customize_key2);

        String key1value = item.getValue().get("key1");
        String key2value = item.getValue().get("key2");
        key1.setText(TextUtils.isEmpty(key1value) ? "" : key1value);
        key2.setText(TextUtils.isEmpty(key2value) ? "" : key2value);

        setColorAndSize(key1, key2);
    }

    private void handleCustomizeItemForNoIconStyle2(BaseRecyclerViewHolder viewHolder, CustomizeListItem item) {
        TextView key1 = viewHolder.getView(R.id.item_customize_key1);
        TextView key2 = viewHolder.getView(R.id.item_customize_key2);
        TextView key3 = viewHolder.getView(R.id.item_customize_key3);

        String key1value = item.getValue().get("key1");
        String key2value = item.getValue().get("key2");
        String key3value = item.getValue().get("key3");
        key1.setText(TextUtils.isEmpty(key1value) ? "" : key1value);
        key2.setText(TextUtils.isEmpty(key2value) ? "" : key2value);
        key3.setText(TextUtils.isEmpty(key3value) ? "" : key3value);

        setColorAndSize(key1, key2, key3);
    }

    private void handleCustomizeItemForNoIconStyle3(BaseRecyclerViewHolder viewHolder, CustomizeListItem item) {
        TextView key1 = viewHolder.getView(R.id.item_customize_key1);
        TextView key2 = viewHolder.getView(R.id.item_customize_key2);
        TextView key3 = viewHolder.getView(R.id.item_customize_key3);
        TextView key4 = viewHolder.getView(R.id.item_customize_key4);

        String key1value = item.getValue().get("key1");
        String key2value = item.getValue().get("key2");
        String key3value = item.getValue().get("key3");
        String key4value = item.getValue().get("key4");
        key1.setText(TextUtils.isEmpty(key1value) ? "" : key1value);
        key2.setText(TextUtils.isEmpty(key2value) ? "" : key2value);
        key3.setText(TextUtils.isEmpty(key3value) ? "" : key3value);
        key4.setText(TextUtils.isEmpty(key4value) ? "" : key4value);

        setColorAndSize(key1, key2, key3, key4);

    }

    private void handleCustomizeItemForNoIconStyle4(BaseRecyclerViewHolder viewHolder, CustomizeListItem item) {
        TextView key1 = viewHolder.getView(R.id.item_customize_key1);
        TextView key2 = viewHolder.getView(R.id.item_customize_key2);
        TextView key3 = viewHolder.getView(R.id.item_customize_key3);
        TextView key4 = viewHolder.getView(R.id.item_customize_key4);
        TextView key5 = viewHolder.getView(R.id.item_customize_key5);

        String key1value = item.getValue().get("key1");
        String key2value = item.getValue().get("key2");
        String key3value = item.getValue().get("key3");
        String key4value = item.getValue().get("key4");
        String key5value = item.getValue().get("key5");
        key1.setText(TextUtils.isEmpty(key1value) ? "" : key1value);
        key2.setText(TextUtils.isEmpty(key2value) ? "" : key2value);
        key3.setText(TextUtils.isEmpty(key3value) ? "" : key3value);
        key4.setText(TextUtils.isEmpty(key4value) ? "" : key4value);
        key5.setText(TextUtils.isEmpty(key5value) ? "" : key5value);

        setColorAndSize(key1, key2, key3, key4, key5);
    }

    /**
     * Returns the live map, not a copy; callers that change it alter what bindView checks, but
     * nothing is redrawn until the adapter is notified.
     */
    public Map<String, CustomizeListItem> getSelected() {
        return selecteds;
    }

    /**
     * Copies entries into the existing map so a reference obtained from getSelected stays valid;
     * null just empties it. The list is not notified.
     */
    public void setSelected(Map<String, CustomizeListItem> selecteds) {
        this.selecteds.clear();
        if (selecteds != null)
            this.selecteds.putAll(selecteds);
    }

    /**
     * Notifies so visible rows are rebound and their checkboxes re-read from the changed map.
     */
    public void clearOneSelected(String id) {
        selecteds.remove(id);
        notifyDataSetChanged();
    }

    public void cleanAllSelected() {
        selecteds.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles membership by item id: a present id is removed, an absent one is added. Returns
     * false only for a null item, and then the caller leaves the checkbox and listener alone.
     */
    private boolean checkSelect(CustomizeListItem itemvo) {
        if (itemvo != null) {
            if (selecteds.get(itemvo.getItemId()) != null) {
                selecteds.remove(itemvo.getItemId());
            } else {
                selecteds.put(itemvo.getItemId(), itemvo);
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getItemMultiViewType(int position) {
        // Same type for every position, so all rows share one layout.
        return style_type;
    }

    /**
     * Styles only as many fields as each list covers: with three fields and five colors len
     * becomes 3; with two sizes only key1 and key2 get a size and key3 keeps its layout size.
     * Color.parseColor accepts forms such as #RRGGBB and throws on strings it cannot read.
     */
    private void setColorAndSize(TextView... textview) {
        //颜色类型
        if (fontColors != null && fontColors.size() != 0) {
            int len = textview.length;
            len = fontColors.size() > len ? len : fontColors.size();
            for (int i = 0; i < len; i++) {
                textview[i].setTextColor(Color.parseColor(fontColors.get(i)));
            }
        }
        //字体大小
        if (fontSizes != null && fontSizes.size() != 0) {
            int len = textview.length;
            len = fontSizes.size() > len ? len : fontSizes.size();
            for (int i = 0; i < len; i++) {
                textview[i].setTextSize(Float.parseFloat(fontSizes.get(i)));
            }
        }
    }
}
