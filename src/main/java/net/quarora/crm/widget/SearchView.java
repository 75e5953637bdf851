/*
 * Builds a horizontal row: a one-line input that takes all spare width, then a padded text button
 * that stays hidden until setTextButton gives it a label and a click handler.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search box: a one-line input with a text button ("search") at its end.
 */
public class SearchView extends LinearLayout {

	private final EditText editText;
	private final TextView textButton;

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		editText = new EditText(context);
		editText.setSingleLine(true);
		// Zero width with weight 1 makes the input fill whatever space the button leaves.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		textButton = new TextView(context);
		// 10 dp in pixels, used as the button's padding on all four sides.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		textButton.setPadding(pad, pad, pad, pad);
		// GONE rather than INVISIBLE, so the input spans the whole row until a button is set.
		textButton.setVisibility(GONE);
		addView(textButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setTextButton(String text, OnClickListener listener) {
		textButton.setText(text);
		textButton.setOnClickListener(listener);
		textButton.setVisibility(VISIBLE);
	}

	public EditText getEditText() {
		return editText;
	}
}
