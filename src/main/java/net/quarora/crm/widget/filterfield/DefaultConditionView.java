/*
 * Fills a filter panel with one condition for each search field stored for the entity. Each
 * condition is built through FieldFilterFactory, and fields whose control type has no filter are
 * skipped.
 */
package net.quarora.crm.widget.filterfield;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.basedata.EntitySearchDALEx;
import net.quarora.crm.widget.filterfield.base.FilterLabelConditionView;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

/**
 * The conditions panel of an entity's list: the search fields set up for the entity, in their
 * order.
 */
public class DefaultConditionView extends FilterLabelConditionView {

    private final String entityId;

    public DefaultConditionView(Context context, String entityId) {
        super(context);
        this.entityId = entityId;
    }

    @Override
    protected List<AbsFilterModel> initConditions() {
        List<AbsFilterModel> list = new ArrayList<>();
        for (FieldFilterDesModel field : EntitySearchDALEx.get().queryFieldFilterModelById(entityId)) {
            AbsFilterModel model = FieldFilterFactory.initByType(getContext(), field);
            if (model != null) list.add(model);
        }
        return list;
    }
}
