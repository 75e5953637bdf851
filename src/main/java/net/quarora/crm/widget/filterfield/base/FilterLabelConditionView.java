/*
 * Shows one row per condition and keeps each row's value on its model: typing writes it on every
 * change, and a picker writes it when it returns. Confirm hands all conditions to the bus, which
 * keeps those with a value, closes panels and passes them to the other views and to the screen's
 * BaseFilterEvent. The bus's onSubmit back to this panel clears any condition it was not given, so
 * the rows follow chips removed from the scroll bar or a cleared filter. The condition list is
 * built lazily by getConditions; refreshRows does nothing before that.
 */
package net.quarora.crm.widget.filterfield.base;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.widget.filterfield.model.AbsFilterModel;
import net.quarora.crm.widget.filterfield.model.FilterOptionModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterDesktopRelatedRequestModel;
import net.quarora.crm.widget.filterfield.model.expand.FilterTextModel;

/**
 * The conditions panel: one row per condition (typed, or picked through the condition's own
 * picker), "Reset" clears the rows and "Confirm" makes the rows with a value the list's filters.
 * The rows come from initConditions, asked for the first time the panel is needed.
 */
public abstract class FilterLabelConditionView extends LinearLayout implements FilterLabelContainerView.IContainerView {

    /**
     * A random id per instance, so two panels in one container never share a key; eventId is
     * derived from it and is what the bus matches when it sends one value to a panel.
     */
    private final String viewId = "condition_" + UUID.randomUUID();
    private final String eventId = "event_" + viewId;
    private final LinearLayout rows;
    /**
     * Stays null until getConditions first runs.
     */
    private List<AbsFilterModel> conditions;
    private FilterEventBus bus;

    public FilterLabelConditionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scroll.addView(rows);
        // weighted, so a long list shrinks to leave the buttons on screen
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        Button reset = new Button(context);
        reset.setText("Reset");
        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls getConditions rather than the field so Reset works before the rows exist;
                // the list's filters stay as they are until Confirm.
                for (AbsFilterModel model : getConditions()) model.clearValue();
                refreshRows();
            }
        });
        Button confirm = new Button(context);
        confirm.setText(R.string.common_confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All conditions are sent; without a bus Confirm has no effect.
                if (bus != null) bus.onSubmit(eventId, getConditions());
            }
        });
        buttons.addView(reset, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The conditions this panel offers. */
    protected abstract List<AbsFilterModel> initConditions();

    public List<AbsFilterModel> getConditions() {
        if (conditions == null) {
            List<AbsFilterModel> list = initConditions();
            // A null from initConditions becomes an empty list, so later loops never see null.
            conditions = list == null ? new ArrayList<AbsFilterModel>() : list;
            // Runs after the assignment because refreshRows returns early while conditions is
            // null.
            refreshRows();
        }
        return conditions;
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
    public void setEventBus(FilterEventBus bus) {
        this.bus = bus;
    }

    @Override
    public void onViewShow(String viewId, boolean show) {
        // Opening this panel is what first builds its rows; other panels' ids and closes are
        // ignored.
        if (show && this.viewId.equals(viewId)) getConditions();
    }

    /** Takes a condition's value (matched by filter id), e.g. to restore an earlier choice. */
    @Override
    public void onReceive(AbsFilterModel model) {
        for (AbsFilterModel condition : getConditions()) {
            // Skips the received instance itself and conditions without an id. For example, a
            // model with id "status", text "Open" and value "1" gives every other "status"
            // condition the option ("Open", "1").
            if (condition != model && condition.getFilterId() != null && condition.getFilterId().equals(model.getFilterId())) {
                condition.setValue(new FilterOptionModel(model.getTextValue(), model.getValue()));
            }
        }
        refreshRows();
    }

    /** The rows follow the list's filters: a condition not among them is cleared. */
    @Override
    public void onSubmit(List<AbsFilterModel> filters) {
        for (AbsFilterModel model : getConditions()) {
            // Uses contains, so a condition counts as chosen when the list holds an equal model;
            // an empty list clears every row.
            if (!filters.contains(model)) model.clearValue();
        }
        refreshRows();
    }

    @Override
    public void onOrder(AbsFilterModel order) {
    }

    private void refreshRows() {
        if (conditions == null) return;
        // All rows are rebuilt from the models' values; nothing is read back from the old views.
        rows.removeAllViews();
        for (AbsFilterModel model : conditions) rows.addView(createRow(model));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private View createRow(final AbsFilterModel model) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(12), dp(6), dp(12), dp(6));
        TextView label = new TextView(getContext());
        label.setText(model.getLabel());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A fixed 100dp label keeps the inputs of all rows lined up.
        row.addView(label, new LayoutParams(dp(100), LayoutParams.WRAP_CONTENT));
        // Text conditions get an input field; every other input mode shows the chosen text and
        // opens the condition's picker on tap.
        if (model.getInputMode() == AbsFilterModel.InputMode.Text) {
            EditText input = new EditText(getContext());
            input.setSingleLine(true);
            input.setHint(getContext().getString(R.string.common_pleaseinput) + model.getLabel());
            if (model instanceof FilterTextModel) {
                FilterTextModel text = (FilterTextModel) model;
                input.setInputType(text.getEditTextInputType());
                // The maximum length comes from the model, so each text condition can cap its own
                // input.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(text.getMaxLength())});
            }
            // Filled before the watcher is added, so loading the value does not write it back to
            // the model.
            input.setText(model.getValue());
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change stores the trimmed text at once, so Confirm reads the models
                    // and never the fields.
                    model.setValue(s.toString().trim());
                }
            });
            row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        } else {
            final TextView value = new TextView(getContext());
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            value.setPadding(0, dp(8), 0, dp(8));
            value.setHint(getContext().getString(R.string.common_pleasechoose) + model.getLabel());
            // The hint shows while the model has no text value.
            value.setText(model.getTextValue());
            row.addView(value, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(model, value);
                }
            });
        }
        return row;
    }

    private void select(final AbsFilterModel model, final TextView value) {
        // A related condition gets the current value of the condition whose filter id is its
        // related field id before its picker opens; if several match, the last one wins.
        if (model instanceof FilterDesktopRelatedRequestModel) {
            FilterDesktopRelatedRequestModel related = (FilterDesktopRelatedRequestModel) model;
            for (AbsFilterModel control : conditions) {
                if (control.getFilterId() != null && control.getFilterId().equals(related.getRelatedFieldId())) {
                    related.setControlValue(control.getValue());
                }
            }
        }
        // The picker answers later through the callback, which updates the model and only this
        // row's text instead of rebuilding all rows.
        model.onSelect(getContext(), new AbsFilterModel.SelectCallback() {
            @Override
            public void onResult(FilterOptionModel option) {
                model.setValue(option);
                value.setText(model.getTextValue());
            }
        });
    }
}
