/*
 * A vertical field row with a title and a content line, inflated from its own layout and bound
 * through ButterKnife. setContent hides the content line when the value is empty.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.quarora.crm.R;

/**
 * 动态表单的item
 */

public class ViewStubDynamicText extends LinearLayout {
    @BindView(R.id.tv_item_name)
    TextView tv_title;
    @BindView(R.id.item_customerdynamic_content)
    TextView tv_content;

    public ViewStubDynamicText(Context context) {
        super(context);
        init();
    }


    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        // Full width and wrap-content height are set here, so a parent calling addView without
        // params uses them.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.viewstub_dynamic_item_text_layout, this);
        // Binding has to come after the inflate, because it looks up tv_item_name and
        // item_customerdynamic_content among the inflated children.
        ButterKnife.bind(this);

        Drawable drawable = getResources().getDrawable(R.drawable.notify_gray_dot);
        // setCompoundDrawables draws nothing without bounds, so the dot is sized to its minimum
        // width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_title.setCompoundDrawables(drawable, null, null, null);
    }



    public void setTitle(String tex) {
        tv_title.setText(tex);
    }

    public void setContent(String str) {
        // Null and empty strings both hide the content, so a reused row no longer shows text it
        // held earlier.
        if(TextUtils.isEmpty(str)){
            tv_content.setVisibility(GONE);
        }else {
            tv_content.setVisibility(VISIBLE);
            tv_content.setText(str);
        }
    }
}
