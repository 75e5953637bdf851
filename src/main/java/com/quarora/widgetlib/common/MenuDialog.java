/*
 * Builds a dialog with no window title, containing an optional title row and one text row per item
 * in a white vertical LinearLayout. Builder collects the title, the items and a
 * DialogInterface.OnClickListener; create lays out the rows and sets each one to report its index.
 * When a listener is set, a tap only calls it with the dialog and the index, so closing the dialog
 * is left to the listener. Without a listener, a tap dismisses the dialog.
 */
package com.quarora.widgetlib.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 菜单对话框：可选标题加一列选项，点选项时把序号交给监听
 */
public class MenuDialog extends Dialog {

    public MenuDialog(Context context) {
        super(context);
        // Removes the window title; the content is set later by Builder.create.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String[] items;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The listener may be null; item taps then just dismiss the dialog.
         */
        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }

        public MenuDialog create() {
            final MenuDialog dialog = new MenuDialog(context);
            // This is 14 dp in pixels, used as padding on every row.
            int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            // A null title adds no header row, while an empty string still adds one.
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(17);
                titleView.setTextColor(Color.BLACK);
                titleView.setPadding(pad, pad, pad, pad);
                root.addView(titleView);
            }
            // A null items array gives a dialog that shows at most the title.
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    // Copied into a final local so each click handler keeps its own index; for
                    // example, the third row reports 2.
                    final int which = i;
                    TextView item = new TextView(context);
                    item.setText(items[i]);
                    item.setTextSize(16);
                    item.setTextColor(Color.DKGRAY);
                    item.setPadding(pad, pad, pad, pad);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClick(dialog, which);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    root.addView(item);
                }
            }
            dialog.setContentView(root);
            return dialog;
        }
    }
}
