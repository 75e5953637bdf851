/*
 * A plain LinearLayout with only the attribute-set constructor, so it is meant to be inflated from
 * XML.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HomeTabLayout extends LinearLayout {

    public HomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
