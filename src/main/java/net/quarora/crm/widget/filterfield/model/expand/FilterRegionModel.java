/*
 * Picks one region from a region tree screen and hands the node's show name and id to the callback
 * as a filter option. toSql builds an equality condition on the stored value. Nothing is
 * remembered between opens, so the screen never starts with a preselection.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import net.quarora.crm.ui.customize.RegionTreeItemSingleSelectActivity;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;
import net.quarora.crm.ui.TreeItemSingleSelectActivity;

public class FilterRegionModel extends AbsFilterSelectModel{

    public FilterRegionModel(FieldFilterDesModel desModel) {
        super(desModel);
    }

    public FilterRegionModel(String xfieldname, String tabletextname) {
        super(xfieldname, tabletextname);
    }

    public static final int Type_Region = 16;

    @Override
    public void onSelect(Context context, final AbsFilterModel.SelectCallback callback) {
        final QuaroraBasicActivity activity = (QuaroraBasicActivity)context;
        final Intent intent = new Intent(activity, RegionTreeItemSingleSelectActivity.class);
        // A fixed region id goes to the screen alongside the field label.
        intent.putExtra(RegionTreeItemSingleSelectActivity.REGIONID, 100000);
        intent.putExtra(TreeItemSingleSelectActivity.FIELDNAME, label);
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // If no TreeItemModel comes back under SELECTED, item is null and the next line
                // throws NullPointerException.
                TreeItemModel item = (TreeItemModel)data.getSerializableExtra(TreeItemSingleSelectActivity.SELECTED);
                callback.onResult(new FilterOptionModel(item.getShowName(), item.getNodeId()));
            }
        });
    }

    @Override
    public String toSql() {
        // Example: filterid xregion with value 42 gives xregion = '42'. A blank value or filterid
        // returns "", meaning no condition.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(filterid)) return "";
        return filterid + " = '" + value + "'";
    }

}
