package net.quarora.crm.widget.filterfield.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.widget.filterfield.model.AbsFilterModel;

/**
 * What a list screen keeps of its filter bar: the conditions now chosen and the sort order. The
 * screen reloads its list in refreshPage and reads getFilters / getFiltersMap / getFilterOrder
 * for the request.
 */
public abstract class BaseFilterEvent {

    private final List<AbsFilterModel> filters = new ArrayList<>();
    private AbsFilterModel order;
    private FilterEventBus bus;

    /** Reloads the list from its first page with the current filters. */
    public abstract void refreshPage();

    /** The sort order used until one is picked; none by default. */
    public AbsFilterModel getFilterOrderDefault() {
        return null;
    }

    void setEventBus(FilterEventBus bus) {
        this.bus = bus;
    }

    /** The confirmed conditions; only those with a value are kept. */
    public void onSubmit(List<AbsFilterModel> filterModels) {
        List<AbsFilterModel> chosen = FilterEventBus.chosen(filterModels);
        filters.clear();
        filters.addAll(chosen);
        refreshPage();
    }

    public void onOrder(AbsFilterModel order) {
        this.order = order;
        refreshPage();
    }

    public AbsFilterModel getFilterOrder() {
        return order != null ? order : getFilterOrderDefault();
    }

    public List<AbsFilterModel> getFilters() {
        return new ArrayList<>(filters);
    }

    /** The conditions as a request sends them: filter id -> value, in the order chosen. */
    public Map<String, String> getFiltersMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (AbsFilterModel model : filters) {
            if (model.hasValue()) map.put(model.getFilterId(), model.getValue());
        }
        return map;
    }

    /** Drops every condition (the sort order stays) without reloading; the bar follows. */
    public void clearFilter() {
        for (AbsFilterModel model : filters) model.clearValue();
        filters.clear();
        if (bus != null) bus.onCleared();
    }
}
