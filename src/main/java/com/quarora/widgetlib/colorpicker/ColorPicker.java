/*
 * Builder-style colour chooser: the setters store options and return this, and show builds the
 * whole dialog layout in code each time and shows it in a CustomDialog. Colours are kept as
 * strings and parsed with Color.parseColor when swatches are built, when the selection border is
 * redrawn and when OK is pressed. selected survives across show calls on the same instance. With
 * default buttons, a swatch click only moves the selection and OK reports it; without them, the
 * swatch click reports and closes.
 */
package com.quarora.widgetlib.colorpicker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色选择对话框：按列排出色块，选中的色块有边框；点色块（或在有默认按钮时点确定）把序号和颜色交给监听
 */
public class ColorPicker {

    private final Activity activity;
    private OnChooseColorListener listener;
    /**
     * Strings such as "#RRGGBB" accepted by Color.parseColor, which throws
     * IllegalArgumentException for unknown formats while show runs.
     */
    private List<String> colors = new ArrayList<>();
    private String title;
    /**
     * Compared with each parsed colour in show; the first equal entry is preselected.
     */
    private int defaultColor;
    /**
     * Swatch size in dp, converted to px in show.
     */
    private int buttonWidth = 40;
    private int buttonHeight = 40;
    /**
     * show clamps this to at least 1.
     */
    private int columns = 5;
    private boolean defaultButtons = true;
    /**
     * -1 means nothing is selected; it persists across show calls.
     */
    private int selected = -1;

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPicker setColors(List<String> colors) {
        this.colors = colors;
        return this;
    }

    public ColorPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPicker setDefaultColorButton(int color) {
        this.defaultColor = color;
        return this;
    }

    /**
     * 色块宽高（dp）
     */
    public ColorPicker setColorButtonSize(int width, int height) {
        this.buttonWidth = width;
        this.buttonHeight = height;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    /**
     * true 时不显示确定/取消按钮，点色块即选定
     */
    public ColorPicker disableDefaultButtons(boolean disable) {
        this.defaultButtons = !disable;
        return this;
    }

    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        // 12dp of padding; swatch margins are a third of it, so density 2 gives 24 px padding and
        // 8 px margins.
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        final CustomDialog dialog = new CustomDialog(activity, root);
        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setPadding(0, 0, 0, pad);
            root.addView(titleView);
        }
        GridLayout grid = new GridLayout(activity);
        // At least one column; 12 colours in 5 columns fill 3 rows.
        grid.setColumnCount(Math.max(1, columns));
        root.addView(grid);
        final List<View> buttons = new ArrayList<>();
        for (int i = 0; i < colors.size(); i++) {
            final int position = i;
            final int color = Color.parseColor(colors.get(i));
            // Only the first matching entry is preselected, and only when no earlier show or click
            // has already set a selection.
            if (color == defaultColor && selected < 0) {
                selected = i;
            }
            View button = new View(activity);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // dp to px: 40dp at density 2 gives 80 px.
            lp.width = (int) (buttonWidth * density);
            lp.height = (int) (buttonHeight * density);
            lp.setMargins(pad / 3, pad / 3, pad / 3, pad / 3);
            grid.addView(button, lp);
            buttons.add(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With default buttons, a click only moves the border, and the choice is
                    // reported on OK.
                    selected = position;
                    mark(buttons);
                    // Without buttons, the click closes the dialog and reports the colour
                    // immediately.
                    if (!defaultButtons) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onChooseColor(position, color);
                        }
                    }
                }
            });
        }
        // Marking runs after all swatches exist, so a preselected swatch shows its border from the
        // start.
        mark(buttons);
        if (defaultButtons) {
            LinearLayout bar = new LinearLayout(activity);
            bar.setGravity(Gravity.END);
            Button cancel = new Button(activity);
            cancel.setText(android.R.string.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            bar.addView(cancel);
            Button ok = new Button(activity);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // OK with nothing selected closes the dialog without any callback; onCancel
                    // comes only from Cancel.
                    if (listener != null && selected >= 0) {
                        // Re-parses the chosen entry from the current colors list.
                        listener.onChooseColor(selected, Color.parseColor(colors.get(selected)));
                    }
                }
            });
            bar.addView(ok);
            root.addView(bar);
        }
        dialog.show();
    }

    private void mark(List<View> buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            // Each call gives every swatch a fresh drawable with 6 px corners, and the selected
            // one gets a 4 px dark border. Button i is coloured from colors entry i, so both lists
            // must stay in the same order.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor(colors.get(i)));
            bg.setCornerRadius(6);
            if (i == selected) {
                bg.setStroke(4, Color.DKGRAY);
            }
            buttons.get(i).setBackground(bg);
        }
    }
}
