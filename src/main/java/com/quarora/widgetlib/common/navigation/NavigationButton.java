/*
 * A title-bar button that places a white single-line TextView and an ImageView centered in a
 * FrameLayout and shows one of them at a time. The setButton variants choose text or icon, hide
 * the other, set the click listener when one is given, and make the button visible; it starts
 * hidden. Each setter returns the button so calls can be chained.
 */
package com.quarora.widgetlib.common.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 标题栏上的按钮：显示文字或图标
 */
public class NavigationButton extends FrameLayout {

    private TextView textView;
    private ImageView imageView;

    public NavigationButton(Context context) {
        this(context, null);
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 10 dp in pixels, used as left and right padding.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        textView.setSingleLine();
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts as GONE, so an unused button takes no room in the title bar.
        hide();
    }

    public NavigationButton setButton(int resId, OnClickListener listener) {
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
        // The text view is hidden but keeps its text, so getButtonText still returns the last text
        // set.
        textView.setVisibility(View.GONE);
        setOnClickListener(listener);
        show();
        return this;
    }

    public NavigationButton setButton(String text, OnClickListener listener) {
        setText(text);
        setOnClickListener(listener);
        show();
        return this;
    }

    /**
     * 只换文字，点击事件不变
     */
    public NavigationButton setButton(String text) {
        setText(text);
        show();
        return this;
    }

    /**
     * Switches to text mode without changing the button's own visibility or its listener.
     */
    public void setText(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    public String getButtonText() {
        // Returns the text even while the icon is showing.
        return textView.getText().toString();
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
