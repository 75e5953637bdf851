/*
 * Lets the user pick several product series for a filter field through a tree multi-select screen,
 * then folds the result into one filter option. The chosen items live in the insertion-ordered
 * selected map. That map is sent to the screen as the starting choice and replaced with whatever
 * the screen returns, so the picker reopens with the last choice. The option's text names the
 * first item plus the count, and its value joins every node id with commas. clearValue empties the
 * map along with the base value.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.customize.ProductSeriesTreeItemMultiSelectActivity;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterPruductSeriesMultiSelectModel extends AbsFilterSelectModel {

    public static final int Type_EntityProductSeries = 29;

    /**
     * Holds the picker's last result in the order the returned map iterates, so its first entry
     * decides the display name.
     */
    protected Map<String, TreeItemModel> selected = new LinkedHashMap<String, TreeItemModel>();

    public FilterPruductSeriesMultiSelectModel(FieldFilterDesModel desModel) {
        super(desModel);
    }

    @Override
    public void onSelect(Context context, final AbsFilterModel.SelectCallback callback) {
        // Any other context returns without opening the screen or calling back.
        if(!(context instanceof BasicSherlockActivity)){
            return;
        }
        final QuaroraBasicActivity activity = (QuaroraBasicActivity)context;
        Intent intent = new Intent(activity, ProductSeriesTreeItemMultiSelectActivity.class);
        intent.putExtra("Tag_FieldName", label);
        intent.putExtra("Tag_EntityType", "");
        intent.putExtra("Tag_Limit", 3);
        intent.putExtra("Tag_Selected", new SerializableParams(selected));
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // The result must carry a SerializableParams wrapping a map under this key; if the
                // extra is absent, this line throws NullPointerException.
                Map<String, TreeItemModel> map = (Map) ((SerializableParams) data.getSerializableExtra("Tag_Selected")).get();
                // Clearing before putAll makes the new result replace the old choice instead of
                // merging with it, so items deselected in the screen disappear.
                selected.clear();
                selected.putAll(map);

                String xShowName = "";
                String xId = "";
                List<String> ids = new ArrayList<String>();
                List<String> xNames = new ArrayList<String>();
                for(TreeItemModel item : selected.values()){
                    ids.add(item.getNodeId());
                    xNames.add(item.getNodeName());
                }
                // Example: items A (id 7) and B (id 9) give text "A等2个选项" and value "7,9". With
                // nothing selected, both stay empty and the option carries empty text and value.
                if(selected.size() != 0){
                    xShowName = String.format("%s等%d个选项", xNames.get(0), selected.size());
                    xId = TextUtils.join(",", ids);
                }
                FilterOptionModel model = new FilterOptionModel(xShowName,xId);
                // The value is stored before the callback runs, so the field already holds the
                // option when the caller is notified.
                setValue(model);
                if(selected != null && callback != null){
                    callback.onResult(model);
                }
            }
        });
    }

    @Override
    public void clearValue() {
        super.clearValue();
        selected.clear();
    }
}
