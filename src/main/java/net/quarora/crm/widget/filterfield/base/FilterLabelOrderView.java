/*
 * Offers a list of sort orders as tappable rows and colours the current one. A tap goes through
 * the bus's onOrder, which closes the panels, lets a sort button show the order's label and gives
 * the order to BaseFilterEvent, which reloads the list. onOrder and onReceive only change the
 * marking, matching orders by filter id.
 */
package net.quarora.crm.widget.filterfield.base;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.expand.CustomizeFilterOrderbyCreatetimeModel;
import net.quarora.crm.widget.filterfield.model.expand.CustomizeFilterOrderbyOnliveModel;

/**
 * The sort panel: the orders a list offers, the current one marked. The first is the default:
 * here recent activity, then newest created.
 */
public class FilterLabelOrderView extends LinearLayout implements FilterLabelContainerView.IContainerView {

    private final String viewId = "order_" + UUID.randomUUID();
    private final String eventId = "event_" + viewId;
    private final List<AbsFilterModel> orders;
    /**
     * Kept in the same order as orders, so index i in onOrder is the row for orders.get(i).
     */
    private final List<TextView> items = new ArrayList<>();
    private FilterEventBus bus;

    public FilterLabelOrderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // initOrders runs inside the constructor, so the rows are built from whatever list an
        // override returns.
        orders = initOrders(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (final AbsFilterModel order : orders) {
            TextView item = new TextView(context);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setPadding(pad, pad, pad, pad);
            item.setText(order.getLabel());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bus != null) {
                        // Through the bus the order reaches the sort button and BaseFilterEvent as
                        // well as this panel.
                        bus.onOrder(eventId, order);
                    } else {
                        // Without a bus the tap only changes the marking here.
                        onOrder(order);
                    }
                }
            });
            items.add(item);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Marks the first order but tells nobody, so BaseFilterEvent.getFilterOrder still returns
        // its default until an order is picked.
        if (!orders.isEmpty()) onOrder(orders.get(0));
    }

    protected List<AbsFilterModel> initOrders(Context context) {
        List<AbsFilterModel> list = new ArrayList<>();
        list.add(new CustomizeFilterOrderbyOnliveModel(context));
        list.add(new CustomizeFilterOrderbyCreatetimeModel());
        return list;
    }

    @Override
    public String getViewId() {
        return viewId;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public void onReceive(AbsFilterModel model) {
        // A value the bus routes to this panel's event id only changes the marking; the list is
        // not reloaded.
        onOrder(model);
    }

    @Override
    public void setEventBus(FilterEventBus bus) {
        this.bus = bus;
    }

    @Override
    public void onViewShow(String viewId, boolean show) {
    }

    @Override
    public void onSubmit(List<AbsFilterModel> filters) {
    }

    /** Marks the order with the same filter id as the current one. */
    @Override
    public void onOrder(AbsFilterModel order) {
        for (int i = 0; i < orders.size(); i++) {
            // Matches by filter id, not instance, so an order model built elsewhere still marks
            // its row; a null order leaves every row normal.
            boolean current = order != null && orders.get(i).getFilterId().equals(order.getFilterId());
            items.get(i).setTextColor(current ? FilterLabelButton.COLOR_ACTIVE : FilterLabelButton.COLOR_NORMAL);
        }
    }
}
