/*
 * A compound view that inflates its layout into itself and binds its label and name text views
 * through ButterKnife. Both constructors run the same init, so setLabel and setName can be used on
 * any instance once it is constructed.
 */
package net.quarora.crm.ui.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.quarora.crm.R;

public class EmailAddressView extends LinearLayout {

    @BindView(R.id.email_getter_label)
    TextView label;

    @BindView(R.id.email_getter_name)
    TextView name;

    public EmailAddressView(Context context) {
        super(context);
        init(context);
    }

    public EmailAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_email_address, this);
        // Binding must come after inflation, because the label and name ids exist only once the
        // layout has been added as children of this view.
        ButterKnife.bind(this);
    }

    public void setLabel(String labelText) {
        label.setText(labelText);
    }

    public void setName(String text) {
        this.name.setText(text);
    }
}
