/*
 * Renders options as check-box rows and keeps the set of selected options, keyed by option id,
 * within a maximum count. Each row's checkbox is rebuilt from the selected map at bind time. A tap
 * on the row or on its checkbox toggles that option through checkSelect, refreshes all rows on
 * success, and then notifies the item click listener. Callers read and change the selection
 * through getSelected, setSelected, clearOneSelected and cleanAllSelected; the last two also
 * refresh the list.
 */
package net.quarora.crm.ui.expandfield;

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
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class FormFieldMultiSelectAdapter extends BaseRecyclerViewAdapter<SingleOptionItem> {

    /**
     * Keeps insertion order, so the selection reads back in the order options were added.
     */
    private Map<String, SingleOptionItem> selecteds = new LinkedHashMap<>();
    /**
     * Maximum number of picks: 9 unless setLimitMaxChoice changes it.
     */
    private int limitMax = 9;

    public FormFieldMultiSelectAdapter(Context context, List<SingleOptionItem> objects) {
        super(context, R.layout.item_multiselect_list_noicon_style0, objects);
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, final SingleOptionItem obj, final int position) {
        final CheckBox checkBox = (CheckBox)holder.getView(R.id.item_multichoice_cb);
        TextView textView = (TextView) holder.getView(R.id.item_customize_key1);
        final String option = obj.getOption();
        textView.setText(TextUtils.isEmpty(option) ? "" : option);
        // The checkbox is reset first because holders are reused; the loop below checks it again
        // only if this option's id is among the selected keys.
        checkBox.setChecked(false);
        Set<Map.Entry<String,SingleOptionItem>> entries = getSelected().entrySet();
        for (Map.Entry<String,SingleOptionItem> entry : entries) {
            if(entry.getKey().equals(obj.getId())){
                checkBox.setChecked(true);
            }
        }
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful toggle refreshes every row so the checkbox matches the map. On
                // refusal the box is forced off, which undoes the tap when the checkbox itself was
                // tapped. The listener is told in both cases, with the position from bind time.
                if(checkSelect(obj)){
                    notifyDataSetChanged();
                }else{
                    checkBox.setChecked(false);
                }
                if(onClickListener != null){
                    onClickListener.OnItemClick(obj, position);
                }
            }
        });

        // Uses the same handling as the row click, so a tap on the box itself toggles the option
        // only once.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkSelect(obj)){
                    notifyDataSetChanged();
                }else{
                    checkBox.setChecked(false);
                }
                if(onClickListener != null){
                    onClickListener.OnItemClick(obj, position);
                }
            }
        });
    }



    /**
     * Returns the live map, so a caller that changes it changes the adapter's selection.
     */
    public Map<String, SingleOptionItem> getSelected() {
        return selecteds;
    }

    /**
     * Copies the entries instead of keeping the caller's map, so later changes here do not reach
     * the caller. Null gives an empty selection. This does not refresh the list.
     */
    public void setSelected(Map<String, SingleOptionItem> selected) {
        this.selecteds.clear();
        if(selected != null){
            this.selecteds.putAll(selected);
        }
    }

    public void clearOneSelected(String selectid){
        selecteds.remove(selectid);
        notifyDataSetChanged();
    }

    public void cleanAllSelected(){
        selecteds.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles the option: a selected one is removed, and any other is added unless the limit has
     * been reached. Returns false only for null or at the limit. For example, with limitMax 2 and
     * two picks, tapping a third option shows the toast and changes nothing, while tapping one of
     * the two removes it and returns true.
     */
    private boolean checkSelect(SingleOptionItem singleOptionItem){
        if(singleOptionItem != null){
            if(selecteds.get(singleOptionItem.getId()) != null){
                selecteds.remove(singleOptionItem.getId());
                return true;
            }else{
                if(selecteds.size() == limitMax){
                    Toast.makeText(mContext, String.format(mContext.getString(R.string.alert_choosenomorethan), limitMax), Toast.LENGTH_SHORT).show();
                    return false;
                }
                selecteds.put(singleOptionItem.getId(), singleOptionItem);
                return true;
            }
        }else{
            return false;
        }
    }

    /**
     * Takes effect on the next add. Picks already held beyond the new limit are kept.
     */
    public void setLimitMaxChoice(int limitMax){
        this.limitMax = limitMax;
    }
}
