/*
 * Asks for a refusal reason in a ScheduleRefuseDialog. Once the user confirms, it sends status 0
 * with that reason through ScheduleEvents.updateUnconfirmStatus, and the lists refresh on success.
 */
package net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.app.Activity;

import net.quarora.crm.ui.schedule.ScheduleEvents;
import net.quarora.crm.ui.schedule.ScheduleRefuseDialog;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.ScheduleTabButtonModel;

/**
 * Refuses an unconfirmed schedule or task, with the reason asked in a ScheduleRefuseDialog.
 */
public class RefuseButtonModel extends ScheduleTabButtonModel<ScheduleListModel> {

    public RefuseButtonModel(Context context, String key, ScheduleListModel data) {
        super(context, key, data);
    }

    @Override
    public void onClick(View v) {
        ScheduleRefuseDialog dialog = new ScheduleRefuseDialog();
        // The cast needs mContext to be an Activity. Any other Context throws ClassCastException
        // here.
        dialog.show(((Activity) mContext).getFragmentManager(), "ScheduleRefuseDialog");
        // Setting the listener after show() still works, because the dialog reads it only when
        // refuse is clicked.
        dialog.setRefuseDialogClickListener(new ScheduleRefuseDialog.OnRefuseDialogClickListener() {
            @Override
            public void onRefuse(String reason) {
                // Status 0 means refuse. The reason is trimmed and may be empty.
                ScheduleEvents.updateUnconfirmStatus(null, mContext, AcceptButtonModel.affairtype(getData()), getData().getRecid(), 0, reason, AcceptButtonModel.refresh(mContext));
            }
        });
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_close_clear_cancel);
    }

    @Override
    public String getIconUrl() {
        return null;
    }
}
