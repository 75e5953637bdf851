/*
 * A lighter key-event row that inflates the same layout: callers set its name and icon, and a
 * click toggles the checkbox. It holds no event object, so the checked state exists only in the
 * view.
 */
package net.quarora.crm.ui.customize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.quarora.crm.R;

/**
 * 机会阶段项
 *
 */
public class SalesStageKyeEvent extends LinearLayout implements View.OnClickListener {

    @BindView(R.id.item_key_event_cb)
    CheckBox cb_keyEvent;
    @BindView(R.id.iv_key_event_file_icon)
    ImageView iv_icon;
    @BindView(R.id.tv_key_event_name)
    TextView tv_name;

    public SalesStageKyeEvent(Context context) {
        super(context);
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_sales_stage_key_event, this);
        ButterKnife.bind(this);
        // The row listens to its own clicks, which is the v == this case in onClick.
        setOnClickListener(this);
    }

    public void setName(String name) {
        tv_name.setText(name);
    }

    public void setIcon(int isUploadFile) {
        // A value of 0 hides the icon and 1 shows it; other values leave the icon as inflated.
        if (isUploadFile==0){
            iv_icon.setVisibility(GONE);
        }else if (isUploadFile==1){
            iv_icon.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Toggles when the row itself or a view with the checkbox id is clicked; a click from any
        // other view does nothing.
        if (v == this || id == R.id.item_key_event_cb) {
            if (cb_keyEvent.isChecked()){
                cb_keyEvent.setChecked(false);
            }else{
                cb_keyEvent.setChecked(true);
            }
        }
    }
}
