/*
 * Deletes a list item through ScheduleEvents.deleteItem. It reuses ChatButtonModel's entity id and
 * AcceptButtonModel's refresh listener, so the lists refresh only after a successful delete.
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
 * Deletes a schedule or task that the user created (after confirmation).
 */
public class DeleteButtonModel extends ScheduleTabButtonModel<ScheduleListModel> {

    public DeleteButtonModel(Context context, String key, ScheduleListModel data) {
        super(context, key, data);
    }

    @Override
    public void onClick(View v) {
        // No task is passed. The entity id is task or schedule, chosen by datatype.
        ScheduleEvents.deleteItem(null, mContext, ChatButtonModel.entityId(getData()), getData().getRecid(), AcceptButtonModel.refresh(mContext));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_delete);
    }

    @Override
    public String getIconUrl() {
        return null;
    }
}
