/*
 * A navigation bar whose center title shows the selected menu item followed by a marker character.
 * Tapping the title drops down a popup that lists every item, and picking an unselected one makes
 * it the selected item. Items live in one list owned by the bar. The selection is the flag on each
 * model, and select leaves exactly one item flagged: it sends onNormal to an item that loses the
 * flag and onSelect to the chosen one. Call build after adding items, because build first picks an
 * item and writes the title.
 */
package com.quarora.widgetlib.common.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarora.widgetlib.common.titlemenu.TitleMenuModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单标题栏：标题显示选中项，点击标题弹出全部菜单项，选中一项时通知它的事件，原选中项变为普通
 */
public class NavigationTitleMenu extends NavigationContainer {

    /**
     * Menu entries in display order. The selection is kept in each model's flag, not in an index.
     */
    private final List<TitleMenuModel> items = new ArrayList<>();
    private TextView titleView;

    public NavigationTitleMenu(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Every tap on the title calls showMenu, which returns at once when there are fewer than
        // two items.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        centerLayout.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * 名称，有数量时带上数量
     */
    public static String getShowText(TitleMenuModel model) {
        // A null or empty count shows the bare name. For example, name Inbox with count 3 gives
        // Inbox(3).
        if (TextUtils.isEmpty(model.getCount())) {
            return model.getName();
        }
        return model.getName() + "(" + model.getCount() + ")";
    }

    public NavigationTitleMenu addItem(TitleMenuModel model) {
        items.add(model);
        return this;
    }

    public NavigationTitleMenu setItems(List<TitleMenuModel> models) {
        // Copying first means that passing getItems() itself, which is this same list, is not
        // emptied by clear before addAll.
        List<TitleMenuModel> copy = new ArrayList<>(models);
        items.clear();
        items.addAll(copy);
        return this;
    }

    /**
     * Returns the live list, so edits made through it change the menu but do not redraw the title.
     */
    public List<TitleMenuModel> getItems() {
        return items;
    }

    public TitleMenuModel getSelectedItem() {
        // Returns the first flagged item in list order, or null if none is flagged.
        for (TitleMenuModel model : items) {
            if (model.isSelected()) {
                return model;
            }
        }
        return null;
    }

    /**
     * 没有选中项时选中第一项；其余项先变为普通，再通知选中项
     */
    @Override
    public NavigationTitleMenu build() {
        // With no items there is nothing to select, and the title is left unchanged.
        if (items.isEmpty()) {
            return this;
        }
        TitleMenuModel selected = getSelectedItem();
        if (selected == null) {
            // Falls back to the first item when none arrived flagged. select then flags it and
            // fires its onSelect.
            selected = items.get(0);
        }
        select(selected);
        return this;
    }

    /**
     * 数量等变化后重画标题
     */
    public void refresh(List<TitleMenuModel> models) {
        // Unlike select, refresh fires no events. It only rewrites the title from the new list's
        // flagged item, and clears the title when none is flagged.
        setItems(models);
        TitleMenuModel selected = getSelectedItem();
        titleView.setText(selected == null ? "" : getShowText(selected) + " \u25BE");
    }

    public void select(TitleMenuModel model) {
        for (TitleMenuModel item : items) {
            // Compared by reference, so an equal but distinct model is still cleared.
            if (item != model) {
                boolean wasSelected = item.isSelected();
                item.setSelected(false);
                // onNormal fires only for items that were flagged, so items that were already
                // normal get no event.
                if (wasSelected && item.getEvent() != null) {
                    item.getEvent().onNormal();
                }
            }
        }
        // The chosen model is flagged after the others are cleared. Its onSelect fires last, even
        // if it was already selected.
        model.setSelected(true);
        titleView.setText(getShowText(model) + " \u25BE");
        if (model.getEvent() != null) {
            model.getEvent().onSelect();
        }
    }

    private void showMenu() {
        // With one item or none there is nothing to switch to, so no popup appears.
        if (items.size() < 2) {
            return;
        }
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // A focusable popup, full width and as tall as its rows.
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 12 dp converted to pixels; for example, density 3.0 gives 36 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (final TitleMenuModel model : items) {
            TextView item = new TextView(getContext());
            item.setText(getShowText(model));
            item.setTextSize(16);
            item.setPadding(pad, pad, pad, pad);
            // The selected row is drawn in the accent color and the others in dark gray.
            item.setTextColor(model.isSelected() ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed first. select runs only when the row changes, so
                    // picking the current item fires no events.
                    popup.dismiss();
                    if (!model.isSelected()) {
                        select(model);
                    }
                }
            });
            list.addView(item);
        }
        // A background drawable is set together with outside-touchable, so a touch outside the
        // popup closes it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        // Anchored below the whole bar, not below the title alone.
        popup.showAsDropDown(this);
    }

    @Override
    public NavigationTitleMenu setRightButton(String text, OnClickListener listener) {
        // Overridden only to return this type for chaining.
        super.setRightButton(text, listener);
        return this;
    }

    @Override
    public NavigationTitleMenu setRightButton(int resId, OnClickListener listener) {
        super.setRightButton(resId, listener);
        return this;
    }
}
