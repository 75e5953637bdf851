/*
 * A horizontal bar holding a rounded single-line EditText that takes the spare width, plus a text
 * button that stays hidden until setTextButton is called. After each edit the text is trimmed and
 * passed to the OnSearchListener: onSearchEmpty when nothing is left, otherwise onSearchChange
 * with the trimmed text. Only the most recent listener is kept, and edits made before one is set
 * are not reported.
 */
package com.quarora.widgetlib.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搜索框：输入框加右侧文字按钮；输入变化时通知 OnSearchListener（清空时 onSearchEmpty）
 */
public class SearchView extends LinearLayout {

    private EditText editText;
    private TextView textButton;
    /**
     * Receives the trimmed text after each change; it may be null.
     */
    private OnSearchListener onSearchListener;

    public interface OnSearchListener {
        void onSearchEmpty();

        void onSearchChange(String key);
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // This is 8 dp in pixels, reused for the outer padding, the field padding and the field's
        // corner radius.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        editText = new EditText(context);
        editText.setSingleLine();
        editText.setTextSize(14);
        editText.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setStroke(1, Color.LTGRAY);
        bg.setCornerRadius(pad);
        editText.setBackground(bg);
        editText.setHint("\u641C\u7D22");
        // A width of 0 with weight 1 lets the field take all the space the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        textButton = new TextView(context);
        textButton.setPadding(pad, 0, 0, 0);
        // GONE, so the button takes no width until setTextButton shows it.
        textButton.setVisibility(GONE);
        addView(textButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onSearchListener == null) {
                    return;
                }
                // Input of only whitespace counts as empty: "  " calls onSearchEmpty, while " ab "
                // calls onSearchChange with "ab".
                if (TextUtils.isEmpty(s.toString().trim())) {
                    onSearchListener.onSearchEmpty();
                } else {
                    onSearchListener.onSearchChange(s.toString().trim());
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setMaxLength(int length) {
        // Replaces all existing input filters with a single length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * 右侧文字按钮（如“搜索”）
     */
    public void setTextButton(String text, View.OnClickListener listener) {
        textButton.setText(text);
        textButton.setOnClickListener(listener);
        // Later calls replace the text and listener of this same button.
        textButton.setVisibility(VISIBLE);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.onSearchListener = listener;
    }

    public void clearText() {
        // This goes through the text watcher, so a listener that is set receives onSearchEmpty.
        editText.setText("");
    }
}
