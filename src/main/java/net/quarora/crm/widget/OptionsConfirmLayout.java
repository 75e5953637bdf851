/*
 * A bar shows how many options are selected, an arrow icon and a confirm button, inflated from a
 * layout into this LinearLayout. Clicks go to one listener: the button calls OnConfirmClick, and a
 * tap elsewhere on the bar calls OnLayoutClick.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreScreenUtil;

public class OptionsConfirmLayout extends LinearLayout {

    OnLayoutClickListener listener;

    TextView tv_options;
    ImageView nav_options;
    Button btn_confirm;

    public OptionsConfirmLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 45 dp is converted to pixels for the current screen density.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CoreScreenUtil.dip2px(getContext(), 45.0)));
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.light_black));
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The two-argument inflate attaches the layout's views directly to this bar.
        layoutInflater.inflate(R.layout.layout_options_confirm, this);
        tv_options = (TextView) findViewById(R.id.tv_optionsnum);
        nav_options = (ImageView) findViewById(R.id.nav_options);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, both kinds of click are ignored.
                if (listener != null) listener.OnConfirmClick();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.OnLayoutClick();
            }
        });
    }

    /**
     * For example, count 2 and max 5 give "已选(2/5)" when multiple selection is on, and "已选(2)"
     * otherwise.
     */
    public void setTextDetail(int count, int max, boolean isSelectMutiple) {
        if (isSelectMutiple) {
            setTextDetail(count, max);
        } else {
            setTextDetail(count);
        }
    }

    public void setTextDetail(int count, int max) {
        tv_options.setText("已选(" + count + "/" + max + ")");
    }

    public void setTextDetail(int count) {
        tv_options.setText("已选(" + count + ")");
    }

    public void setOnLayoutClickListener(OnLayoutClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes an int, so it is a separate overload from View.setRotation(float). It turns the arrow
     * to the given absolute angle over 400 ms; calling with 180 and then 0 flips it back.
     */
    public void setRotation(int degrees) {
        nav_options.animate().rotation(degrees).setDuration(400);
    }

    public interface OnLayoutClickListener {

        public void OnConfirmClick();

        public void OnLayoutClick();
    }

}
