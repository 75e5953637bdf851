/*
 * Inflates item_logout into itself and sends clicks on btn_logout to CrmAppContext.registerLogion.
 */
package net.quarora.crm.widget.crm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;

@SuppressLint("NewApi")
public class CrmLogoutView extends RelativeLayout implements View.OnClickListener {
    
    Button btn;

    /**
     * Only this XML-style constructor exists, and it builds the content at once.
     */
    public CrmLogoutView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }


    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as root attaches the inflated layout as children, so findViewById below can
        // reach the button.
        inflater.inflate(R.layout.item_logout, this);
        btn = (Button) findViewById(R.id.btn_logout);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CrmAppContext.getInstance().registerLogion();
    }
}
