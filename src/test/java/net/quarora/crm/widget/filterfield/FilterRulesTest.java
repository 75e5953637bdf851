/*
 * Wires the filter bar's pieces together under Robolectric and checks what they produce. In the
 * first test a FilterEventBus joins a label container, a chip scroll bar, a condition view over
 * four field models and a BaseFilterEvent. The test then shows the view, submits conditions, taps
 * a chip and clears all filters, and checks the filters map, the chips, each view's visibility and
 * a refresh counter after each step. The second test checks that the event's sort order stays at
 * its default until the bus delivers another one. The third checks each model's SQL fragment and
 * which model FieldFilterFactory builds for a field's control type.
 */
package net.quarora.crm.widget.filterfield;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.filterfield.base.BaseFilterEvent;
import net.quarora.crm.widget.filterfield.base.FilterEventBus;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.model.FilterRangeOptionModel;
import net.quarora.crm.widget.filterfield.model.expand.CustomizeFilterOrderbyCreatetimeModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDateModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDecimalModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDepartmentMultiSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterIntModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterSingleSelectModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterTextModel;
import net.quarora.crm.widget.filterfield.model.expand.office.CustomizeFilterOrderbyUpdateModel;
import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The options chosen in a list's filter bar become the conditions its request sends
 * (filter id -> value), its sort order, and the chips of the scroll bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterRulesTest {

    private Context context;
    /**
     * Counts refreshPage calls of the anonymous events. JUnit 4 builds a new test instance for
     * each test, so every test starts at 0.
     */
    private int refreshes;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CrmAppContext.setContext(context);
    }

    @Test
    public void confirmedConditionsBecomeTheRequestFiltersAndChipsRemoveThem() {
        FilterTextModel name = new FilterTextModel("recname", "Name");
        FilterIntModel amount = new FilterIntModel("amount", "Amount");
        FilterSingleSelectModel type = new FilterSingleSelectModel("type", "Type");
        FilterTextModel untouched = new FilterTextModel("remark", "Remark");
        // The fourth model, remark, is never given a value, so it shows how an untouched condition
        // is left out of the filters and the chips.
        FilterConditionView condition = new FilterConditionView(context, Arrays.<AbsFilterModel>asList(name, amount, type, untouched));
        FilterLabelContainerView container = new FilterLabelContainerView(context);
        // The view is added under its own view id, the same id that onViewShow uses below to show
        // it.
        container.addContentView(condition.getViewId(), condition);
        FilterLabelScrollBar scrollBar = new FilterLabelScrollBar(context);
        BaseFilterEvent event = new BaseFilterEvent() {
            @Override
            public void refreshPage() {
                refreshes++;
            }
        };
        FilterEventBus bus = new FilterEventBus("test");
        // A single bus links all four parts. The event receives the submitted conditions, and its
        // refreshPage calls are counted.
        bus.register(container, scrollBar, condition, event);

        // The test expects both the container and the condition view to become visible once the
        // view is shown by its id.
        bus.onViewShow("", condition.getViewId(), true);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, condition.getVisibility());

        name.setValue("O'Neil");
        // A range from 3 to 8: the request sends it as "3,8", and the SQL tests it with between 3
        // and 8.
        amount.setValue(FilterRangeOptionModel.create("3", "8"));
        // The label "Partner" is only for display; the request and the SQL use the option's value
        // "2".
        type.setValue(new FilterOptionModel("Partner", "2"));
        // The assertions below show the outcome of the submit: the filters map is filled, the page
        // refreshes once, the container hides, and one chip appears for each condition that has a
        // value.
        bus.onSubmit(condition.getEventId(), condition.getConditions());

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("recname", "O'Neil");
        expected.put("amount", "3,8");
        expected.put("type", "2");
        // Map.equals ignores entry order, so this compares only the keys and values.
        assertEquals(expected, event.getFiltersMap());
        assertEquals(3, event.getFilters().size());
        assertEquals(1, refreshes);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, scrollBar.getVisibility());
        assertEquals(3, scrollBar.getOptions().size());

        // the same conditions as SQL for the local store
        assertEquals("recname like '%O''Neil%' ", name.toSql());
        assertEquals("amount between 3 and 8", amount.toSql());
        assertEquals("type = '2'", type.toSql());
        // A model with no value gives an empty fragment, not a condition.
        assertEquals("", untouched.toSql());

        // tapping the first chip drops that condition and reloads
        ((ViewGroup) scrollBar.getChildAt(0)).getChildAt(0).performClick();
        assertFalse(event.getFiltersMap().containsKey("recname"));
        // Removing the chip also resets the model's own value to the empty string.
        assertEquals("", name.getValue());
        assertEquals(2, scrollBar.getOptions().size());
        assertEquals(2, refreshes);

        // the screen drops every filter (a new menu): nothing is sent, no reload of its own
        event.clearFilter();
        assertTrue(event.getFiltersMap().isEmpty());
        assertEquals("", type.getValue());
        assertEquals(View.GONE, scrollBar.getVisibility());
        assertEquals(2, refreshes);
    }

    @Test
    public void sortOrderIsTheDefaultUntilOneIsPicked() {
        BaseFilterEvent event = new BaseFilterEvent() {
            @Override
            public void refreshPage() {
                refreshes++;
            }

            @Override
            public AbsFilterModel getFilterOrderDefault() {
                return new CustomizeFilterOrderbyUpdateModel();
            }
        };
        FilterEventBus bus = new FilterEventBus("order");
        bus.register(event);
        // Before any pick, getFilterOrder returns the overridden default, whose filter id is
        // "recupdated desc".
        assertEquals("recupdated desc", event.getFilterOrder().getFilterId());

        // The order picked through the bus replaces the default and triggers one refresh.
        bus.onOrder("", new CustomizeFilterOrderbyCreatetimeModel());
        assertEquals("reccreated desc", event.getFilterOrder().getFilterId());
        assertEquals(1, refreshes);
    }

    @Test
    public void rangesDatesAndFieldTypes() {
        FilterDecimalModel price = new FilterDecimalModel("price", "Price");
        // An empty upper bound leaves the trailing comma in the value, "1.50,", and the SQL
        // becomes an equality test instead of a range.
        price.setValue(FilterRangeOptionModel.create("1.50", ""));
        assertEquals("1.50,", price.getValue());
        assertEquals("price = 1.50", price.toSql());
        // The number text goes into the SQL as given, 1.50, and is not reformatted.
        price.setValue(FilterRangeOptionModel.create("1.50", "3"));
        assertEquals("price between 1.50 and 3", price.toSql());

        FilterDateModel day = new FilterDateModel("startdate", "Start");
        // The date option holds its two days as "start,end". Each bound is compared through date()
        // on both sides, and the fragment starts with a space.
        day.setValue(new FilterOptionModel("January", "2024-01-01,2024-01-31"));
        assertEquals(" date(startdate) >= date('2024-01-01') and date(startdate) <= date('2024-01-31')", day.toSql());

        FilterDepartmentMultiSelectModel depts = new FilterDepartmentMultiSelectModel("dept", "Dept");
        // "A and 1 more" is only the label; the ids d1 and d2 become quoted entries in an in list.
        depts.setValue(new FilterOptionModel("A and 1 more", "d1,d2"));
        assertEquals("dept in ('d1','d2')", depts.toSql());

        // Control type 1 with multiple 0 gives a text model, type 17 with multiple 1 gives a
        // department multi-select, and type 15 gives null.
        assertTrue(FieldFilterFactory.initByType(context, field("recname", 1, 0)) instanceof FilterTextModel);
        assertTrue(FieldFilterFactory.initByType(context, field("dept", 17, 1)) instanceof FilterDepartmentMultiSelectModel);
        assertNull(FieldFilterFactory.initByType(context, field("icon", 15, 0)));
    }

    /**
     * Builds a field description that uses the name as its label too, with the given control type
     * and a view config where only the multiple flag is set.
     */
    private static FieldFilterDesModel field(String name, int controltype, int multiple) {
        FieldFilterDesModel field = new FieldFilterDesModel();
        field.setFieldname(name);
        field.setFieldlabel(name);
        field.setControltype(controltype);
        ViewConfigModel config = new ViewConfigModel();
        config.setMultiple(multiple);
        field.setViewconfig(config);
        return field;
    }
}
