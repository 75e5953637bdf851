package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;

import net.quarora.crm.R;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;

/**
 * Sort option for most recent activity. Its label needs a caller-supplied Context.
 */
public class CustomizeFilterOrderbyOnliveModel extends AbsFilterModel {


    public static final String XWONLIVE = "reconlive desc";

    public CustomizeFilterOrderbyOnliveModel(Context context) {
        super(XWONLIVE, context.getString(R.string.entitylist_recentlyactivity));
    }

    @Override
    public String toSql() {
        // Same datetime() ordering as the creation-time sort, applied to the column named in this model's filterid.
        return " datetime(" + filterid.substring(0, filterid.indexOf(' ')) + ") desc";
    }
}
