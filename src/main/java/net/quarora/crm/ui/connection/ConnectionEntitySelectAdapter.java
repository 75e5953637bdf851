/*
 * Binds CustomizeListItem rows into a RecyclerView using one of ten layouts, five with an icon and
 * five without, each showing one to five text fields. Every row gets the same view type, the
 * adapter-wide style_type, and bindView dispatches on it to a handler. The handler may load the
 * icon, then fills the key fields from the item's value map. Optional color and size lists are
 * applied to those fields in order. Taps on any row come back to this adapter, which reads the row
 * position from the view tag and forwards it to the registered listener.
 */
package net.quarora.crm.ui.connection;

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

/**
 * One instance is the click listener for every row; while no OnItemClickListener is registered,
 * taps are ignored.
 */
public class ConnectionEntitySelectAdapter extends BaseRecyclerViewMultiTypeAdapter<CustomizeListItem> implements View.OnClickListener{

    private OnItemClickListener itemClickListener;

    /**
     * View type returned for every position; it starts at icon style 0 until setCurrentStyle
     * changes it.
     */
    private int style_type = EntityListConfigDALEx.Icon_Type_Style0;
    /**
     * Entry i styles the i-th text field of a row. Colors must be strings Color.parseColor
     * accepts, or it throws IllegalArgumentException during binding.
     */
    private List<String> fontColors;
    /**
     * Sizes must parse with Float.parseFloat, or binding throws NumberFormatException;
     * TextView.setTextSize(float) reads them as sp.
     */
    private List<String> fontSizes;

