/*
 * Toggles one panel through the bus and draws itself active while that panel is open or, for a
 * condition button, while the bus reports chosen conditions. A click sends the panel's ids through
 * the bus, and every part then gets onViewShow, so opening one panel turns the other buttons off.
 * The bus's onSubmit sets the filtered state, and its onOrder sets a sort button's text. Builder
 * fixes orderType before text, images and panel are applied.
 */
package net.quarora.crm.widget.filterfield.base;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.widget.filterfield.model.AbsFilterModel;

/**
 * A button of the filter bar that opens and closes its panel. It is drawn active (the first image,
 * blue text) while its panel is open or, for a condition button, while conditions are chosen; a
 * sort button shows the name of the chosen order.
 */
public class FilterLabelButton extends LinearLayout implements FilterEventBus.IFilterView {

    /**
     * Also used by FilterLabelOrderView to mark the current order, so both views share one
     * highlight colour.
     */
    protected static final int COLOR_ACTIVE = Color.rgb(0x3F, 0x7F, 0xD0);
    protected static final int COLOR_NORMAL = Color.rgb(0x66, 0x66, 0x66);

    protected final TextView textView;
    protected final ImageView imageView;
    protected FilterEventBus bus;
    /**
     * The panel this button toggles; its getViewId is compared with the id carried by each
     * onViewShow.
     */
    private FilterLabelContainerView.IContainerView contentView;
    private boolean orderType;
    private int imageActive;
    private int imageNormal;
    /**
     * showing and filtered are combined in refreshState; for a sort button filtered is never set,
     * so only showing counts.
     */
    private boolean showing;
    private boolean filtered;

    public FilterLabelButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 10dp converted to pixels for the screen density, e.g. 20px at density 2.0; the image
        // later gets half of it on its left.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Hidden until setText gets a non-null text, so an image-only button takes no space for
        // it.
        textView.setVisibility(GONE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        imageView = new ImageView(context);
        imageView.setPadding(pad / 2, 0, 0, 0);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton();
            }
        });
    }

    /** Opens the panel, or closes it when it is open. */
    public void clickButton() {
        // With no panel there is nothing to open, so the click is ignored.
        if (contentView == null) return;
        if (bus != null) {
            // Going through the bus lets the container show the panel, the scroll bar hide, and
            // the other buttons drop their own showing state.
            bus.onViewShow(contentView.getEventId(), contentView.getViewId(), !showing);
        } else {
            // Without a bus only this button's look changes; no panel is shown.
            onViewShow(contentView.getViewId(), !showing);
        }
    }

    public void setContentView(FilterLabelContainerView.IContainerView contentView) {
        this.contentView = contentView;
        // Registering through the bus also calls setEventBus on the panel; the bus skips a view it
        // already holds.
        if (bus != null) bus.register(contentView);
    }

    public FilterLabelContainerView.IContainerView getContentView() {
        return contentView;
    }

    public void setText(String text) {
        textView.setText(text);
        // Only null hides the text; an empty string keeps the view visible.
        textView.setVisibility(text == null ? GONE : VISIBLE);
    }

    public void setImage(int imageActive, int imageNormal) {
        this.imageActive = imageActive;
        this.imageNormal = imageNormal;
        refreshState();
    }

    protected void refreshState() {
        boolean active = showing || filtered;
        textView.setTextColor(active ? COLOR_ACTIVE : COLOR_NORMAL);
        int image = active ? imageActive : imageNormal;
        // Zero means no image was given, so the image shown before is kept.
        if (image != 0) imageView.setImageResource(image);
    }

    @Override
    public void setEventBus(FilterEventBus bus) {
        this.bus = bus;
    }

    @Override
    public void onViewShow(String viewId, boolean show) {
        // A close sent by the bus carries a null viewId, and another panel carries its own id;
        // both turn this button off.
        showing = show && contentView != null && contentView.getViewId().equals(viewId);
        refreshState();
    }

    @Override
    public void onSubmit(List<AbsFilterModel> filters) {
        // Sort buttons ignore conditions, so they are active only while their panel is open.
        if (orderType) return;
        // After BaseFilterEvent.clearFilter the bus sends an empty list, so the button goes back
        // to normal.
        filtered = filters != null && !filters.isEmpty();
        refreshState();
    }

    @Override
    public void onOrder(AbsFilterModel order) {
        // A null order keeps the current text.
        if (orderType && order != null) setText(order.getLabel());
    }

    public static class Builder {
        private boolean orderType;
        private String text;
        private int imageActive;
        private int imageNormal;
        private FilterLabelContainerView.IContainerView contentView;

        /** A sort button: its text follows the chosen order. */
        public Builder setOrderType(boolean orderType) {
            this.orderType = orderType;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /** The image while active, then the normal one. */
        public Builder setImage(int imageActive, int imageNormal) {
            this.imageActive = imageActive;
            this.imageNormal = imageNormal;
            return this;
        }

        public Builder setContentView(FilterLabelContainerView.IContainerView contentView) {
            this.contentView = contentView;
            return this;
        }

        public FilterLabelButton create(Context context) {
            FilterLabelButton button = new FilterLabelButton(context);
            // Set directly before setText and setImage; setImage calls refreshState, so the first
            // image is drawn here.
            button.orderType = orderType;
            button.setText(text);
            button.setImage(imageActive, imageNormal);
            // At this point the button has no bus, so the panel joins the bus only when the button
            // itself is registered.
            button.setContentView(contentView);
            return button;
        }
    }
}
