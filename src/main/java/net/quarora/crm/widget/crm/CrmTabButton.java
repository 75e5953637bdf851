/*
 * Shows a count and a label. The label is fixed at construction, and refreshView later sets the
 * count and the click listener together.
 */
package net.quarora.crm.widget.crm;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.quarora.crm.R;

public class CrmTabButton extends LinearLayout {

    @BindView(R.id.crm_tv_count)
    TextView textValue;
    @BindView(R.id.crm_tv_countlabel)
    TextView textLabel;


    public CrmTabButton(Context context, String label) {
        super(context);
        initView(label);
    }

    private void initView(String label) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_tabpagermenu_button, this);
        // bind must come after inflate, because it looks up crm_tv_count and crm_tv_countlabel
        // among the inflated children. Until then both fields are null.
        ButterKnife.bind(this);
        textLabel.setText(label);
    }

    public void refreshView(String value, OnClickListener listener) {
        textValue.setText(value);
        setOnClickListener(listener);
    }

}
