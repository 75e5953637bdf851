/*
 * Lays filter buttons out in one horizontal row and passes each button's content panel to a shared
 * container. setContainerView has to be called before addButton. Buttons added while no container
 * is set still appear in the row, but their panels are never registered.
 */
package net.quarora.crm.widget.filterfield.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The row of filter bar buttons; each button's panel goes into the container set here.
 */
public class FilterLabelTabBar extends LinearLayout {

    /**
     * This receives each button's panel, keyed by the panel's view id. It is null until
     * setContainerView is called.
     */
    private FilterLabelContainerView containerView;

    public FilterLabelTabBar(Context context) {
        this(context, null);
    }

    public FilterLabelTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setContainerView(FilterLabelContainerView containerView) {
        this.containerView = containerView;
    }

    public void addButton(FilterLabelButton... buttons) {
        for (FilterLabelButton button : buttons) {
            // A width of 0 with weight 1 splits the row evenly, so three buttons each take a
            // third.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            FilterLabelContainerView.IContainerView content = button.getContentView();
            // A button without a panel still takes its place in the row.
            if (containerView != null && content != null) {
                containerView.addContentView(content.getViewId(), content);
            }
        }
    }
}
