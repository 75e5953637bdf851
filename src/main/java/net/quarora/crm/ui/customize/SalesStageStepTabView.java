/*
 * Provides a tab for a step strip: it inflates a fixed layout into itself, then binds a name label
 * and an icon. Callers set the text with setName and show or hide the icon with setIcon. Both rely
 * on init having run in the constructor, since they use the bound views.
 */
package net.quarora.crm.ui.customize;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.quarora.crm.R;

/**
 * 自定义阶段Tab导航View
 */

public class SalesStageStepTabView extends LinearLayout {

    @BindView(R.id.tab_push_name)
    TextView tv_name;

    @BindView(R.id.tab_push_icon)
    ImageView iv_icon;

    public SalesStageStepTabView(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(
                R.layout.tab_view_sales_stage_step,
                this);
        // Binding must follow inflate, because the views it looks up exist only once the layout
        // has been added to this view.
        ButterKnife.bind(this);
    }

    public void setName(String name) {
        this.tv_name.setText(name);
    }

    public void setIcon(boolean isShowIcon){
        if(isShowIcon) {
            iv_icon.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden icon takes up no room in the layout.
            iv_icon.setVisibility(GONE);
        }
    }
}
