package net.quarora.crm.widget.filterfield.base;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.widget.filterfield.model.AbsFilterModel;

/**
 * Joins the parts of one screen's filter bar: buttons, the container that shows their panels, the
 * bar of chosen conditions and the screen's BaseFilterEvent. A part tells the bus what happened
 * and the bus tells all the others.
 */
public class FilterEventBus {

    /** A part of the filter bar that follows what the others do. */
    public interface IFilterView {
        void setEventBus(FilterEventBus bus);

        /** The panel viewId was opened (show) or closed. */
        void onViewShow(String viewId, boolean show);

        /** These conditions (all with a value) now filter the list. */
        void onSubmit(List<AbsFilterModel> filters);

        /** The list is now sorted by this order. */
        void onOrder(AbsFilterModel order);
    }

    private final String id;
    private final List<IFilterView> views = new ArrayList<>();
    private final List<BaseFilterEvent> events = new ArrayList<>();

    public FilterEventBus(String id) {
        this.id = id;
    }

    /** Takes buttons (with their panels), containers, scroll bars, panels and filter events. */
    public void register(Object... items) {
        for (Object item : items) {
            if (item instanceof BaseFilterEvent) {
                events.add((BaseFilterEvent) item);
                ((BaseFilterEvent) item).setEventBus(this);
            }
            if (item instanceof IFilterView) addView((IFilterView) item);
            if (item instanceof FilterLabelButton) addView(((FilterLabelButton) item).getContentView());
        }
    }

    private void addView(IFilterView view) {
        if (view == null || views.contains(view)) return;
        views.add(view);
        view.setEventBus(this);
    }

    public void unregisterAllEvent() {
        for (IFilterView view : views) view.setEventBus(null);
        for (BaseFilterEvent event : events) event.setEventBus(null);
        views.clear();
        events.clear();
    }

    public void onViewShow(String eventId, String viewId, boolean show) {
        for (IFilterView view : new ArrayList<>(views)) view.onViewShow(viewId, show);
    }

    /** One condition's value, sent to the panel with this event id (e.g. to restore a choice). */
    public void onSubmit(String eventId, AbsFilterModel model) {
        for (IFilterView view : new ArrayList<>(views)) {
            if (view instanceof FilterLabelContainerView.IContainerView
                    && eventId.equals(((FilterLabelContainerView.IContainerView) view).getEventId())) {
                ((FilterLabelContainerView.IContainerView) view).onReceive(model);
            }
        }
    }

    /** The conditions confirmed in a panel: those with a value filter the list from now on. */
    public void onSubmit(String eventId, List<AbsFilterModel> models) {
        List<AbsFilterModel> filters = chosen(models);
        closePanels();
        for (IFilterView view : new ArrayList<>(views)) view.onSubmit(filters);
        for (BaseFilterEvent event : new ArrayList<>(events)) event.onSubmit(filters);
    }

    /** A sort order was picked. */
    public void onOrder(String eventId, AbsFilterModel order) {
        closePanels();
        for (IFilterView view : new ArrayList<>(views)) view.onOrder(order);
        for (BaseFilterEvent event : new ArrayList<>(events)) event.onOrder(order);
    }

    /** The filters were dropped by the screen (BaseFilterEvent.clearFilter): views only. */
    void onCleared() {
        for (IFilterView view : new ArrayList<>(views)) view.onSubmit(new ArrayList<AbsFilterModel>());
    }

    private void closePanels() {
        for (IFilterView view : new ArrayList<>(views)) view.onViewShow(null, false);
    }

    static List<AbsFilterModel> chosen(List<AbsFilterModel> models) {
        List<AbsFilterModel> filters = new ArrayList<>();
        if (models == null) return filters;
        for (AbsFilterModel model : models) {
            if (model != null && model.hasValue()) filters.add(model);
        }
        return filters;
    }
}