    public ConnectionEntitySelectAdapter(Context context, List<CustomizeListItem> datas) {
        super(context, datas);
        // Each style value is paired with its layout here, and the same value must also appear as
        // a case in bindView, or rows of that type fall to the default branch.
        addItemType(EntityListConfigDALEx.Icon_Type_Style0, R.layout.item_customize_icon_style0);
        addItemType(EntityListConfigDALEx.Icon_Type_Style1, R.layout.item_customize_icon_style1);
        addItemType(EntityListConfigDALEx.Icon_Type_Style2, R.layout.item_customize_icon_style2);
        addItemType(EntityListConfigDALEx.Icon_Type_Style3, R.layout.item_customize_icon_style3);
        addItemType(EntityListConfigDALEx.Icon_Type_Style4, R.layout.item_customize_icon_style4);

        // The no-icon style 0 layout is registered under the literal 200, and bindView matches the
        // same literal, so the two must change together.
        addItemType(200, R.layout.item_customize_noicon_style0);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style1, R.layout.item_customize_noicon_style1);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style2, R.layout.item_customize_noicon_style2);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style3, R.layout.item_customize_noicon_style3);
        addItemType(EntityListConfigDALEx.NoIcon_Type_Style4, R.layout.item_customize_noicon_style4);

    }

    @Override
    protected void bindView(BaseRecyclerViewHolder helper, CustomizeListItem item, int position) {
        // The tag is rewritten on every bind because a holder is reused for other positions, and
        // onClick recovers the tapped row only from it.
        helper.getConvertView().setTag(position);
        helper.getConvertView().setOnClickListener(this);
        // Icon styles load the head icon before the text; no-icon styles fill text only. Style N
        // fills N+1 key fields, e.g. style 2 fills key1 to key3. An unknown type is drawn as icon
        // style 0.
        switch (helper.getItemViewType()){
            case EntityListConfigDALEx.Icon_Type_Style0:
                handleCustomizeItemForIconStyle0(helper, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style1:
                handleCustomizeItemForIconStyle1(helper, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style2:
                handleCustomizeItemForIconStyle2(helper, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style3:
                handleCustomizeItemForIconStyle3(helper, item);
                break;
            case EntityListConfigDALEx.Icon_Type_Style4:
                handleCustomizeItemForIconStyle4(helper, item);
                break;

            case 200:
                handleCustomizeItemForNoIconStyle0(helper,item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style1:
                handleCustomizeItemForNoIconStyle1(helper,item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style2:
                handleCustomizeItemForNoIconStyle2(helper,item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style3:
                handleCustomizeItemForNoIconStyle3(helper,item);
                break;
            case EntityListConfigDALEx.NoIcon_Type_Style4:
                handleCustomizeItemForNoIconStyle4(helper,item);
                break;
            default:
                handleCustomizeItemForIconStyle0(helper, item);
                break;

        }
    }

    /**
     * Replaces the style and both lists together; a null list makes setColorAndSize do nothing.
     * Nothing here rebinds, so rows already on screen keep their look until they are bound again.
     */
    public void setCurrentStyle(int viewStyle, List<String> fontColorList, List<String> fonesizelist) {
        this.style_type = viewStyle;
        this.fontColors = fontColorList;
        this.fontSizes = fonesizelist;
    }

    /**
     * Changes only the view type; the color and size lists stay as they were.
     */
    public void setCurrentStyle(int type){
        this.style_type = type;
    }

    private void handleCustomizeItemForIconStyle0(BaseRecyclerViewHolder helper, CustomizeListItem item){
        handleCustomizeCommonIcon(helper, item);
        handleCustomizeStyle0(helper,item);
    }
    private void handleCustomizeItemForIconStyle1(BaseRecyclerViewHolder helper, CustomizeListItem item){
        handleCustomizeCommonIcon(helper, item);
        handleCustomizeStyle1(helper, item);
    }

    private void handleCustomizeItemForIconStyle2(BaseRecyclerViewHolder helper, CustomizeListItem item){
        handleCustomizeCommonIcon(helper, item);
        handleCustomizeStyle2(helper, item);
    }

    private void handleCustomizeItemForIconStyle3(BaseRecyclerViewHolder helper, CustomizeListItem item){
        handleCustomizeCommonIcon(helper, item);
        handleCustomizeStyle3(helper, item);
    }

    private void handleCustomizeItemForIconStyle4(BaseRecyclerViewHolder helper, CustomizeListItem item){
        handleCustomizeCommonIcon(helper, item);
        handleCustomizeStyle4(helper, item);
    }

    private void handleCustomizeItemForNoIconStyle0(BaseRecyclerViewHolder helper, CustomizeListItem item){
        handleCustomizeStyle0(helper,item);
    }

    private void handleCustomizeItemForNoIconStyle1(BaseRecyclerViewHolder helper, CustomizeListItem item){
        handleCustomizeStyle1(helper,item);
    }

    private void handleCustomizeItemForNoIconStyle2(BaseRecyclerViewHolder helper, CustomizeListItem item){
        handleCustomizeStyle2(helper,item);
    }

    private void handleCustomizeItemForNoIconStyle3(BaseRecyclerViewHolder helper, CustomizeListItem item){
        handleCustomizeStyle3(helper,item);
    }

    private void handleCustomizeItemForNoIconStyle4(BaseRecyclerViewHolder helper, CustomizeListItem item){
        handleCustomizeStyle4(helper,item);
    }

    /**
     * Stops at the shorter of the field count and each list, so neither index can run past its
     * end. Example: three fields with two colors and four sizes colors key1 and key2 and sizes all
     * three. An empty list just skips its pass.
     */
    private void setColorAndSize(TextView... fields){
        if(fontColors == null || fontSizes == null){
            return;
        }
        if(fontColors.size() != 0){
            int styleLen = fields.length > fontColors.size() ? fontColors.size() : fields.length;
            for(int i = 0; i < styleLen; i++){
                fields[i].setTextColor(Color.parseColor(fontColors.get(i)));
            }
        }
        if(fontSizes.size() != 0){
            int sizeLen = fields.length > fontSizes.size() ? fontSizes.size() : fields.length;
            for(int i = 0; i < sizeLen; i++){
                fields[i].setTextSize(Float.parseFloat(fontSizes.get(i)));
            }
        }
    }

    @Override
    protected int getItemMultiViewType(int position) {

        // The position is ignored, so one list never mixes layouts.
        return style_type;
    }
    
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    @Override
    public void onClick(View v) {
        if(itemClickListener != null){
            // The cast relies on bindView having stored an Integer in the tag.
            itemClickListener.onItemClick(v,(Integer)v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * Reads the icon id from the "headicon" value. If a local icon record with that id exists, its
     * stored path is loaded through the HEADIMG scheme. Otherwise the id goes as the fileid query
     * parameter of a file-service URL. An empty or missing id loads nothing.
     */
    private void handleCustomizeCommonIcon(BaseRecyclerViewHolder helper, CustomizeListItem item){
        RoundedImageView iconView = (RoundedImageView)helper.getView(R.id.item_customize_icon);
        String idString = item.getValue().get("headicon");
        if(!TextUtils.isEmpty(idString)){
            if(EntityIconDALEx.get().isExist(idString)){
                EntityIconDALEx entityIconDALEx = (EntityIconDALEx) EntityIconDALEx.get().findById(idString);
                QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.HEADIMG.wrap(entityIconDALEx.getIconpath()), iconView);
            }else{
                String imageurl = "http://crm.host.example:701/api/fileservice/read?fileid=" + idString;
                QuaroraImageLoader.getInstance().displayImage(imageurl, iconView);
            }
        }
    }

    /**
     * Missing or empty values are written as an empty string, so a reused row never keeps text
     * from its previous item; the same holds in the other style handlers.
     */
    private void handleCustomizeStyle0(BaseRecyclerViewHolder helper, CustomizeListItem item){
        TextView key1 = (TextView)helper.getView(R.id.item_customize_key1);
        String valueString = item.getValue().get("key1");
        key1.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        setColorAndSize(key1);
    }

    /**
     * Two fields, key1 and key2, styled by the first two entries of each list.
     */
    private void handleCustomizeStyle1(BaseRecyclerViewHolder helper, CustomizeListItem item){
        TextView key1 = (TextView)helper.getView(R.id.item_customize_key1);
        TextView key2 = (TextView)helper.getView(R.id.item_customize_key2);
        String valueString = item.getValue().get("key1");
        key1.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        valueString = item.getValue().get("key2");
        key2.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        setColorAndSize(key1, key2);
    }

    /**
     * Three fields; the third color and size entries reach key3 only if the lists are that long.
     */
    private void handleCustomizeStyle2(BaseRecyclerViewHolder helper, CustomizeListItem item){
        TextView key1 = (TextView)helper.getView(R.id.item_customize_key1);
        TextView key2 = (TextView)helper.getView(R.id.item_customize_key2);
        TextView key3 = (TextView)helper.getView(R.id.item_customize_key3);
        String valueString = item.getValue().get("key1");
        key1.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        valueString = item.getValue().get("key2");
        key2.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        valueString = item.getValue().get("key3");
        key3.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        setColorAndSize(key1, key2, key3);
    }

    /**
     * Four fields, key1 to key4, filled and then styled in that order.
     */
    private void handleCustomizeStyle3(BaseRecyclerViewHolder helper, CustomizeListItem item){
        TextView key1 = (TextView)helper.getView(R.id.item_customize_key1);
        TextView key2 = (TextView)helper.getView(R.id.item_customize_key2);
        TextView key3 = (TextView)helper.getView(R.id.item_customize_key3);
        TextView key4 = (TextView)helper.getView(R.id.item_customize_key4);
        String valueString = item.getValue().get("key1");
        key1.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        valueString = item.getValue().get("key2");
        key2.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        valueString = item.getValue().get("key3");
        key3.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        valueString = item.getValue().get("key4");
        key4.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        setColorAndSize(key1, key2, key3, key4);
    }

    /**
     * Five fields, the most any layout uses, so list entries past the fifth are never applied.
     */
    private void handleCustomizeStyle4(BaseRecyclerViewHolder helper, CustomizeListItem item){
        TextView key1 = (TextView)helper.getView(R.id.item_customize_key1);
        TextView key2 = (TextView)helper.getView(R.id.item_customize_key2);
        TextView key3 = (TextView)helper.getView(R.id.item_customize_key3);
        TextView key4 = (TextView)helper.getView(R.id.item_customize_key4);
        TextView key5 = (TextView)helper.getView(R.id.item_customize_key5);
        String valueString = item.getValue().get("key1");
        key1.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        valueString = item.getValue().get("key2");
        key2.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        valueString = item.getValue().get("key3");
        key3.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        valueString = item.getValue().get("key4");
        key4.setText(TextUtils.isEmpty(valueString) ? "" : valueString);
        valueString = item.getValue().get("key5");
        key5.setText(TextUtils.isEmpty(valueString) ? "" : valueString);

        setColorAndSize(key1, key2, key3, key4, key5);
    }
}
