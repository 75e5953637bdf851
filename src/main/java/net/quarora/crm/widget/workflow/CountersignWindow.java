/*
 * A popup asks whether to countersign before approving and reports the choice through a callback.
 * create builds the window, and the constructor already shows it at the bottom. showWindow then
 * moves it to the centre, shows it, blocks outside touches and wires the cancel and confirm
 * buttons. Confirm passes 1 when the checkbox is ticked and 2 otherwise.
 */
package net.quarora.crm.widget.workflow;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import net.quarora.crm.R;

import razerdp.basepopup.BasePopupWindow;

public class CountersignWindow extends BasePopupWindow {

    public interface SelectCallBack {
        void select(int status);//1会签并审批 2直接审批
    }

    public static CountersignWindow create(Context context) {
        return new CountersignWindow(context);
    }

    private CountersignWindow(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        showPopupWindow();
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.ppw_workflow_countersign);
    }

    public void showWindow(final SelectCallBack backListener) {
        setPopupGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
        showPopupWindow();
        // Outside touches are turned off so the popup closes only through its buttons.
        setOutSideTouchable(false);

        LinearLayout llCancel = findViewById(R.id.id_cancel);
        LinearLayout llSure = findViewById(R.id.id_sure);
        final AppCompatCheckBox checkBox = findViewById(R.id.id_check);

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, confirm does nothing and the popup stays open, so cancel
                // is then the only way to dismiss it.
                if (backListener != null) {
                    if (checkBox.isChecked()) {
                        backListener.select(1);
                    } else {
                        backListener.select(2);
                    }
                    dismiss();
                }
            }
        });
    }
}
