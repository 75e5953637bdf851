/*
 * Department multi-select filter. It keeps the chosen TreeItemModels in an insertion-ordered map
 * and hands them to DepartmentTreeItemMultiSelectActivity wrapped in SerializableParams. On return
 * it refills the same map from the result. It then builds a summary text from the first name plus
 * the count and a comma-joined id value, stores that through setValue and forwards it to the
 * callback.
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
import net.quarora.crm.ui.customize.DepartmentTreeItemMultiSelectActivity;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterDepartmentMultiSelectModel extends AbsFilterSelectModel {

    public static final int Type_Department = 17;

    /**
     * Created in both constructors and never reassigned, so it is never null; insertion order
     * decides which name leads the summary text.
     */
    private Map<String,TreeItemModel> selected;

    public FilterDepartmentMultiSelectModel(String filterid, String label) {
        super(filterid, label);
        selected = new LinkedHashMap<String,TreeItemModel>();
    }

    public FilterDepartmentMultiSelectModel(FieldFilterDesModel fieldFilterDesModel) {
        super(fieldFilterDesModel);
        selected = new LinkedHashMap<String,TreeItemModel>();
    }

    @Override
    public void onSelect(Context context, final SelectCallback callback) {
        // Any context that is not a BasicSherlockActivity returns here without opening the picker
        // or calling back.
        if (!(context instanceof BasicSherlockActivity)) {
            return;
        }
        QuaroraBasicActivity activity = ((QuaroraBasicActivity) context);
        Intent intent = new Intent(activity, DepartmentTreeItemMultiSelectActivity.class);
        intent.putExtra("Tag_FieldName", label);
        // The extras use literal keys; the entity type is sent empty and the limit as 3.
        intent.putExtra("Tag_EntityType", "");
        intent.putExtra("Tag_Limit", 3);
        intent.putExtra("Tag_Selected", new SerializableParams(selected));
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                SerializableParams sp = (SerializableParams) data.getSerializableExtra("Tag_Selected");
                // Unchecked cast that expects the returned params to wrap a map of TreeItemModel
                // values.
                Map<String,TreeItemModel> set = (Map<String,TreeItemModel>) sp.get();
                // Clearing and refilling keeps the same map instance, so the next onSelect sends
                // the fresh selection.
                selected.clear();
                selected.putAll(set);
                String textResult = "";
                String intResult = "";
                List<String> ids = new ArrayList<String>();
                List<String> names = new ArrayList<String>();

                for (TreeItemModel item : selected.values()) {
                    ids.add(item.getNodeId());
                    names.add(item.getNodeName());
                }
                // Departments named A and B give text "A等2个选项" and value "id1,id2", while an empty
                // selection leaves both strings empty.
                if (selected.size() != 0){
                    textResult = String.format("%s等%d个选项", names.get(0), selected.size());
                    intResult = TextUtils.join(",", ids);
                }

                FilterOptionModel option = new FilterOptionModel(textResult, intResult);
                setValue(option);
                // selected cannot be null here, so only a missing callback skips the call; the
                // value has already been stored either way.
                if(selected!=null&&callback!=null){
                    callback.onResult(option);
                }
            }
        });
    }
}
