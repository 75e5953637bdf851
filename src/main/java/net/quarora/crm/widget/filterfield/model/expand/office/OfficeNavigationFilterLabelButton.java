package net.quarora.crm.widget.filterfield.model.expand.office;

import android.content.Context;

import net.quarora.crm.R;
import net.quarora.crm.widget.filterfield.base.FilterLabelButton;

/**
 * The filter button that the daily and weekly report lists put on their navigation bar for the
 * menus that can be filtered; it opens the conditions panel.
 */
public class OfficeNavigationFilterLabelButton extends FilterLabelButton {

    public OfficeNavigationFilterLabelButton(Context context) {
        super(context);
        setImage(R.drawable.conditionsearch_white_filter, R.drawable.conditionsearch_white_filter);
    }
}
