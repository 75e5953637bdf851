/*
 * RecyclerView adapter for one page of calendar day cells, built from a list of WorkDayDataModel.
 * Each cell uses a single view type. Cell height comes from static fields that every adapter
 * instance shares, and a static flag picks between the two heights. initValue styles a cell in
 * layers: it first resets the base colours, then hides counts on past days, colours by month type,
 * and lets the today and selected looks override. A tap is passed to the listener only when it
 * hits a date other than the last selected one.
 */
package com.quarora.widgetlib.calendarview.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.calendarview.CalendarViewBase;
import com.quarora.widgetlib.calendarview.OnDayItemClicklistener;
import com.quarora.widgetlib.calendarview.model.MonthDataModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;

import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class QuaroraCalendarAdapter extends RecyclerView.Adapter<QuaroraCalendarAdapter.ViewHolder> {

    /**
     * Maps view type to layout resource; the constructor registers only ITEMTYPE_DEFAULT.
     */
    private SparseIntArray layouts;
    /**
     * The same value 1 the pager adapters use as the view-type cap on their shared
     * RecycledViewPool.
     */
    static final int ITEMTYPE_DEFAULT = 1;

    private List<WorkDayDataModel> data;
    private Context mContext;
    private CalendarViewBase.CalendarType calendarType;
    /**
     * Captured once at construction, so isItemBeforeToday keeps comparing against the date on
     * which the adapter was created.
     */
    private WorkDayDataModel todayModel;

    private OnDayItemClicklistener onDayItemClicklistener;
    private WorkDayDataModel lastSelectedData;
    /**
     * Static, so shared by every instance; 0 means no height has been set, and then
     * onCreateViewHolder falls back to its own sizing.
     */
    public static int HeightWithUnConfirm,HeightWithOutUnConfirm;
    /**
     * Static flag that makes onBindViewHolder apply HeightWithUnConfirm instead of
     * HeightWithOutUnConfirm.
     */
    public static boolean IFUNConfirmVisible;

    public QuaroraCalendarAdapter(Context mContext, List<WorkDayDataModel> data, CalendarViewBase.CalendarType calendarType) {
        this.mContext = mContext;
        this.data = data;
        this.calendarType = calendarType;
        int[] dateInfoNow = MonthDataModel.getDateInfoNow();
        todayModel = new WorkDayDataModel(dateInfoNow[1], dateInfoNow[2], dateInfoNow[3]);
        addItemType(ITEMTYPE_DEFAULT, R.layout.item_calendarday_quarora);
    }

    private void addItemType(int type, @LayoutRes int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching; the layout params are replaced below when
        // a height is known.
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        switch (calendarType) {
            case MonthType:
                // With no stored height, a month cell gets parent height divided by
                // Config_FixedRow, using integer division, so leftover pixels are dropped; before
                // layout the parent height is 0, which gives 0-height cells.
                if (HeightWithOutUnConfirm == 0) {
                    view.setLayoutParams(new GridLayoutManager.LayoutParams(MATCH_PARENT, parent.getHeight() / CalendarViewBase.Config_FixedRow));
                }else {
                    view.setLayoutParams(new GridLayoutManager.LayoutParams(MATCH_PARENT, HeightWithOutUnConfirm));
                }
                break;
            case WeekType:
                // Week cells keep the inflated layout's params until a height is stored.
                if (HeightWithOutUnConfirm != 0) {
                    view.setLayoutParams(new GridLayoutManager.LayoutParams(MATCH_PARENT, HeightWithOutUnConfirm));
                }
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        //判断未确认条是否被显示
        int height = HeightWithOutUnConfirm;
        // A nonzero bound height overrides whatever onCreateViewHolder chose. getHeight is 0 before
        // layout, so an unmeasured holder gets new params unless the target height is also 0.
        if (IFUNConfirmVisible){
            height = HeightWithUnConfirm;
        }

        if (height != 0 && holder.itemView.getHeight() != height){
            holder.itemView.setLayoutParams(new GridLayoutManager.LayoutParams(MATCH_PARENT, height));
        }

        // Bound after the height step; initValue sets only content and colours.
        holder.initValue(data.get(position), position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by year, month and day, not by object, so tapping the date already
                // selected does nothing, and the listener is not called again. The index is read
                // at click time through getAdapterPosition, not from the bound position.
                boolean alreadyselected = (lastSelectedData == null ? false : (lastSelectedData.getYear() == data.get(holder.getAdapterPosition()).getYear()
                        && lastSelectedData.getMonth() == data.get(holder.getAdapterPosition()).getMonth() &&
                        lastSelectedData.getDayNum() == data.get(holder.getAdapterPosition()).getDayNum()));
                // lastSelectedData changes here only when a listener is set.
                if (onDayItemClicklistener != null && alreadyselected == false) {
                    lastSelectedData = data.get(holder.getAdapterPosition());
                    onDayItemClicklistener.onDayItemClick(v, data.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Every position uses the one registered type.
        return ITEMTYPE_DEFAULT;
    }

    /**
     * Non-static inner class, so it reads mContext, calendarType and lastSelectedData from the
     * adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView dayNum;
        View dot;
        TextView taskNum;
        TextView scheduleNum;
        LinearLayout calendarLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            dayNum = (TextView) itemView.findViewById(R.id.tv_daynum);
            dot = itemView.findViewById(R.id.calendarday_dot);
            scheduleNum = (TextView) itemView.findViewById(R.id.tv_schedulenum);
            taskNum = (TextView) itemView.findViewById(R.id.tv_tasknum);
            calendarLayout = (LinearLayout) itemView.findViewById(R.id.calendar_layout);
        }

        @SuppressLint("DefaultLocale")
        void initValue(WorkDayDataModel dataModel, int position) {
            dayNum.setText(dataModel.getDayNum() + "");
            boolean ifBeforeToday = isItemBeforeToday(dataModel);

            // Resets background and dot colour on every bind because holders are recycled; without
            // this a reused cell would keep the colours of the day it showed before.
            calendarLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_calendar_bg));
            ((GradientDrawable)dot.getBackground()).setColor(ContextCompat.getColor(mContext, R.color.gray_font_4));

            // The dot shows whenever the day has any schedule or task.
            if (dataModel.isNoScheduleTask()) {
                dot.setVisibility(View.GONE);
            } else {
                dot.setVisibility(View.VISIBLE);
            }

            // Past days hide both counts with INVISIBLE, which keeps their space, and get a white
            // background; other days show each count only when it is nonzero and use GONE
            // otherwise.
            if (ifBeforeToday) {
                taskNum.setVisibility(View.INVISIBLE);
                scheduleNum.setVisibility(View.INVISIBLE);
                calendarLayout.setBackgroundColor(Color.WHITE);
            } else {
                if (dataModel.getUnfinishedschedule() == 0) {
                    scheduleNum.setVisibility(View.GONE);
                } else {
                    scheduleNum.setVisibility(View.VISIBLE);
                    // E.g. 3 unfinished schedules show as "日程 3个".
                    scheduleNum.setText(String.format("日程 %d个", dataModel.getUnfinishedschedule()));
                }
                if (dataModel.getUnfinishedtask() == 0) {
                    taskNum.setVisibility(View.GONE);
                } else {
                    taskNum.setVisibility(View.VISIBLE);
                    taskNum.setText(String.format("任务 %d个", dataModel.getUnfinishedtask()));
                }
                taskNum.setTextColor(ContextCompat.getColor(mContext, R.color.gray_calendar_text));
                scheduleNum.setTextColor(ContextCompat.getColor(mContext, R.color.gray_calendar_text));

            }

            // Day-number colour by month type; a last-month day is grey in the month view but
            // black in the week view, and a next-month day also greys both counts.
            switch (dataModel.getDayType()) {
                case LASTMONTH:
                    if (calendarType == CalendarViewBase.CalendarType.MonthType) {
                        dayNum.setTextColor(Color.GRAY);
                    } else if (calendarType == CalendarViewBase.CalendarType.WeekType) {
                        dayNum.setTextColor(Color.BLACK);
                    }
                    break;
                case NEXTMONTH:
                    taskNum.setTextColor(Color.LTGRAY);
                    scheduleNum.setTextColor(Color.LTGRAY);
                    dayNum.setTextColor(Color.GRAY);
                    break;
                case THISMONTH:
                    dayNum.setTextColor(Color.BLACK);
                    break;
            }

            if (dataModel.isToDay()) {
                dayNum.setText(mContext.getString(R.string.schedule_today));
                calendarLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blue_crm3));
                ((GradientDrawable)dot.getBackground()).setColor(ContextCompat.getColor(mContext,R.color.white));
                taskNum.setTextColor(Color.WHITE);
                scheduleNum.setTextColor(Color.WHITE);
                dayNum.setTextColor(Color.WHITE);
            }

            if (dataModel.isSelected()) {
                // Binding a selected cell records it here, so the click check knows the selection
                // even when it came from the model and not from a tap.
                lastSelectedData = dataModel;
                calendarLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blue_calendar_light));
                ((GradientDrawable)dot.getBackground()).setColor(ContextCompat.getColor(mContext,R.color.blue_crm3));
                dayNum.setTextColor(Color.BLACK);

                taskNum.setTextColor(ContextCompat.getColor(mContext,R.color.blue_crm3));
                scheduleNum.setTextColor(ContextCompat.getColor(mContext,R.color.blue_crm3));
            }
        }
    }

    /**
     * Compares year, then month, then day: any earlier year or earlier month of the same year
     * returns true whatever the day, and today itself returns false.
     */
    private boolean isItemBeforeToday(WorkDayDataModel dataModel) {
        int year = dataModel.getYear();
        int month = dataModel.getMonth();
        int dayNum = dataModel.getDayNum();
        if (todayModel.getYear() > year) {
            return true;
        } else if (todayModel.getYear() == year) {
            if (todayModel.getMonth() > month) {
                return true;
            } else if (todayModel.getMonth() == month) {
                return todayModel.getDayNum() > dayNum ? true : false;
            }
        }
        return false;
    }

    /**
     * 设置Item点击监听器
     */
    public void setOnDayItemClicklistener(OnDayItemClicklistener onDayItemClicklistener) {
        this.onDayItemClicklistener = onDayItemClicklistener;
    }
}
