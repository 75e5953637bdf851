/*
 * Binds a mixed list of schedule entries and tasks into three kinds of row, choosing each row's
 * kind from the model's datatype and all-day flag. bindView sends each row to one handler per
 * kind. Each handler fills in text and visibility, rebuilds the ScheduleTabLayout button strip
 * from the item and selectedDay, and wires the expand arrow, long-press and tap handlers. Every
 * handler shares the single `opened` field, so at most one row shows its button strip, and
 * expanding a row collapses the previous one by re-notifying both positions. The button strip
 * reads selectedDay at bind time, so a later setSelectedDay shows only after rows rebind.
 */
package net.quarora.crm.ui.adapter.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarora.widgetlib.calendarview.model.DateInfoModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.Calendar;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.ui.schedule.ScheduleInfoActivity;
import net.quarora.crm.ui.schedule.scheduletabmenu.ScheduleTabLayout;
import net.quarora.crm.ui.task.TaskInfoActivity;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;

public class ScheduleListAdapter extends BaseRecyclerViewMultiTypeAdapter<ScheduleListModel> {
    /**
     * Adapter position of the expanded row, taken from getAdapterPosition() under XRecyclerView's
     * header; -1 means no row is expanded. Binding compares it with position + 1, and this adapter
     * is notified at data positions, one below it.
     */
    private int opened = -1;

    /**
     * View-type keys returned by getItemMultiViewType. TYPE_DEFAULT and TYPE_ALLDAY share the
     * item_schedulelist layout and differ only in which handler binds them.
     */
    final static int TYPE_ALLDAY = 2;
    final static int TYPE_DEFAULT = 1;
    final static int TYPE_TASK = 3;


    /**
     * Called from the finish checkbox of task rows the user manages. While it is null, a click
     * still toggles the box but nothing is reported.
     */
    private OnTaskFinishListener taskFinishListener;

    /**
     * Passed to ScheduleTabLayout.initButtonModels on every bind of every row kind; it stays null
     * until setSelectedDay is called.
     */
    private WorkDayDataModel selectedDay;

    /**
     * Registers the layout for each view type; only task rows use item_tasklist.
     */
    public ScheduleListAdapter(Context context, List<ScheduleListModel> mdatas) {
        super(context, mdatas);
        addItemType(TYPE_DEFAULT, R.layout.item_schedulelist);
        addItemType(TYPE_ALLDAY, R.layout.item_schedulelist);
        addItemType(TYPE_TASK, R.layout.item_tasklist);

    }


    @Override
    protected void bindView(BaseRecyclerViewHolder holder, ScheduleListModel itemInfo, int position) {
        // The holder's type comes from getItemMultiViewType. Any value other than ALLDAY or TASK
        // falls through to the default schedule handler.
        switch (holder.getItemViewType()) {
            case TYPE_ALLDAY:
                handleDayViewForAllDayType(holder, itemInfo, position);
                break;
            case TYPE_TASK:
                handleViewForTaskType(holder, itemInfo, position);
                break;
            default:
                handleDayViewForDefaultType(holder, itemInfo, position);
                break;

        }


    }

    @Override
    public void refreshList(List<ScheduleListModel> list) {
        super.refreshList(list);
        // Clearing the expanded index after the data is replaced keeps a stale position from
        // expanding an unrelated row in the new list.
        opened = -1;
    }

    public void setSelectedDay(WorkDayDataModel selectedDay) {
        this.selectedDay = selectedDay;
    }

