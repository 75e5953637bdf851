/*
 * Opens a single-select product series tree screen and reports the picked node to the callback as
 * a filter option built from its show name and node id. Unlike the multi-select model, no earlier
 * choice is kept or sent to the screen, and the option is not stored through setValue here.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import net.quarora.crm.ui.customize.ProductSeriesTreeItemSingleSelectActivity;
import net.quarora.crm.widget.expandfield.model.TreeItemModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;
import net.quarora.crm.ui.TreeItemSingleSelectActivity;

public class FilterPruductSeriesSingleSelectModel extends AbsFilterSelectModel {

    public static final int Type_EntityProductSeries = 29;

    public FilterPruductSeriesSingleSelectModel(FieldFilterDesModel desModel) {
        super(desModel);
    }

    public FilterPruductSeriesSingleSelectModel(String xfieldname, String tabletextname) {
        super(xfieldname, tabletextname);
    }

    @Override
    public void onSelect(Context context, final AbsFilterModel.SelectCallback callback) {
        // The context must be an QuaroraBasicActivity, or this cast throws ClassCastException.
        final QuaroraBasicActivity activity = (QuaroraBasicActivity)context;
        Intent intent = new Intent(activity, ProductSeriesTreeItemSingleSelectActivity.class);
        intent.putExtra(TreeItemSingleSelectActivity.FIELDNAME, label);
        intent.putExtra(TreeItemSingleSelectActivity.EntityType, "");
        activity.startActivityForListener(intent, new OnActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // The result must hold a TreeItemModel under the SELECTED key; if it is absent,
                // item is null and the next line throws NullPointerException.
                TreeItemModel item = (TreeItemModel)data.getSerializableExtra(TreeItemSingleSelectActivity.SELECTED);
                // callback is used without a null check, so callers must supply one.
                callback.onResult(new FilterOptionModel(item.getShowName(), item.getNodeId()));
            }
        });
    }
}
