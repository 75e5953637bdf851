/*
 * Binds an unconfirmed list item to the accept action. It also holds two helpers that the sibling
 * button models reuse. affairtype maps the item's datatype to the affair type the server expects.
 * refresh builds a listener that refreshes the record lists only when the request succeeds.
 */
package net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.ui.schedule.ScheduleEvents;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.ScheduleTabButtonModel;

/**
 * Accepts an unconfirmed schedule or task.
 */
public class AcceptButtonModel extends ScheduleTabButtonModel<ScheduleListModel> {

    public AcceptButtonModel(Context context, String key, ScheduleListModel data) {
        super(context, key, data);
    }

    /**
     * Schedules (datatype 0) are affair type 1, tasks (datatype 1) type 2.
     */
    static int affairtype(ScheduleListModel item) {
        // For example, datatype 0 gives affair type 1, and datatype 1 gives 2.
        return item.getDatatype() + 1;
    }

    /**
     * A failed request triggers no refresh. The message is not used here.
     */
    static final ScheduleEvents.OnRequstResponseListener refresh(final Context context) {
        return new ScheduleEvents.OnRequstResponseListener() {
            @Override
            public void onResponseResult(boolean isSuccess, String message) {
                if (isSuccess) {
                    CustomizeObserver.notifyCustomizeList(context);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // No task is passed. Status 1 with an empty reason marks the item accepted.
        ScheduleEvents.updateUnconfirmStatus(null, mContext, affairtype(getData()), getData().getRecid(), 1, "", refresh(mContext));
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