    /**
     * Binds a task row. The checkbox shown depends on confirmation and on whether the user manages
     * the task, the end time is shown relative to today, and a tap opens the task detail screen.
     */
    private void handleViewForTaskType(final BaseRecyclerViewHolder holder, final ScheduleListModel item, int position) {
        ImageView moreImage = (ImageView) holder.getView(R.id.iv_more);
        final ScheduleTabLayout buttons = (ScheduleTabLayout) holder.getView(R.id.functionbuttonlayout);
        ImageView importantImage = (ImageView) holder.getView(R.id.iv_important);
        TextView title = (TextView) holder.getView(R.id.tv_tasktitle);
        TextView time = (TextView) holder.getView(R.id.tv_endtime);
        final CheckBox finishCheckBox = (CheckBox) holder.getView(R.id.checkbox_selffinish);
        final CheckBox joinselffinishcheckbox = (CheckBox) holder.getView(R.id.checkbox_joinfinish);

        TextView unconfirm = (TextView) holder.getView(R.id.tv_unconfirm);


        title.setText(item.getRecname());
        // An unconfirmed task hides both checkboxes and shows the unconfirmed label. Otherwise the
        // manager gets the clickable finish box and everyone else gets the participant box.
        if (item.isUnConfirm()) {
            finishCheckBox.setVisibility(View.GONE);
            joinselffinishcheckbox.setVisibility(View.GONE);
            unconfirm.setVisibility(View.VISIBLE);
        } else {
            if (item.isTaskManager()) {//责任人
                finishCheckBox.setVisibility(View.VISIBLE);
                joinselffinishcheckbox.setVisibility(View.GONE);
                unconfirm.setVisibility(View.GONE);
            } else {
                finishCheckBox.setVisibility(View.GONE);
                joinselffinishcheckbox.setVisibility(View.VISIBLE);
                unconfirm.setVisibility(View.GONE);
            }
        }
        if (item.isTaskImportant()) {
            importantImage.setVisibility(View.VISIBLE);
        } else {
            importantImage.setVisibility(View.GONE);
        }
        // Both boxes mirror isTaskFinished. The participant box is display-only because it is made
        // non-clickable.
        joinselffinishcheckbox.setChecked(item.isTaskFinished());
        joinselffinishcheckbox.setClickable(false);
        finishCheckBox.setChecked(item.isTaskFinished());
        // By the time onClick runs, the click has already toggled the box, so isChecked() is the
        // new state. The listener is replaced on every bind, so a recycled row reports its current
        // item.
        finishCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskFinishListener != null) {
                    taskFinishListener.onFinishedTask(item, finishCheckBox.isChecked());
                }
            }
        });
        time.setText(getTaskFormatEndTime(item.getEndtime()));


        // INVISIBLE rather than GONE keeps the arrow's space in the layout when it is hidden.
        if (item.isMember()) {
            moreImage.setVisibility(View.VISIBLE);
        } else {
            moreImage.setVisibility(View.INVISIBLE);
        }
        // Old buttons are removed first so that a recycled row does not keep the previous item's
        // buttons next to the new ones.
        buttons.removeAllViews();
        buttons.initView(ScheduleTabLayout.initButtonModels(mContext, item, selectedDay), false);
        // Example: opened is -1 and the row at adapter position 3 is tapped, so opened becomes 3
        // and data position 2 is notified. Then row 5 is tapped: oldPos is 3, opened becomes 5,
        // and data positions 2 and 4 are notified. Tapping row 5 again resets opened to -1 and
        // notifies 4.
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened == holder.getAdapterPosition()) {
                    opened = -1;
                    notifyItemChanged(holder.getAdapterPosition() - 1);
                } else {
                    int oldPos = opened;
                    opened = holder.getAdapterPosition();
                    if (oldPos != -1) notifyItemChanged(oldPos - 1);
                    notifyItemChanged(opened - 1);
                }
            }
        });
        // position is the data index, so adding 1 matches it against the header-offset adapter
        // position stored in opened.
        if (position + 1 == opened) {
            buttons.setVisibility(View.VISIBLE);
            // The arrow animates to 180 degrees when expanded and back to 0 otherwise, over 300
            // ms, and this runs on every bind.
            moreImage.animate().rotation(180).setDuration(300);
        } else {
            buttons.setVisibility(View.GONE);
            moreImage.animate().rotation(0).setDuration(300);
        }
        // Returning true consumes every long press, even when there is no listener or the user is
        // not the creator, so a long press never also fires the tap handler.
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickLitener != null && item.isCreator()) {
                    onItemLongClickLitener.onItemLongClick(v, item);
                }
                return true;
            }
        });
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the task entity metadata only to fill its name into the
                // common_detailtitle format for the detail screen's title.
                EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(EntityDALEx.Entity_Task);
                TaskInfoActivity.startCustomizeInfoActivity(mContext, TaskInfoActivity.class, item.getRecid(),
                        EntityDALEx.Entity_Task, String.format(mContext.getString(R.string.common_detailtitle), entityDALEx.getEntityname()), "10597921-6b57-4064-a0f8-6f7ba52758e0", true, true);
            }
        });
    }

    /**
     * Formats a task end time against today's date. In the same year, an end time in the same
     * month on the next day of the month shows as "明天 HH:mm", and any other same-year time shows
     * as "MM-dd HH:mm". Other years use the full "yyyy-MM-dd HH:mm" form.
     */
    private String getTaskFormatEndTime(String endtime) {
        DateInfoModel endInfo = new DateInfoModel(endtime);
        Calendar calendar = Calendar.getInstance();
        // Today is rendered as a string in the same pattern and parsed into a DateInfoModel, so
        // both sides are compared field by field in the same form.
        String todayFullTime = CoreTimeUtils.calendarToDate(calendar, "yyyy-MM-dd HH:mm:ss");
        DateInfoModel todayInfo = new DateInfoModel(todayFullTime);
        if (todayInfo.getYear() == endInfo.getYear()) {
            // Example: today is day 14 of month 5. An end time on day 15 of month 5 at 9:05 gives
            // "明天 09:05", and day 20 gives "05-20 09:05".
            if (endInfo.getMonth() == todayInfo.getMonth() && endInfo.getDay() == todayInfo.getDay() + 1) {
                return "明天 " + intTimeFormat(endInfo.getHour()) + ":" + intTimeFormat(endInfo.getMinute());
            } else {
                return intTimeFormat(endInfo.getMonth()) + "-" + intTimeFormat(endInfo.getDay()) + " " + intTimeFormat(endInfo.getHour()) + ":" + intTimeFormat(endInfo.getMinute());
            }
        } else {
            return CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm", endtime);
        }
    }

    /**
     * Binds a timed schedule row. It shows the time range and duration, a type-colored dot, and a
     * hidden title when the user lacks access to the record.
     */
    private void handleDayViewForDefaultType(final BaseRecyclerViewHolder holder, final ScheduleListModel item, int position) {
        ImageView moreImage = (ImageView) holder.getView(R.id.iv_more);
        final ScheduleTabLayout buttons = (ScheduleTabLayout) holder.getView(R.id.functionbuttonlayout);
        ImageView dotTyepImageView = (ImageView) holder.getView(R.id.calendarday_dot);
        TextView title = (TextView) holder.getView(R.id.tv_scheduletitle_view);
        TextView starttime_endtime = (TextView) holder.getView(R.id.tv_scheduletime_view);
        TextView duration = (TextView) holder.getView(R.id.tv_duration_view);
        TextView unconfirm = (TextView) holder.getView(R.id.calendarday_unconfirm);

        // An unconfirmed schedule shows its label in place of the color dot.
        if (item.isUnConfirm()) {
            unconfirm.setVisibility(View.VISIBLE);
            dotTyepImageView.setVisibility(View.GONE);
        } else {
            unconfirm.setVisibility(View.GONE);
            dotTyepImageView.setVisibility(View.VISIBLE);
        }

        // Without access, the title is replaced by the schedule_nopublic text, and the expand
        // arrow needs both access and membership.
        if (item.isAuth()) {
            title.setText(item.getRecname());
        } else {
            title.setText(mContext.getString(R.string.schedule_nopublic));
        }
        if (item.isAuth() && item.isMember()) {
            moreImage.setVisibility(View.VISIBLE);
        } else {
            moreImage.setVisibility(View.INVISIBLE);
        }
        // Element 0 is the "HH:mm - HH:mm" range and element 1 is the duration text. Both are
        // empty when either date fails to parse.
        String times[] = getFormatTime(item.getStarttime(), item.getEndtime());
        starttime_endtime.setText(times[0]);
        duration.setText(times[1]);
        buttons.removeAllViews();
        buttons.initView(ScheduleTabLayout.initButtonModels(mContext, item, selectedDay), false);
        // mutate() gives this row its own drawable state, so setting the dot color does not change
        // the background of other views that share the same drawable.
        GradientDrawable myGrad = (GradientDrawable) dotTyepImageView.getBackground().mutate();
        myGrad.setColor(mContext.getResources().getColor(item.getTypeDotColor()));
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened == holder.getAdapterPosition()) {
                    opened = -1;
                    notifyItemChanged(holder.getAdapterPosition() - 1);
                } else {
                    int oldPos = opened;
                    opened = holder.getAdapterPosition();
                    if (oldPos != -1) notifyItemChanged(oldPos - 1);
                    notifyItemChanged(opened - 1);
                }
            }
        });
        if (position + 1 == opened) {
            buttons.setVisibility(View.VISIBLE);
            moreImage.animate().rotation(180).setDuration(300);
        } else {
            buttons.setVisibility(View.GONE);
            moreImage.animate().rotation(0).setDuration(300);
        }
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickLitener != null && item.isCreator()) {
                    onItemLongClickLitener.onItemLongClick(v, item);
                }
                return true;
            }
        });
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a record the user may not see shows a toast and returns before any
                // detail screen is opened.
                if (!item.isAuth()) {
                    Toast.makeText(mContext, "此日程为私密日程，您无权限查看", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The entity lookup only supplies the name used in the title extra. The detail
                // screen gets the record id, the schedule entity id, a fixed record type and two
                // true flags.
                EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(EntityDALEx.Entity_Schedule);
                // 日程详情activity
                Intent intent = new Intent(mContext, ScheduleInfoActivity.class);
                intent.putExtra(CustomizeInfoActivity.TAG_RECID, item.getRecid());
                intent.putExtra(CustomizeInfoActivity.TAG_ENTITY_ID, EntityDALEx.Entity_Schedule);
                intent.putExtra(CustomizeInfoActivity.TAG_TITLE, String.format(mContext.getString(R.string.common_detailtitle), entityDALEx.getEntityname()));
                intent.putExtra(CustomizeInfoActivity.TAG_RECTYPE, "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d");
                intent.putExtra(CustomizeInfoActivity.TAG_BUTTONABLE, true);
                intent.putExtra(CustomizeInfoActivity.TAG_POWER, true);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Binds an all-day schedule row. It matches the default handler except for a light blue
     * background, a hidden time range and the schedule_allday label in place of a computed
     * duration.
     */
    private void handleDayViewForAllDayType(final BaseRecyclerViewHolder holder, final ScheduleListModel item, int position) {
        RelativeLayout layout_schedule = (RelativeLayout) holder.getView(R.id.layout_schedule);
        ImageView moreImage = (ImageView) holder.getView(R.id.iv_more);
        final ScheduleTabLayout buttons = (ScheduleTabLayout) holder.getView(R.id.functionbuttonlayout);
        ImageView dotTyepImageView = (ImageView) holder.getView(R.id.calendarday_dot);
        TextView title = (TextView) holder.getView(R.id.tv_scheduletitle_view);
        TextView starttime_endtime = (TextView) holder.getView(R.id.tv_scheduletime_view);
        TextView duration = (TextView) holder.getView(R.id.tv_duration_view);
        TextView unconfirm = (TextView) holder.getView(R.id.calendarday_unconfirm);
        // The background is set on every bind of this view type, so it is applied again whenever a
        // holder is reused.
        layout_schedule.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue_light));
        if (item.isAuth()) {
            title.setText(item.getRecname());
        } else {
            title.setText(mContext.getString(R.string.schedule_nopublic));
        }
        if (item.isAuth() && item.isMember()) {
            moreImage.setVisibility(View.VISIBLE);
        } else {
            moreImage.setVisibility(View.INVISIBLE);
        }
        starttime_endtime.setVisibility(View.GONE);
        duration.setText(mContext.getString(R.string.schedule_allday));

        if (item.isUnConfirm()) {
            unconfirm.setVisibility(View.VISIBLE);
            dotTyepImageView.setVisibility(View.GONE);
        } else {
            unconfirm.setVisibility(View.GONE);
            dotTyepImageView.setVisibility(View.VISIBLE);
        }


        buttons.removeAllViews();
        buttons.initView(ScheduleTabLayout.initButtonModels(mContext, item, selectedDay), false);
        GradientDrawable myGrad = (GradientDrawable) dotTyepImageView.getBackground().mutate();
        myGrad.setColor(mContext.getResources().getColor(item.getTypeDotColor()));
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened == holder.getAdapterPosition()) {
                    opened = -1;
                    notifyItemChanged(holder.getAdapterPosition() - 1);
                } else {
                    int oldPos = opened;
                    opened = holder.getAdapterPosition();
                    if (oldPos != -1) notifyItemChanged(oldPos - 1);
                    notifyItemChanged(opened - 1);
                }
            }
        });
        if (position + 1 == opened) {
            buttons.setVisibility(View.VISIBLE);
            moreImage.animate().rotation(180).setDuration(300);
        } else {
            buttons.setVisibility(View.GONE);
            moreImage.animate().rotation(0).setDuration(300);
        }
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickLitener != null && item.isCreator()) {
                    onItemLongClickLitener.onItemLongClick(v, item);
                }
                return true;
            }
        });
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isAuth()) {
                    Toast.makeText(mContext, "此日程为私密日程，您无权限查看", Toast.LENGTH_SHORT).show();
                    return;
                }
                EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(EntityDALEx.Entity_Schedule);
                // 日程详情activity
                Intent intent = new Intent(mContext, ScheduleInfoActivity.class);
                intent.putExtra(CustomizeInfoActivity.TAG_RECID, item.getRecid());
                intent.putExtra(CustomizeInfoActivity.TAG_ENTITY_ID, EntityDALEx.Entity_Schedule);
                intent.putExtra(CustomizeInfoActivity.TAG_TITLE, String.format(mContext.getString(R.string.common_detailtitle), entityDALEx.getEntityname()));
                intent.putExtra(CustomizeInfoActivity.TAG_RECTYPE, "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d");
                intent.putExtra(CustomizeInfoActivity.TAG_BUTTONABLE, true);
                intent.putExtra(CustomizeInfoActivity.TAG_POWER, true);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 返回为长度是2的数组，string[0]为起始时间-终止时间 string[1]为相差的时间 计算过当天的24点
     */
    private String[] getFormatTime(String starttime, String endtime) {
        String times[] = new String[]{"", ""};
        DateInfoModel startInfo = new DateInfoModel(starttime);
        DateInfoModel endInfo = new DateInfoModel(endtime);
        // If either string fails DateInfoModel's validity check, both elements stay "".
        if (startInfo.isDateValid() && endInfo.isDateValid()) {
            if (startInfo.getYear() == endInfo.getYear() && startInfo.getMonth() == endInfo.getMonth() && startInfo.getDay() == endInfo.getDay()) {
                // Same-day case, counted in minutes. For example, 09:05 to 10:30 gives (10-9)*60 +
                // 30 - 5 = 85, so hour is 1 and minuter is 25, giving "1时25分" and "09:05 - 10:30".
                int temp = (endInfo.getHour() - startInfo.getHour()) * 60 + endInfo.getMinute() - startInfo.getMinute();
                int hour = temp / 60;
                int minuter = temp % 60;
                // A zero-length span yields an empty duration rather than "0分".
                if (hour == 0 && minuter == 0) {
                    times[1] = "";
                } else {
                    if (hour == 0) {
                        times[1] = minuter + "分";
                    } else if (minuter == 0) {
                        times[1] = hour + "时";
                    } else {
                        times[1] = String.format("%d时%s分", hour, intTimeFormat(minuter));
                    }
                }
                times[0] = intTimeFormat(startInfo.getHour()) + ":" + intTimeFormat(startInfo.getMinute()) + " - " + intTimeFormat(endInfo.getHour()) + ":" + intTimeFormat(endInfo.getMinute());

            } else {
                // Multi-day case, counted only up to midnight of the start day. For example, a
                // start at 22:30 gives (24-22)*60 - 30 = 90, so hour is 1 and minuter is 30,
                // giving "01时30分" and "22:30 - 24:00".
                int temp = (24 - startInfo.getHour()) * 60 - startInfo.getMinute();
                int hour = temp / 60;
                int minuter = temp % 60;
                if (hour == 0 && minuter == 0) {
                    times[1] = "";
                } else {
                    if (hour == 0) {
                        times[1] = minuter + "分";
                    } else if (minuter == 0) {
                        times[1] = hour + "时";
                    } else {
                        // Unlike the same-day branch, this one pads the hour to two digits as
                        // well.
                        times[1] = String.format("%s时%s分", intTimeFormat(hour), intTimeFormat(minuter));
                    }
                }
                times[0] = intTimeFormat(startInfo.getHour()) + ":" + intTimeFormat(startInfo.getMinute()) + " - " + 24 + ":" + "00";
            }
        }
        return times;
    }

    /**
     * Left-pads to two digits, so 5 becomes "05" while 12 stays "12".
     */
    private String intTimeFormat(int tt) {
        if (tt < 10) {
            return "0" + tt;
        } else {
            return tt + "";
        }
    }

    @Override
    protected int getItemMultiViewType(int position) {
        // Datatype 0 marks a schedule, which is then split by its all-day flag; any other datatype
        // is bound as a task.
        if (this.getData().get(position).getDatatype() == 0) {//表示日程
            if (this.getData().get(position).isAllDay()) {
                return TYPE_ALLDAY;
            } else {
                return TYPE_DEFAULT;
            }
        } else {
            return TYPE_TASK;
        }
    }


    public void setOnTaskFinishListener(OnTaskFinishListener listener) {
        this.taskFinishListener = listener;
    }

    /**
     * Receives the task and the checkbox state just after the manager clicks the finish box.
     */
    public interface OnTaskFinishListener {
        void onFinishedTask(ScheduleListModel info, boolean isFinished);
    }
}
