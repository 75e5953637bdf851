/*
 * Binds CustomizeListItem rows into a RecyclerView using one of ten layouts: five with an icon and
 * five without, showing one to five text fields read from the item's "key1" to "key5" values. One
 * style, set through setCurrentStyle, applies to every row. bindView dispatches on that style, and
 * icon styles load the head icon before the text is filled. The shared text binder then applies
 * the configured colors and sizes by position, and lastly recolors the audit-status field. Tapping
 * a row opens the workflow detail screen for that item.
 */
package net.quarora.crm.ui.workflow;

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

public class EntityWorkflowListAdapter extends BaseRecyclerViewMultiTypeAdapter<CustomizeListItem> {

    public EntityWorkflowListAdapter(Context context, List<CustomizeListItem> itemList) {
        super(context, itemList);

        // Each view type is paired with its layout here, and bindView's switch must use the same
        // keys. Otherwise a row gets a layout whose view ids its binder does not expect.
        addItemType(EntityListConfigDALEx.Icon_Type_Style0, R.layout.item_customize_icon_style0);
        addItemType(EntityListConfigDALEx.Icon_Type_Style1, R.layout.item_customize_icon_style1);
        addItemType(EntityListConfigDALEx.Icon_Type_Style2, R.layout.item_customize_icon_style2);
        addItemType(EntityListConfigDALEx.Icon_Type_Style3, R.layout.item_customize_icon_style3);
        addItemType(EntityListConfigDALEx.Icon_Type_Style4, R.layout.item_customize_icon_style4);

        // The literal 200 keys the no-icon style 0 layout and is matched again by the case 200 in
        // bindView, so both places must change together.
        addItemType(200, R.layout.item_customize_noicon_style0);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style1, R.layout.item_customize_noicon_style1);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style2, R.layout.item_customize_noicon_style2);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style3, R.layout.item_customize_noicon_style3);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style4, R.layout.item_customize_noicon_style4);
    }

    /**
     * Defaults to icon style 0, so every row uses that layout until setCurrentStyle is called.
     */
    private int style_type = EntityListConfigDALEx.Icon_Type_Style0;
    /**
     * The three lists are positional: entry i of each describes the i-th text field of a row. They
     * are kept by reference from setCurrentStyle.
     */
    private List<String> fontColors;
    private List<String> fontSizes;
    private List<String> keylist;

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final CustomizeListItem item, int position) {
        // The type comes from getItemMultiViewType and is the same for every row. Any unregistered
        // type falls to the no-icon style 0 binder in the default branch.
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

        // The listener is replaced on every bind, so a recycled view always opens the item it
        // currently shows rather than the one it showed before.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail title is the common_detailtitle format string filled with the item's
                // "key1" value, the same text shown in the first field.
                EntityWorkflowInfoActivityNew.startActivity(mContext, item.getItemId(),
                        String.format(mContext.getString(R.string.common_detailtitle), item.getValue().get("key1")));
            }
        });
    }

    @Override
    protected int getItemMultiViewType(int position) {
        // The position is ignored, so one style governs the whole list and mixed layouts never
        // occur.
        return style_type;
    }

    /**
     * Only stores the style and configuration and does not refresh the list. Rows already bound
     * keep their old layout and colors until they are bound again.
     */
    public void setCurrentStyle(int style_type, List<String> fontColors, List<String> fontSizes, List<String> keylist) {
        this.style_type = style_type;
        this.fontColors = fontColors;
        this.fontSizes = fontSizes;
        this.keylist = keylist;
    }

    private void handleCustomizeItemForIconStyle0(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        handleCustomizeCommonIcon(holder, item);
        handleCustomizeStyle0(holder, item);
    }

    private void handleCustomizeItemForIconStyle1(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        handleCustomizeCommonIcon(holder, item);
        handleCustomizeStyle1(holder, item);
    }

    private void handleCustomizeItemForIconStyle2(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        handleCustomizeCommonIcon(holder, item);
        handleCustomizeStyle2(holder, item);
    }

    private void handleCustomizeItemForIconStyle3(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        handleCustomizeCommonIcon(holder, item);
        handleCustomizeStyle3(holder, item);
    }

    private void handleCustomizeItemForIconStyle4(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        handleCustomizeCommonIcon(holder, item);
        handleCustomizeStyle4(holder, item);
    }

    private void handleCustomizeItemForNoIconStyle0(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        handleCustomizeStyle0(holder, item);
    }

    private void handleCustomizeItemForNoIconStyle1(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        handleCustomizeStyle1(holder, item);
    }

    private void handleCustomizeItemForNoIconStyle2(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        handleCustomizeStyle2(holder, item);
    }

    private void handleCustomizeItemForNoIconStyle3(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        handleCustomizeStyle3(holder, item);
    }

    private void handleCustomizeItemForNoIconStyle4(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        handleCustomizeStyle4(holder, item);
    }

    /**
     * Applies colors and sizes by index up to the shorter of the configured list and the views
     * passed in. With three colors and the two views of style 1, max is 2 and the third color is
     * unused. With one color and five views, only the first view is colored.
     */
    private void setColorAndSize(TextView... tv) {
        // With no color list, neither colors nor sizes are applied.
        if (fontColors == null) return;
        if (fontColors.size() != 0) {
            int max = tv.length;
            max = fontColors.size() > max ? max : fontColors.size();
            for (int i = 0; i < max; i++) {
                // Color.parseColor accepts forms such as "#RRGGBB" or a named color and throws
                // IllegalArgumentException for any other string.
                tv[i].setTextColor(Color.parseColor(fontColors.get(i)));
            }
        }
        if (fontSizes.size() != 0) {
            int max = tv.length;
            max = fontSizes.size() > max ? max : fontSizes.size();
            for (int i = 0; i < max; i++) {
                // setTextSize(float) interprets the value in scaled pixels, so "14" means 14sp. A
                // non-numeric entry makes Float.parseFloat throw NumberFormatException.
                tv[i].setTextSize(Float.parseFloat(fontSizes.get(i)));
            }
        }
    }

    /**
     * Used only by the icon styles, whose layouts contain item_customize_icon. It is called before
     * the text binder, but neither step depends on the other.
     */
    private void handleCustomizeCommonIcon(BaseRecyclerViewHolder holder, final CustomizeListItem item) {

        RoundedImageView itemImageView = (RoundedImageView) holder.getView(R.id.item_customize_icon);

        //取出对应headicon
        String headiconStr = item.getValue().get("headicon");

        // A head icon id that exists locally is shown from its stored icon path, wrapped in the
        // HEADIMG scheme. Any other id is fetched from the remote file service with the id
        // appended as the fileid query parameter.
        if (EntityIconDALEx.get().isExist(headiconStr)) {
            //本地存在图标
            EntityIconDALEx emptyIconDALEx = (EntityIconDALEx) EntityIconDALEx.get().findById(headiconStr);
            String file = ImageScheme.Scheme.HEADIMG.wrap(emptyIconDALEx.getIconpath());
            QuaroraImageLoader.getInstance().displayImage(file, itemImageView);
        } else {
            String url = "http://files.example:701/api/fileservice/read?fileid=" + headiconStr;
            QuaroraImageLoader.getInstance().displayImage(url, itemImageView);
        }
    }

    /**
     * Style 0 fills one field, and each higher style adds one more, up to five fields in style 4,
     * always read from "key1" onward in order.
     */
    private void handleCustomizeStyle0(BaseRecyclerViewHolder holder, final CustomizeListItem item) {

        TextView tv = (TextView) holder.getView(R.id.item_customize_key1);

        String key1 = item.getValue().get("key1");

        // A missing or empty value is written as an empty string, so a recycled row never keeps
        // the previous item's text.
        tv.setText(TextUtils.isEmpty(key1) ? "" : key1);

        // Configured colors are applied first and the status color second, so a recognised audit
        // status overrides the configured color of its field.
        setColorAndSize(tv);
        setStatusColor(tv);
    }

    private void handleCustomizeStyle1(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        TextView tv1 = (TextView) holder.getView(R.id.item_customize_key1);
        TextView tv2 = (TextView) holder.getView(R.id.item_customize_key2);

        String key1 = item.getValue().get("key1");
        String key2 = item.getValue().get("key2");

        tv1.setText(TextUtils.isEmpty(key1) ? "" : key1);
        tv2.setText(TextUtils.isEmpty(key2) ? "" : key2);

        setColorAndSize(tv1, tv2);
        setStatusColor(tv1, tv2);
    }

    private void handleCustomizeStyle2(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        TextView tv1 = (TextView) holder.getView(R.id.item_customize_key1);
        TextView tv2 = (TextView) holder.getView(R.id.item_customize_key2);
        TextView tv3 = (TextView) holder.getView(R.id.item_customize_key3);

        String key1 = item.getValue().get("key1");
        String key2 = item.getValue().get("key2");
        String key3 = item.getValue().get("key3");

        tv1.setText(TextUtils.isEmpty(key1) ? "" : key1);
        tv2.setText(TextUtils.isEmpty(key2) ? "" : key2);
        tv3.setText(TextUtils.isEmpty(key3) ? "" : key3);

        setColorAndSize(tv1, tv2, tv3);
        setStatusColor(tv1, tv2, tv3);
    }

    private void handleCustomizeStyle3(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        TextView tv1 = (TextView) holder.getView(R.id.item_customize_key1);
        TextView tv2 = (TextView) holder.getView(R.id.item_customize_key2);
        TextView tv3 = (TextView) holder.getView(R.id.item_customize_key3);
        TextView tv4 = (TextView) holder.getView(R.id.item_customize_key4);

        String key1 = item.getValue().get("key1");
        String key2 = item.getValue().get("key2");
        String key3 = item.getValue().get("key3");
        String key4 = item.getValue().get("key4");

        tv1.setText(TextUtils.isEmpty(key1) ? "" : key1);
        tv2.setText(TextUtils.isEmpty(key2) ? "" : key2);
        tv3.setText(TextUtils.isEmpty(key3) ? "" : key3);
        tv4.setText(TextUtils.isEmpty(key4) ? "" : key4);

        setColorAndSize(tv1, tv2, tv3, tv4);
        setStatusColor(tv1, tv2, tv3, tv4);
    }

    private void handleCustomizeStyle4(BaseRecyclerViewHolder holder, final CustomizeListItem item) {
        TextView tv1 = (TextView) holder.getView(R.id.item_customize_key1);
        TextView tv2 = (TextView) holder.getView(R.id.item_customize_key2);
        TextView tv3 = (TextView) holder.getView(R.id.item_customize_key3);
        TextView tv4 = (TextView) holder.getView(R.id.item_customize_key4);
        TextView tv5 = (TextView) holder.getView(R.id.item_customize_key5);

        String key1 = item.getValue().get("key1");
        String key2 = item.getValue().get("key2");
        String key3 = item.getValue().get("key3");
        String key4 = item.getValue().get("key4");
        String key5 = item.getValue().get("key5");

        tv1.setText(TextUtils.isEmpty(key1) ? "" : key1);
        tv2.setText(TextUtils.isEmpty(key2) ? "" : key2);
        tv3.setText(TextUtils.isEmpty(key3) ? "" : key3);
        tv4.setText(TextUtils.isEmpty(key4) ? "" : key4);
        tv5.setText(TextUtils.isEmpty(key5) ? "" : key5);

        setColorAndSize(tv1, tv2, tv3, tv4, tv5);
        setStatusColor(tv1, tv2, tv3, tv4, tv5);
    }

    /**
     * Looks for the first "auditstatus" entry in keylist and treats its index as the position of
     * the field that holds the status. With keylist ["name", "auditstatus"] and style 1, the
     * second view is checked.
     */
    private void setStatusColor(TextView... textViews) {
        for (int i = 0; i < keylist.size(); i++) {
            if (!"auditstatus".equals(keylist.get(i))) {
                continue;
            }
            // If the status index is beyond the views this style shows, such as index 1 in
            // one-field style 0, nothing is recolored.
            if (i < textViews.length) {
                TextView textView = textViews[i];
                String status = textView.getText().toString();
                if (!TextUtils.isEmpty(status)) {
                    // Matching is by substring on the displayed text. The in-progress marker turns
                    // the field orange, the rejection marker turns it red, and the approve string
                    // resource or the exact agree text turns it green. Any other status keeps the
                    // configured color.
                    if (status.contains("审批中")) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.orange));
                    } else if (status.contains("不通过")) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.red));
                    } else if (status.contains(mContext.getString(R.string.approval_approve)) || status.equals("同意")) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.green));
                    }
                }
            }
            // The loop stops at the first "auditstatus" entry whether or not it was in range, so
            // later duplicates are never used.
            break;
        }
    }
}
