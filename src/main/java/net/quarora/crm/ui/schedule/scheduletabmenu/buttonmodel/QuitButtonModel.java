/*
 * Withdraws the user from a list item through ScheduleEvents.quitItem. It uses the item's affair
 * type and record id, and the lists refresh on success.
 */
package net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import net.quarora.crm.ui.schedule.ScheduleEvents;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.ScheduleTabButtonModel;

/**
 * Leaves a schedule or task that the user takes part in.
 */
public class QuitButtonModel extends ScheduleTabButtonModel<ScheduleListModel> {

    public QuitButtonModel(Context context, String key, ScheduleListModel data) {
        super(context, key, data);
    }

    @Override
    public void onClick(View v) {
        // No task is passed. The affair type comes from datatype (0 gives 1, 1 gives 2).
        ScheduleEvents.quitItem(null, mContext, AcceptButtonModel.affairtype(getData()), getData().getRecid(), AcceptButtonModel.refresh(mContext));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_revert);
    }

    @Override
    public String getIconUrl() {
        return null;
    }
}
