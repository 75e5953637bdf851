/*
 * Builds a settings-style row in code from the android:src and android:text given in layout XML.
 * The screen then sets the description, the red dot and the page a tap opens. The icon is added
 * only when the layout supplies one. The label, description, dot and arrow always follow, in that
 * order from left to right.
 */
package net.quarora.crm.widget.myself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the "Mine" page: icon, label, a right-hand description, a red notice dot and an
 * arrow. The layout gives the label and icon as android:text and android:src.
 */
public class MySelfItemView extends LinearLayout {

    private final TextView label;
    private final TextView labelDescrit;
    /**
     * Hidden until setNoticePoint shows it.
     */
    private final View noticePoint;

    public MySelfItemView(Context context) {
        this(context, null);
    }

    public MySelfItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        // Indexes 0 and 1 below follow the order of this attribute array, so the array and the
        // getDrawable and getText calls must stay in step.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        Drawable icon = a.getDrawable(0);
        CharSequence text = a.getText(1);
        // Values read before recycle stay valid; the TypedArray itself must not be used after this
        // call.
        a.recycle();

        // Without android:src the row starts directly with the label, with no empty gap.
        if (icon != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(icon);
            LayoutParams lp = new LayoutParams(dp(24), dp(24));
            lp.rightMargin = dp(12);
            addView(image, lp);
        }
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setText(text);
        // Weight 1 lets the label fill the spare width, pushing the description, dot and arrow to
        // the right edge.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        labelDescrit = new TextView(context);
        labelDescrit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(labelDescrit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        noticePoint = new View(context);
        // An oval drawn on the square 8 dp view gives a round dot.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        noticePoint.setBackgroundDrawable(dot);
        // GONE is used rather than INVISIBLE, so the hidden dot and its left margin take no space.
        noticePoint.setVisibility(GONE);
        LayoutParams dotLp = new LayoutParams(dp(8), dp(8));
        dotLp.leftMargin = dp(6);
        addView(noticePoint, dotLp);
        TextView arrow = new TextView(context);
        arrow.setText(">");
        arrow.setPadding(dp(8), 0, 0, 0);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** A tap on the row opens this activity. */
    public void setNextPage(final Class<? extends Activity> page) {
        // This replaces any earlier click listener, so only the page from the last call opens.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), page));
            }
        });
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setLabelDescrit(String text) {
        labelDescrit.setText(text);
    }

    /** View.VISIBLE or View.GONE for the red dot. */
    public void setNoticePoint(int visibility) {
        noticePoint.setVisibility(visibility);
    }
}
