/*
 * A filter choice that picks a single entity from the data source named by the descriptor's source
 * id. onSelect opens EntitySingleSelectActivity with the filter label and that source id. It turns
 * the chosen item into a FilterOptionModel and passes it to the callback. No selection is stored
 * here, so each call starts without a preselected item.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;
import android.content.Intent;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.OnActivityResultListener;

import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.expandfield.EntitySingleSelectActivity;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.AbsFilterSelectModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterEntitySingleSelectModel extends AbsFilterSelectModel {

    public static final int Type_EntitySelect = 18;

    private String sourceId;

    public FilterEntitySingleSelectModel(String filterid, String label) {
        super(filterid, label);
    }

    public FilterEntitySingleSelectModel(FieldFilterDesModel data) {
        super(data);
        // Only this constructor sets sourceId.
        this.sourceId = data.getViewconfig().getDatasource().getSourceId();
    }

    @Override
    public void onSelect(Context _context, final AbsFilterModel.SelectCallback callback) {
        // Returns without calling back for any other context type.
        if (!(_context instanceof BasicSherlockActivity))
            return;
        QuaroraBasicActivity context = (QuaroraBasicActivity) _context;
        Intent intent = new Intent(context, EntitySingleSelectActivity.class);
        intent.putExtra(EntitySingleSelectActivity.TAG_TITLE, getLabel());
        intent.putExtra(EntitySingleSelectActivity.TAG_SOURCEID, sourceId);
        context.startActivityForListener(intent, new OnActivityResultListener() {

            @Override
            public void onResult(Intent data) {
                CustomizeListItem item = (CustomizeListItem) data.getSerializableExtra(EntitySingleSelectActivity.ACTIVITYRESULT_DATA);
                // The option text is the item's "name" entry and the option value is its item id.
                callback.onResult(new FilterOptionModel(item.getValue().get("name"), item.getItemId()));
            }
        });
    }

}
