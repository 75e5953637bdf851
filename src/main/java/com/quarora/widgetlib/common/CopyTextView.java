/*
 * A TextView that, on a long press, copies its current text to the system clipboard as plain text
 * labelled "text" and shows a short toast. Both constructors end in the two-argument one, which
 * installs the listener.
 */
package com.quarora.widgetlib.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 长按把文字复制到剪贴板的 TextView
 */
public class CopyTextView extends TextView {

    public CopyTextView(Context context) {
        this(context, null);
    }

    public CopyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", getText()));
                Toast.makeText(getContext(), "\u5DF2\u590D\u5236", Toast.LENGTH_SHORT).show();
                // Returning true marks the long press as consumed, so no ordinary click follows
                // it.
                return true;
            }
        });
    }
}
