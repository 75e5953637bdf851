/*
 * Sort option that orders records newest-created first. toSql keeps only the column before the
 * first space of filterid, so "reccreated desc" becomes " datetime(reccreated) desc".
 */
package net.quarora.crm.widget.filterfield.model.expand;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;

public class CustomizeFilterOrderbyCreatetimeModel extends AbsFilterModel {


    public static final String XWCREATETIME = "reccreated desc";

    public CustomizeFilterOrderbyCreatetimeModel() {
        super(XWCREATETIME, CrmAppContext.getContext().getString(R.string.latestcreate));
    }

    @Override
    public String toSql() {
        return " datetime(" + filterid.trim().split(" ")[0] + ") desc";
    }
}
