/*
 * Supplies a filter condition view from a list of filter models given by the caller.
 * initConditions clears each model's value in place and returns that same list, not a copy. With
 * the one-argument constructor the list stays empty.
 */
package net.quarora.crm.ui.email.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.widget.filterfield.base.FilterLabelConditionView;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;

public class Email2andFroConditionView extends FilterLabelConditionView {
    List<AbsFilterModel> conditions = new ArrayList<>();

    public Email2andFroConditionView(Context context) {
        super(context);
    }

    public Email2andFroConditionView(Context context, List<AbsFilterModel> conditions) {
        super(context);
        this.conditions = conditions;
    }

    @Override
    protected List<AbsFilterModel> initConditions() {
        for (AbsFilterModel model : conditions){
            model.clearValue();
        }
        return conditions;
    }
}
