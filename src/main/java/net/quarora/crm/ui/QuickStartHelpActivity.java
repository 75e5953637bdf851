/*
 * Shows a help screen with a support phone number and dials it when its row is tapped. onCreate
 * saves the number from the layout's text before underlining it, and onClick dials that saved
 * text.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.PhoneCallUtils;

/**
 * 拨号引导页
 */
public class QuickStartHelpActivity extends BasicSherlockActivity implements View.OnClickListener {
    private TextView tv_phone;
    private LinearLayout layout_phone;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setContentView(R.layout.activity_quickstart_help);
        getDefaultNavigation().setTitle("帮助说明");

        tv_phone = (TextView) findViewById(R.id.quickstart_tv_phone);
        layout_phone = (LinearLayout) findViewById(R.id.quickstart_layout_phone);
        layout_phone.setOnClickListener(this);
        // Reads the plain number before the text is replaced with underlined HTML, so the dialled
        // string carries no markup.
        phone = tv_phone.getText().toString();
        tv_phone.setText(Html.fromHtml("<u>" + "" + tv_phone.getText() + "" + "</u>"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quickstart_layout_phone:
                PhoneCallUtils.usePhoneCall(QuickStartHelpActivity.this, phone, true);
                break;

            default:
                break;
        }
    }
}
