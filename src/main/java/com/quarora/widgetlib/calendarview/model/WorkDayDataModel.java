/*
 * Holds one calendar cell: its date, which of the three months in the grid it belongs to, today
 * and selected flags, and schedule and task counts. Values are set one by one through setters. The
 * date string is built from year, month and day the first time it is asked for, then reused.
 */
package com.quarora.widgetlib.calendarview.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

/**
 * description:
 * Data model for a day
 * <p>
 */

public class WorkDayDataModel {

    private int dayNum;
    private boolean isToDay = false;
    private boolean isSelected = false;
    /**
     * Stays null until setDayType is called, since neither constructor sets it.
     */
    private DayType dayType;

    private String dateFormatString;
    private int year;
    private int month;

    private int schedulecount;
    private int taskcount;
    private int unfinishedschedule;
    private int unfinishedtask;

    public WorkDayDataModel() {
    }

    public WorkDayDataModel(int year, int month, int dayNum) {
        this.year = year;
        this.month = month;
        this.dayNum = dayNum;
    }

    public int getDayNum() {
        return dayNum;
    }

    public void setDayNum(int dayNum) {
        this.dayNum = dayNum;
    }

    public boolean isToDay() {
        return isToDay;
    }

    public void setToDay(boolean toDay) {
        isToDay = toDay;
    }

    public void setDayType(DayType dayType) {
        this.dayType = dayType;
    }

    public DayType getDayType() {
        return this.dayType;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month;
    }

    public int getUnfinishedschedule() {
        return unfinishedschedule;
    }

    public void setUnfinishedschedule(int unfinishedschedule) {
        this.unfinishedschedule = unfinishedschedule;
    }

    public void setTaskcount(int taskcount) {
        this.taskcount = taskcount;
    }

    public int getTaskcount() {
        return taskcount;
    }

    public void setSchedulecount(int schedulecount) {
        this.schedulecount = schedulecount;
    }

    public int getSchedulecount() {
        return this.schedulecount;
    }

    /**
     * Only the two totals are checked; a day counts as empty when both are 0, whatever the
     * unfinished fields hold.
     */
    public boolean isNoScheduleTask(){
        return this.schedulecount == 0 && this.taskcount == 0;
    }

    public int getUnfinishedtask() {
        return unfinishedtask;
    }

    public void setUnfinishedtask(int unfinishedtask) {
        this.unfinishedtask = unfinishedtask;
    }

    @SuppressLint("DefaultLocale")
    public String getDateFormatString(){
        // Built only once, e.g. year 2024, month 3, day 5 give "2024-03-05"; later changes to
        // year, month or dayNum do not rebuild it.
        if(TextUtils.isEmpty(dateFormatString)){
            dateFormatString = String.format("%d-%s-%s", year, intTimeFormat(month), intTimeFormat(dayNum));
        }
        return dateFormatString;
    }

    private String intTimeFormat(int time){
        // One-digit values get a leading zero: 3 becomes "03", while 12 stays "12".
        if(time < 10){
            return "0" + time;
        }else{
            return "" + time;
        }
    }

    public enum DayType {
        LASTMONTH, THISMONTH, NEXTMONTH
    }
}
