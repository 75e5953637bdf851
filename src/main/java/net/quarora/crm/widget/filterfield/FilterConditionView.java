/*
 * Supplies a conditions panel whose rows are the models handed in here; the base class asks for
 * them once, through initConditions, the first time the panel is needed.
 */
package net.quarora.crm.widget.filterfield;

import android.content.Context;

import java.util.List;

import net.quarora.crm.widget.filterfield.base.FilterLabelConditionView;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;

/**
 * A conditions panel over a given list of conditions.
 */
public class FilterConditionView extends FilterLabelConditionView {

    private final List<AbsFilterModel> conditions;

    public FilterConditionView(Context context, List<AbsFilterModel> conditions) {
        super(context);
        this.conditions = conditions;
    }

    @Override
    protected List<AbsFilterModel> initConditions() {
        // Returns the caller's own list, so the values typed or picked in the rows land on those
        // same models.
        return conditions;
    }
}
