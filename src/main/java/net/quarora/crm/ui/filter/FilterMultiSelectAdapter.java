/*
 * Renders FilterOptionModel rows with a checkbox and keeps the selection in a LinkedHashMap keyed
 * by each option's getValue(). convert ticks a row when its value is a key of that map and sends
 * both row and checkbox clicks through checkSelect. checkSelect toggles membership and enforces
 * limitMax, and a refused tick turns the checkbox back off after a toast. Callers read and change
 * the same map through getSelected, setSelected, clearOneSelected and cleanAllSelected. Any item
 * click listener is told of every click, whether accepted or refused.
 */
package net.quarora.crm.ui.filter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;

public class FilterMultiSelectAdapter extends BaseRecyclerViewAdapter<FilterOptionModel> {
    private int limitMax;
    private Map<String, FilterOptionModel> selecteds;

    public FilterMultiSelectAdapter(Context ctx, List<FilterOptionModel> list) {
        super(ctx,R.layout.item_multiselect_list_noicon_style0,list);
        // Default limit of 9 choices, kept until setLimitMaxChoice replaces it.
        limitMax = 9;
        selecteds=new LinkedHashMap<>();
    }
    @Override
    protected void convert(BaseRecyclerViewHolder holder, final FilterOptionModel item, final int position) {
        final CheckBox checkBox= (CheckBox) holder.getView(R.id.item_multichoice_cb);
        TextView title= (TextView) holder.getView(R.id.item_customize_key1);
        String value=item.getText();
        title.setText(TextUtils.isEmpty(value)?"":value);
        // The tick is reset before the membership scan because row views are reused, and a reused
        // view would otherwise keep an earlier row's tick.
        checkBox.setChecked(false);
        for (Map.Entry<String, FilterOptionModel> entry : getSelected().entrySet()) {
            if (entry.getKey().equals(item.getValue())) {
                checkBox.setChecked(true);
            }
        }
        // Row and checkbox clicks run the same logic: a change redraws the whole list from the
        // map, and a refusal forces the checkbox off, since tapping the box itself has already
        // ticked it.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkSelect(item)){
                    notifyDataSetChanged();
                }else{
                    checkBox.setChecked(false);
                }
                if (onClickListener != null) onClickListener.OnItemClick(item, position);
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkSelect(item)){
                    notifyDataSetChanged();
                }else{
                    checkBox.setChecked(false);
                }
                if (onClickListener != null) onClickListener.OnItemClick(item, position);
            }
        });
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter the selection without a
     * redraw.
     */
    public  Map<String,FilterOptionModel > getSelected(){
         return selecteds;
    }
    /**
     * Copies the entries into the adapter's own map, so later changes to the argument do not reach
     * the adapter; null just clears the selection.
     */
    public void setSelected(Map<String,FilterOptionModel> selecteds){
        this.selecteds.clear();
        if(selecteds!=null){
            this.selecteds.putAll(selecteds);
        }
    }

    public  void clearOneSelected(String key){
        selecteds.remove(key);
        notifyDataSetChanged();
    }
    public  void cleanAllSelected(){
        selecteds.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns true only when the map changed. With limitMax 2 and a and b selected, clicking a
     * removes it and returns true. Clicking c while a and b are both selected finds size 2, shows
     * the toast and returns false. A null item returns false.
     */
    private  boolean  checkSelect(FilterOptionModel item){
        if(item!=null){
            if(selecteds.get(item.getValue())!=null){
                selecteds.remove(item.getValue());
                return true;
            }else{
                if(selecteds.size()==limitMax){
                    Toast.makeText(mContext, String.format(mContext.getString(R.string.alert_choosenomorethan), limitMax),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }else{
                    selecteds.put(item.getValue(),item);
                    return true;
                }
            }
        }
        return  false;
    }
    public void setLimitMaxChoice(int limitMax) {
        this.limitMax = limitMax;
    }
}
