package net.quarora.crm.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;

/**
 * Shown in place of an empty list: a line of text ("no data", or the search/filter text). A tap
 * asks the listener to load again.
 */
public class ListViewEmptyLayout extends LinearLayout {

    public interface OnEmptyListener {
        void onEmptyClick();
    }

    private final TextView textView;
    private OnEmptyListener listener;

    public ListViewEmptyLayout(Context context) {
        this(context, null);
    }

    public ListViewEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.common_nodata);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onEmptyClick();
            }
        });
    }

    public void setOnEmptyListener(OnEmptyListener listener) {
        this.listener = listener;
    }

    /** Text for a list that has no rows at all. */
    public void setNormalEmpty(String text) {
        textView.setText(text);
    }

    /** Text for a list that a search or filter left empty. */
    public void setSearchEmpty(String text) {
        textView.setText(text);
    }
}
