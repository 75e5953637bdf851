/*
 * Opens the chat room of a list item, keyed by the entity id that matches its datatype and by its
 * record id and name. entityId is shared with DeleteButtonModel.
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
 * Opens the discussion (chat group) of the schedule or task.
 */
public class ChatButtonModel extends ScheduleTabButtonModel<ScheduleListModel> {

    public ChatButtonModel(Context context, String key, ScheduleListModel data) {
        super(context, key, data);
    }

    /**
     * Entity ids for schedule and task records, chosen by entityId below.
     */
    static final String ENTITY_SCHEDULE = "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d";
    static final String ENTITY_TASK = "10597921-6b57-4064-a0f8-6f7ba52758e0";

    /**
     * The entity of the item: schedule (datatype 0) or task (datatype 1).
     */
    static String entityId(ScheduleListModel item) {
        // Any datatype other than 1 is treated as a schedule.
        return item.getDatatype() == 1 ? ENTITY_TASK : ENTITY_SCHEDULE;
    }

    @Override
    public void onClick(View v) {
        // Passes the entity, record id and record name, with null as the last argument.
        ScheduleEvents.gotoChatRoom(mContext, entityId(getData()), getData().getRecid(), getData().getRecname(), null);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_send);
    }

    @Override
    public String getIconUrl() {
        return null;
    }
}
