/*
 * Toggles a task's finished state through ScheduleEvents.taskFinished and refreshes the lists on
 * success.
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
 * Marks a task finished, or unfinished again.
 */
public class FinishButtonModel extends ScheduleTabButtonModel<ScheduleListModel> {

    public FinishButtonModel(Context context, String key, ScheduleListModel data) {
        super(context, key, data);
    }

    @Override
    public void onClick(View v) {
        // Sends the opposite of the current state. For example, a finished task is sent false.
        ScheduleEvents.taskFinished(null, mContext, getData().getRecid(), !getData().isTaskFinished(), AcceptButtonModel.refresh(mContext));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, android.R.drawable.checkbox_on_background);
    }

    @Override
    public String getIconUrl() {
        return null;
    }
}
