/*
 * Provides the two sort choices of a sort panel; all other panel behaviour comes from
 * FilterLabelOrderView.
 */
package net.quarora.crm.widget.filterfield.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.expand.CustomizeFilterOrderbyCreatetimeModel;
import net.quarora.crm.widget.filterfield.model.expand.office.CustomizeFilterOrderbyUpdateModel;

/**
 * The sort panel of lists without activity: recently updated (the default), then newest created.
 */
public class FilterLabelUpdateOrderView extends FilterLabelOrderView {

    public FilterLabelUpdateOrderView(Context context) {
        super(context);
    }

    @Override
    protected List<AbsFilterModel> initOrders(Context context) {
        // Each call builds a fresh two-entry list, with the update-time sort in the first position
        // and the creation-time sort in the second.
        List<AbsFilterModel> list = new ArrayList<>();
        list.add(new CustomizeFilterOrderbyUpdateModel());
        list.add(new CustomizeFilterOrderbyCreatetimeModel());
        return list;
    }
}
