/*
 * Supplies the "recently updated" sort option for the filter list. Its SQL ordering wraps the
 * column in SQLite's datetime() so that stored timestamps sort by time rather than as plain text.
 */
package net.quarora.crm.widget.filterfield.model.expand.office;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;

public class CustomizeFilterOrderbyUpdateModel extends AbsFilterModel{
    public final static String XWUPDATE = "recupdated desc";


    public CustomizeFilterOrderbyUpdateModel(){
        super(XWUPDATE,CrmAppContext.getContext().getString(R.string.common_recentlyupdate));
    }

    @Override
    public String toSql() {
        // Strips a trailing " desc" from filterid and puts it back after the function call:
        // "recupdated desc" becomes "recupdated", so the result is " datetime(recupdated) desc".
        String column = filterid.endsWith(" desc") ? filterid.substring(0, filterid.length() - " desc".length()) : filterid;
        return " datetime(" +column + ") desc";
    }
}
