/*
 * Keeps the conditions with a value from each onSubmit, draws one chip per condition and hides
 * itself while a panel is open or no chip is left. Tapping a chip clears that condition and
 * submits the rest through the bus, so the condition panel clears its row and BaseFilterEvent
 * reloads the list.
 */
package net.quarora.crm.widget.filterfield.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.widget.filterfield.model.AbsFilterModel;

/**
 * A scrolling row of the chosen conditions ("Label: text ×"). Tapping a condition removes it and
 * the list reloads without it. Hidden while a panel is open or when nothing is chosen.
 */
public class FilterLabelScrollBar extends HorizontalScrollView implements FilterEventBus.IFilterView {

    private final LinearLayout layout;
    /**
     * The conditions with a value from the last onSubmit, in the order received; the chips follow
     * this order.
     */
    private final List<AbsFilterModel> options = new ArrayList<>();
    private FilterEventBus bus;
    /**
     * Set by each onViewShow; the bus's close sends false, so the bar comes back after Confirm or
     * a picked order.
     */
    private boolean panelShown;

    public FilterLabelScrollBar(Context context) {
        this(context, null);
    }

    public FilterLabelScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        addView(layout);
        // Starts hidden, since nothing is chosen yet.
        setVisibility(GONE);
    }

    /** The conditions shown now. */
    public List<AbsFilterModel> getOptions() {
        return new ArrayList<>(options);
    }

    @Override
    public void setEventBus(FilterEventBus bus) {
        this.bus = bus;
    }

    @Override
    public void onViewShow(String viewId, boolean show) {
        // Any panel opening hides the bar; the viewId does not matter here.
        panelShown = show;
        refreshVisibility();
    }

    @Override
    public void onSubmit(List<AbsFilterModel> filters) {
        options.clear();
        if (filters != null) {
            for (AbsFilterModel model : filters) {
                // Filters by hasValue again, since a direct call may pass conditions that have no
                // value.
                if (model.hasValue()) options.add(model);
            }
        }
        // All chips are rebuilt from options, so a removed condition leaves no chip behind.
        layout.removeAllViews();
        for (AbsFilterModel model : options) layout.addView(createChip(model));
        refreshVisibility();
    }

    @Override
    public void onOrder(AbsFilterModel order) {
    }

    private void refreshVisibility() {
        // Visible only with no panel open and at least one condition.
        setVisibility(!panelShown && !options.isEmpty() ? VISIBLE : GONE);
    }

    private View createChip(final AbsFilterModel model) {
        // 6dp in pixels; the chip uses twice that for side padding and corner radius, e.g. 12dp.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        TextView chip = new TextView(getContext());
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        chip.setTextColor(Color.rgb(0x3F, 0x7F, 0xD0));
        chip.setPadding(pad * 2, pad, pad * 2, pad);
        chip.setSingleLine(true);
        // For label "Status" and text "Open" the chip reads "Status: Open  ×".
        chip.setText(model.getLabel() + ": " + model.getTextValue() + "  ×");
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(pad * 2);
        background.setColor(Color.rgb(0xE8, 0xF0, 0xFB));
        chip.setBackgroundDrawable(background);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad, pad, 0, pad);
        chip.setLayoutParams(lp);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(model);
            }
        });
        return chip;
    }

    private void remove(AbsFilterModel model) {
        // Clearing first means the condition panel sees no value on it, and the bus's filtering
        // would drop it anyway.
        model.clearValue();
        // Works on a copy, so options only changes through the onSubmit that follows; remove drops
        // the first equal model.
        List<AbsFilterModel> rest = getOptions();
        rest.remove(model);
        if (bus != null) {
            // The list form of onSubmit does not route by event id, so an empty id is enough; it
            // closes panels, updates every view and reloads the list.
            bus.onSubmit("", rest);
        } else {
            // Without a bus only the chips are redrawn; the list is not reloaded.
            onSubmit(rest);
        }
    }
}
