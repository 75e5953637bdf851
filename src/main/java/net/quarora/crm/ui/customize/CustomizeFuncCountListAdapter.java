/*
 * Shows function-count rows with one of four row layouts, picked by how many columns the data has.
 * Every position reports the same view type, style_type, which the activity sets through
 * setCurrentStyle before it hands over new rows. bindView routes each holder to a style method
 * that copies the map entries key1 to keyN into that layout's text views. It also sets a click
 * listener that, when allowinto is on, opens the row's record on one of two screens, depending on
 * the entity's model type.
 */
package net.quarora.crm.ui.customize;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.model.customizeform.CustomizeFuncCountListItem;

public class CustomizeFuncCountListAdapter extends BaseRecyclerViewMultiTypeAdapter<CustomizeFuncCountListItem> {
    private String entityid;
    private boolean allowinto;
    /**
     * Starts at 1 and applies to every row, so all rows share a single layout at any time.
     */
    private int style_type = 1;

    public CustomizeFuncCountListAdapter(Context context, List<CustomizeFuncCountListItem> data,String entityid,boolean allowinto) {
        super(context, data);
        this.allowinto = allowinto;
        this.entityid = entityid;
        // The registered types 1 to 4 stand for 1 to 4 columns, and each layout has that many key
        // text views.
        addItemType(1, R.layout.item_funccount_list_style1);
        addItemType(2, R.layout.item_funccount_list_style2);
        addItemType(3, R.layout.item_funccount_list_style3);
        addItemType(4, R.layout.item_funccount_list_style4);
    }

    @Override
    protected void bindView(BaseRecyclerViewHolder holder, final CustomizeFuncCountListItem item, int position) {
        // view type equals the number of columns shown per row
        switch (holder.getItemViewType()) {
            case 1:
                handleCustomizeItemForStyle1(holder, item);
                break;

            case 2:
                handleCustomizeItemForStyle2(holder, item);
                break;

            case 3:
                handleCustomizeItemForStyle3(holder, item);
                break;
            case 4:
                handleCustomizeItemForStyle4(holder, item);
                break;
        }
        // The listener is set again on every bind because holders are reused, so it always
        // captures this position's item.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(allowinto){
                    // The entity is looked up by id on every tap, and nothing happens if it cannot
                    // be found.
                    EntityDALEx entity = (EntityDALEx) EntityDALEx.get().findById(entityid);
                    if(entity == null){return;}
                    // Simple-model entities open the info screen, titled from the detail-title
                    // format and the entity name. Other model types open the dynamic page, titled
                    // with the entity name followed by the homepage string.
                    if(entity.getModeltype() == EntityDALEx.ModelType_Simple){
                        CustomizeInfoActivity.startCustomizeInfoActivity(mContext,item.getItemId(), entityid, String.format(mContext.getString(R.string.common_detailtitle), entity.getEntityname()), "", true, true);
                    }else{
                        CustomizeDynamicActivity.startCustomizeDynamicActivity(mContext, entityid , item.getItemId(), entity.getEntityname()+mContext.getString(R.string.entity_homepage));
                    }
                }
            }
        });

    }


    @Override
    protected int getItemMultiViewType(int position) {
        // Ignores position, so a style change affects only rows bound after it is made.
        return this.style_type;
    }

    /**
     * key_num is the number of header labels. For example, 2 selects the two-cell layout, and a
     * value outside 1 to 4 matches no case in bindView, so no text is set.
     */
    public void setCurrentStyle(int key_num){
        style_type = key_num;
    }

    private void handleCustomizeItemForStyle1(BaseRecyclerViewHolder holder, CustomizeFuncCountListItem item){
        TextView key1 = (TextView)holder.getView(R.id.item_key1);
        key1.setText(item.getValue().get("key1"));

    }
    private void handleCustomizeItemForStyle2(BaseRecyclerViewHolder holder, CustomizeFuncCountListItem item){
        TextView key1 = (TextView)holder.getView(R.id.item_key1);
        TextView key2 = (TextView)holder.getView(R.id.item_key2);
        key1.setText(item.getValue().get("key1"));
        key2.setText(item.getValue().get("key2"));

    }
    private void handleCustomizeItemForStyle3(BaseRecyclerViewHolder holder, CustomizeFuncCountListItem item){

        TextView key1 = (TextView)holder.getView(R.id.item_key1);
        TextView key2 = (TextView)holder.getView(R.id.item_key2);
        TextView key3 = (TextView)holder.getView(R.id.item_key3);
        key1.setText(item.getValue().get("key1"));
        key2.setText(item.getValue().get("key2"));
        key3.setText(item.getValue().get("key3"));
    }

    private void handleCustomizeItemForStyle4(BaseRecyclerViewHolder holder, CustomizeFuncCountListItem item){
        TextView key1 = (TextView)holder.getView(R.id.item_key1);
        TextView key2 = (TextView)holder.getView(R.id.item_key2);
        TextView key3 = (TextView)holder.getView(R.id.item_key3);
        TextView key4 = (TextView)holder.getView(R.id.item_key4);
        key1.setText(item.getValue().get("key1"));
        key2.setText(item.getValue().get("key2"));
        key3.setText(item.getValue().get("key3"));
        key4.setText(item.getValue().get("key4"));
    }
}
