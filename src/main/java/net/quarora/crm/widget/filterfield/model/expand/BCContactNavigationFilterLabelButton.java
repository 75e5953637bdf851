package net.quarora.crm.widget.filterfield.model.expand;

import android.content.Context;

import net.quarora.crm.R;
import net.quarora.crm.widget.filterfield.base.FilterLabelButton;

/**
 * The filter button of the contact and mail lists: a white filter icon that the screen puts on
 * its navigation bar (or clicks from there) to open the conditions panel.
 */
public class BCContactNavigationFilterLabelButton extends FilterLabelButton {

    public BCContactNavigationFilterLabelButton(Context context) {
        super(context);
        setImage(R.drawable.conditionsearch_white_filter, R.drawable.conditionsearch_white_filter);
    }
}
