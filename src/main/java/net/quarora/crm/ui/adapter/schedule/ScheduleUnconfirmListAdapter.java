/*
 * Binds unconfirmed schedule and task entries into RecyclerView rows. For each row, convert sets
 * three click targets. Tapping the row opens a detail screen chosen by the item's datatype. The
 * accept and refuse labels hand the item to an optional listener set through
 * setUnconfirmItemClickListener. setFormatTime parses the start and end strings into DateInfoModel
 * values, picks a same-day, same-year or cross-year layout, and uses intTimeFormat to zero-pad
 * each number.
 */
package net.quarora.crm.ui.adapter.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quarora.widgetlib.calendarview.model.DateInfoModel;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.ui.schedule.ScheduleInfoActivity;
import net.quarora.crm.ui.task.TaskInfoActivity;
import net.quarora.crm.ui.customize.CustomizeInfoActivity;

/**
 * 待确认日程列表Adapter
 */
public class ScheduleUnconfirmListAdapter extends BaseRecyclerViewAdapter<ScheduleListModel> {

    public ScheduleUnconfirmListAdapter(Context context, int layoutId, List<ScheduleListModel> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Runs on every bind, including when a recycled holder is reused, so every listener and text
     * is set again here to capture the current item rather than whichever item the view showed
     * before.
     */
    @Override
    protected void convert(BaseRecyclerViewHolder holder, final ScheduleListModel item, int position) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Datatype 0 opens the schedule detail screen through an explicit Intent; every
                // other value, not only 1, falls into the task branch.
                if (item.getDatatype() == 0) {//日程
                    EntityDALEx entityDALEx = EntityDALEx.get().findById(EntityDALEx.Entity_Schedule);//日程实体
                    Intent intent = new Intent(mContext, ScheduleInfoActivity.class);
                    intent.putExtra(CustomizeInfoActivity.TAG_RECID, item.getRecid());
                    intent.putExtra(CustomizeInfoActivity.TAG_ENTITY_ID, EntityDALEx.Entity_Schedule);
                    // The screen title is the common_detailtitle format string filled with the
                    // display name of the entity looked up just above.
                    intent.putExtra(CustomizeInfoActivity.TAG_TITLE, String.format(mContext.getString(R.string.common_detailtitle), entityDALEx.getEntityname()));
                    // A fixed identifier string is passed under TAG_RECTYPE unchanged; the task
                    // branch passes a different fixed string to its helper.
                    intent.putExtra(CustomizeInfoActivity.TAG_RECTYPE, "d5e35dd1-2b89-4fcf-9fd0-c4b28821849d");
                    intent.putExtra(CustomizeInfoActivity.TAG_BUTTONABLE, true);
                    intent.putExtra(CustomizeInfoActivity.TAG_POWER, true);
                    mContext.startActivity(intent);
                } else {//任务
                    EntityDALEx entityDALEx = EntityDALEx.get().findById(EntityDALEx.Entity_Task);//任务实体
                    // Task rows go through a static helper on TaskInfoActivity, passing the record
                    // id, the task entity id, the formatted title, a fixed identifier and two true
                    // flags.
                    TaskInfoActivity.startCustomizeInfoActivity(mContext, TaskInfoActivity.class, item.getRecid(),
                            EntityDALEx.Entity_Task, String.format(mContext.getString(R.string.common_detailtitle), entityDALEx.getEntityname()),
                            "10597921-6b57-4064-a0f8-6f7ba52758e0", true, true);
                }
            }
        });

        TextView scheduleName = holder.getView(R.id.tv_unconfirm_schedulename);
        TextView scheduleTimeStart = holder.getView(R.id.tv_unconfirm_scheduletimestart);
        TextView scheduleTimeLine = holder.getView(R.id.tv_unconfirm_scheduletimeline);
        TextView scheduleTimeEnd = holder.getView(R.id.tv_unconfirm_scheduletimeend);
        TextView inviter = holder.getView(R.id.tv_unconfirm_inviter);
        TextView accept = holder.getView(R.id.tv_unconfirm_accept);
        TextView refuse = holder.getView(R.id.tv_unconfirm_refuse);


        scheduleName.setText(item.getRecname());
        // For non-schedule rows the start is the current time, so the same-day check below
        // compares now against the end time rather than a stored start.
        if (item.getDatatype() == 0) {//日程取开始时间
            setFormatTime(scheduleTimeStart, scheduleTimeLine, scheduleTimeEnd, item.getStarttime(), item.getEndtime(), item.getDatatype());
        } else {//任务取当前时间
            setFormatTime(scheduleTimeStart, scheduleTimeLine, scheduleTimeEnd, CoreTimeUtils.getNowTime(), item.getEndtime(), item.getDatatype());
        }

        // The label is built with String.format, so a null creator name shows as the text "null".
        inviter.setText(String.format("邀请人：%s", item.getReccreator_name()));

        //接受
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the tap happens, not at bind time, so a listener
                // set after binding still receives taps; while it is null, taps on accept do
                // nothing.
                if (itemClickListener != null) {
                    itemClickListener.accept(item);
                }
            }
        });


        // Mirrors accept: the current listener is read at tap time, and a null listener makes the
        // refuse tap a no-op.
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.refuse(item);
                }
            }
        });

    }


    /**
     * DefaultLocale is suppressed because String.format runs here without an explicit Locale.
     */
    @SuppressLint("DefaultLocale")
    private void setFormatTime(TextView timestart, TextView timeline, TextView timeend, String startTime, String endTime, int dataType) {
        DateInfoModel startInfoModel = new DateInfoModel(startTime);
        DateInfoModel endInfoModel = new DateInfoModel(endTime);

        // Visibility and text are reset first because holders are reused; without this, a view
        // hidden or filled for an earlier row would stay hidden or keep stale text.
        timestart.setVisibility(View.VISIBLE);
        timeline.setVisibility(View.VISIBLE);
        timeend.setVisibility(View.VISIBLE);

        timestart.setText("");
        timeend.setText("");

        // If either time fails to parse, the texts stay empty.
        if (startInfoModel.isDateValid() && endInfoModel.isDateValid()) {

            if (startInfoModel.getYear() == endInfoModel.getYear()
                    && startInfoModel.getMonth() == endInfoModel.getMonth()
                    && startInfoModel.getDay() == endInfoModel.getDay()) { //同一天
                // Same-day range in one label, e.g. start 9:05 and end 10:30 give "MM月DD日
                // 09:05-10:30" with two spaces before the hours; the separator line and end label
                // are then hidden.
                String period = String.format("%s月%s日  %s:%s-%s:%s",
                        intTimeFormat(startInfoModel.getMonth()),
                        intTimeFormat(startInfoModel.getDay()),
                        intTimeFormat(startInfoModel.getHour()),
                        intTimeFormat(startInfoModel.getMinute()),
                        intTimeFormat(endInfoModel.getHour()),
                        intTimeFormat(endInfoModel.getMinute()));

                timestart.setText(period);
                timeline.setVisibility(View.GONE);
                timeend.setVisibility(View.GONE);

                // For datatype 1 the end label still gets the end time alone. The block after the
                // date checks hides the start label and shows this end label again.
                if (dataType == 1)
                    timeend.setText(String.format("%s月%s日  %s:%s",
                            intTimeFormat(startInfoModel.getMonth()),
                            intTimeFormat(startInfoModel.getDay()),
                            intTimeFormat(endInfoModel.getHour()),
                            intTimeFormat(endInfoModel.getMinute())));
            } else {
                // The year is printed only when the two years differ, and %d leaves it unpadded.
                if (startInfoModel.getYear() != endInfoModel.getYear()) { //非同一年
                    String start = String.format("%d年%s月%s日 %s:%s",
                            startInfoModel.getYear(),
                            intTimeFormat(startInfoModel.getMonth()),
                            intTimeFormat(startInfoModel.getDay()),
                            intTimeFormat(startInfoModel.getHour()),
                            intTimeFormat(startInfoModel.getMinute()));

                    String end = String.format("%d年%s月%s日 %s:%s",
                            endInfoModel.getYear(),
                            intTimeFormat(endInfoModel.getMonth()),
                            intTimeFormat(endInfoModel.getDay()),
                            intTimeFormat(endInfoModel.getHour()),
                            intTimeFormat(endInfoModel.getMinute()));

                    timestart.setText(start);
                    timeend.setText(end);
                } else {
                    // Same year but different days: month, day and time on each side, with the
                    // line view left visible between them.
                    String start = String.format("%s月%s日 %s:%s",
                            intTimeFormat(startInfoModel.getMonth()),
                            intTimeFormat(startInfoModel.getDay()),
                            intTimeFormat(startInfoModel.getHour()),
                            intTimeFormat(startInfoModel.getMinute()));

                    String end = String.format("%s月%s日 %s:%s",
                            intTimeFormat(endInfoModel.getMonth()),
                            intTimeFormat(endInfoModel.getDay()),
                            intTimeFormat(endInfoModel.getHour()),
                            intTimeFormat(endInfoModel.getMinute()));

                    timestart.setText(start);
                    timeend.setText(end);
                }
            }
        }

        // Applied after all formatting so it overrides the same-day hiding: datatype 1 shows only
        // the end label. That label may be empty when either time failed to parse. Other nonzero
        // datatypes keep the start/line/end layout.
        if (dataType == 1) {
            timestart.setVisibility(View.GONE);
            timeline.setVisibility(View.GONE);
            timeend.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the same three layouts as setFormatTime but as one string. It returns an empty string
     * when either time fails to parse.
     */
    @SuppressLint("DefaultLocale")
    private String getFormatTime(String startTime, String endTime) {
        String period = "";

        DateInfoModel startInfoModel = new DateInfoModel(startTime);
        DateInfoModel endInfoModel = new DateInfoModel(endTime);

        if (startInfoModel.isDateValid() && endInfoModel.isDateValid()) {

            if (startInfoModel.getYear() == endInfoModel.getYear()
                    && startInfoModel.getMonth() == endInfoModel.getMonth()
                    && startInfoModel.getDay() == endInfoModel.getDay()) { //同一天
                period = String.format("%s月%s日  %s:%s-%s:%s",
                        intTimeFormat(startInfoModel.getMonth()),
                        intTimeFormat(startInfoModel.getDay()),
                        intTimeFormat(startInfoModel.getHour()),
                        intTimeFormat(startInfoModel.getMinute()),
                        intTimeFormat(endInfoModel.getHour()),
                        intTimeFormat(endInfoModel.getMinute()));
            } else {
                if (startInfoModel.getYear() != endInfoModel.getYear()) { //非同一年
                    // The cross-year layout joins both sides on one line with " - ".
                    period = String.format("%d年%s月%s日 %s:%s - %d年%s月%s日 %s:%s",
                            startInfoModel.getYear(),
                            intTimeFormat(startInfoModel.getMonth()),
                            intTimeFormat(startInfoModel.getDay()),
                            intTimeFormat(startInfoModel.getHour()),
                            intTimeFormat(startInfoModel.getMinute()),
                            endInfoModel.getYear(),
                            intTimeFormat(endInfoModel.getMonth()),
                            intTimeFormat(endInfoModel.getDay()),
                            intTimeFormat(endInfoModel.getHour()),
                            intTimeFormat(endInfoModel.getMinute()));
                } else {
                    // The same-year, different-day layout splits the range over three lines, with
                    // the dash on its own line.
                    period = String.format("%s月%s日 %s:%s \n-\n %s月%s日 %s:%s",
                            intTimeFormat(startInfoModel.getMonth()),
                            intTimeFormat(startInfoModel.getDay()),
                            intTimeFormat(startInfoModel.getHour()),
                            intTimeFormat(startInfoModel.getMinute()),
                            intTimeFormat(endInfoModel.getMonth()),
                            intTimeFormat(endInfoModel.getDay()),
                            intTimeFormat(endInfoModel.getHour()),
                            intTimeFormat(endInfoModel.getMinute()));
                }
            }

            return period;
        }
        return period;
    }

    /**
     * Pads single digits to two characters, so 7 gives "07" and 12 gives "12". A negative value
     * such as -1 also takes the padding branch and gives "0-1".
     */
    private String intTimeFormat(int time) {
        return time < 10 ? "0" + time : "" + time;
    }

    /**
     * Stays null until set, and is replaceable at any time; the tap handlers in convert read the
     * current value.
     */
    private OnUnConfirmItemClickListener itemClickListener;

    public void setUnconfirmItemClickListener(OnUnConfirmItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callbacks for the two row buttons; each receives the ScheduleListModel bound to that row
     * when the button was tapped.
     */
    public interface OnUnConfirmItemClickListener {
        void accept(ScheduleListModel schedule);

        void refuse(ScheduleListModel schedule);
    }
}
