package net.quarora.crm.widget.filterfield.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.widget.filterfield.model.AbsFilterModel;

/**
 * Holds the panels of a filter bar (conditions, sort orders) over the list, one shown at a time on
 * a dimmed background; a tap on the background closes the panel.
 */
public class FilterLabelContainerView extends FrameLayout implements FilterEventBus.IFilterView {

    /** A panel shown in the container. Implementations are Views. */
    public interface IContainerView extends FilterEventBus.IFilterView {
        String getViewId();

        String getEventId();

        /** One condition's value sent through the bus to this panel. */
        void onReceive(AbsFilterModel model);
    }

    private final Map<String, IContainerView> contents = new LinkedHashMap<>();
    private FilterEventBus bus;
    private String shownViewId;

    public FilterLabelContainerView(Context context) {
        this(context, null);
    }

    public FilterLabelContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(120, 0, 0, 0));
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shownViewId == null) return;
                if (bus != null) {
                    bus.onViewShow(shownViewId, shownViewId, false);
                } else {
                    onViewShow(shownViewId, false);
                }
            }
        });
    }

    public void addContentView(String viewId, IContainerView view) {
        if (contents.containsKey(viewId)) return;
        contents.put(viewId, view);
        View child = (View) view;
        child.setClickable(true);
        child.setVisibility(GONE);
        addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (bus != null) bus.register(view);
    }

    @Override
    public void setEventBus(FilterEventBus bus) {
        this.bus = bus;
        if (bus == null) return;
        for (IContainerView view : contents.values()) bus.register(view);
    }

    /** Shows the panel viewId alone, or hides everything when show is false. */
    @Override
    public void onViewShow(String viewId, boolean show) {
        shownViewId = null;
        for (Map.Entry<String, IContainerView> entry : contents.entrySet()) {
            boolean visible = show && entry.getKey().equals(viewId);
            View child = (View) entry.getValue();
            // a panel taken out by removeAllViews comes back when shown again
            if (visible && child.getParent() == null) {
                addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            child.setVisibility(visible ? VISIBLE : GONE);
            if (visible) shownViewId = viewId;
        }
        setVisibility(shownViewId != null ? VISIBLE : GONE);
    }

    @Override
    public void onSubmit(List<AbsFilterModel> filters) {
    }

    @Override
    public void onOrder(AbsFilterModel order) {
    }
}
