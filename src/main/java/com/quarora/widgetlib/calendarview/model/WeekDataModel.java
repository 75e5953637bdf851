package com.quarora.widgetlib.calendarview.model;

import java.util.List;

public class WeekDataModel {

    private List<WorkDayDataModel> weekDayDatas;

    /**
     * -1 means nothing is selected yet; getLastSelectedWeekDay throws while it is -1.
     */
    private int lastSelectedDayPosition = -1;

    private boolean hasnoscheduletaskcount = true;

    public WeekDataModel(List<WorkDayDataModel> weekDayDatas) {
        this.weekDayDatas = weekDayDatas;
    }

    public List<WorkDayDataModel> getWeekDayDatas() {
        return weekDayDatas;
    }

    public boolean isHasnoscheduletaskcount() {
        return hasnoscheduletaskcount;
    }

    public void setHasnoscheduletaskcount(boolean hasnoscheduletaskcount) {
        this.hasnoscheduletaskcount = hasnoscheduletaskcount;
    }

    public int getLastSelectedDayPosition() {
        return lastSelectedDayPosition;
    }

    public WorkDayDataModel getLastSelectedWeekDay() {
        return weekDayDatas.get(lastSelectedDayPosition);
    }

    /**
     * update last selectedDay datamodel selected status and
     * new day selectedDay datamodel selected status
     *
     */
    public void updateSelectedStatusByDayNum(int dayNum){
        //init last select day data model
        if(lastSelectedDayPosition != -1){
            weekDayDatas.get(lastSelectedDayPosition).setSelected(false);
        }
        // Matches on day number only, not on month. Every match is marked selected and the last
        // one is remembered. With no match, the old selection is cleared but its position is kept.
        for (int i = 0; i < weekDayDatas.size(); i++) {
            if(weekDayDatas.get(i).getDayNum() == dayNum){
                lastSelectedDayPosition = i;
                weekDayDatas.get(i).setSelected(true);
            }
        }
    }
    /**
     * update last selectedDay datamodel selected status and
     * new day selectedDay datamodel selected status
     *
     */
    public void updateSelectedStatus(int position){
        //init last select day data model
        if(lastSelectedDayPosition != -1){
            weekDayDatas.get(lastSelectedDayPosition).setSelected(false);
        }
        // position must index weekDayDatas; otherwise this throws after the old selection has
        // already been cleared.
        weekDayDatas.get(position).setSelected(true);
        lastSelectedDayPosition = position;
    }

}
