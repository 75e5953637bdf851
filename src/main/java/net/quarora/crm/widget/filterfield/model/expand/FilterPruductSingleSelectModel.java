/*
 * Picks one product from a product tree screen opened in single mode and remembers it in selected,
 * so it is preselected the next time the screen opens. The choice travels to and from the screen
 * as a map of node id to TreeStructureListItem wrapped in SerializableParams. Only one returned
 * value is kept and reported as an option of show name and node id. clearValue drops the
 * remembered pick.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.model.TreeStructureListItem;
import net.quarora.crm.ui.treestructure.ProductTreeStructureActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;
import net.quarora.crm.ui.treestructure.TreeStructureActivity;

public class FilterPruductSingleSelectModel extends AbsFilterSelectModel {

    public static final int Type_EntityProduct = 28;
    /**
     * Last item returned by the tree screen; null before the first pick and after clearValue.
     */
    private TreeStructureListItem selected;

    public FilterPruductSingleSelectModel(FieldFilterDesModel desModel) {
        super(desModel);
    }

    public FilterPruductSingleSelectModel(String xfieldname, String tabletextname) {
        super(xfieldname, tabletextname);
    }

    @Override
    public void onSelect(Context context, final AbsFilterModel.SelectCallback callback) {
        final QuaroraBasicActivity activity = (QuaroraBasicActivity)context;
        final Intent intent = new Intent(activity, ProductTreeStructureActivity.class);
        intent.putExtra(TreeStructureActivity.FIELDNAME, label);
        intent.putExtra(TreeStructureActivity.SEARCHENABLE, false);
        intent.putExtra(TreeStructureActivity.SEARCHICONVISIBLE, true);
        intent.putExtra(TreeStructureActivity.ISMULTI, false);
        // The selection extra is attached only when there is an earlier pick, as a one-entry map
        // keyed by that item's node id.
        if(selected != null){
            Map<String, TreeStructureListItem> sel = new HashMap<String, TreeStructureListItem>();
            sel.put(selected.getNodeId(), selected);
            intent.putExtra(TreeStructureActivity.Tag_Selected, new SerializableParams(sel));
        }
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                Map<String, TreeStructureListItem> sel = (Map) ((SerializableParams) data.getSerializableExtra(TreeStructureActivity.Tag_Selected)).get();
                // A null or empty map keeps the previous pick and skips the callback, so a screen
                // that returns nothing changes nothing.
                if(sel != null && sel.size()>0){
                    // If several entries come back, the first in the map's iteration order wins.
                    selected = sel.values().iterator().next();
                    callback.onResult(new FilterOptionModel(selected.getShowName(),selected.getNodeId()));
                }
            }
        });
    }

    @Override
    public void clearValue() {
        super.clearValue();
        selected = null;
    }
}
