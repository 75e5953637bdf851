package net.quarora.crm.widget.filterfield.model;

import android.content.Context;

import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

/**
 * A condition whose value is picked (from a list, a tree, a date range, ...) rather than typed.
 */
public abstract class AbsFilterSelectModel extends AbsFilterModel {

    public AbsFilterSelectModel(String filterid, String label) {
        super(filterid, label);
        setInputMode(InputMode.Select);
    }

    public AbsFilterSelectModel(FieldFilterDesModel desModel) {
        super(desModel);
        setInputMode(InputMode.Select);
    }

    @Override
    public abstract void onSelect(Context context, SelectCallback callback);
}
