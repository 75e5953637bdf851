/*
 * Builds the grid of day cells for one month, addressed by a month index counted from January
 * 1970. Construction first reads today's date. It then fills one list with previous-month days
 * back to Monday, every day of the month, and next-month days up to Sunday, adding whole extra
 * weeks when the configured fixed row count asks for more rows. The counts of padding cells before
 * and after the month are kept so a day number maps to a list index. The index of the selected
 * cell is kept so the selection can be moved.
 */
package com.quarora.widgetlib.calendarview.model;

import com.quarora.widgetlib.calendarview.CalendarViewBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthDataModel {

    /**
     * Also the starting value of lastSelectedDayPosition, where it is read as a list index (the
     * second cell), not a day number, until a selected day is given.
     */
    public static final int DEFAULT_SELECTED_DAY = 1;
    //selected position not init
    private static final int NULL_SELECTED_DAY = -1;

    //start year
    private static final int START_YEAR = 1970;
    //start month
    private static final int START_MONTH = 1;

    //the month data list,include this month and last month gray day data and next month gray
    private List<WorkDayDataModel> monthDayDatas;

    //current setting appointed date day
    private int appointedDay = DEFAULT_SELECTED_DAY;

    //today info
    private int currentYear, currentMonth, currentDay, currentMonthPosition;

    //last month gray day data num
    private int lastMonthDayNum = 0;

    //next month gray day data num
    private int nextMonthDayNum = 0;

    //last position daySelected
    private int lastSelectedDayPosition = DEFAULT_SELECTED_DAY;

    //whether has schedule and task data for day
    private boolean hasnoscheduletaskcount = true;

    public MonthDataModel(int monthIndex) {
        initData(monthIndex, NULL_SELECTED_DAY);
    }

    /**
     * selectedDay is a day of this month from 1 to its length; a larger value makes the lookup in
     * initMonthDataByPosition throw IndexOutOfBoundsException.
     */
    public MonthDataModel(int monthIndex, int selectedDay) {
        initData(monthIndex, selectedDay);
    }

    /**
     * appointedDay and the today fields must be set before the list is built, because
     * initMonthDataByPosition reads them to flag the selected and today cells.
     */
    private void initData(int position, int selectedDay) {
        this.appointedDay = selectedDay;
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        currentMonthPosition = (currentYear - START_YEAR) * 12 + currentMonth - START_MONTH;
        monthDayDatas = initMonthDataByPosition(position);
    }

    public List<WorkDayDataModel> getMonthDayDatas() {
        return monthDayDatas;
    }

    public boolean isHasnoscheduletaskcount() {
        return hasnoscheduletaskcount;
    }

    public void setHasnoscheduletaskcount(boolean hasnoscheduletaskcount) {
        this.hasnoscheduletaskcount = hasnoscheduletaskcount;
    }

    public int getLastMonthDayNum() {
        return lastMonthDayNum;
    }

    public int getNextMonthDayNum() {
        return nextMonthDayNum;
    }

    public int getLastSelectedDayPosition() {
        return lastSelectedDayPosition;
    }

    public WorkDayDataModel getLastSelectedDWorkDay() {
        return monthDayDatas.get(lastSelectedDayPosition);
    }

    /**
     * update last selectedDay datamodel selected status and
     * new day selectedDay datamodel selected status
     *
     */
    public void updateSelectedStatus(int dayNum){
        //init last select day data model
        monthDayDatas.get(lastSelectedDayPosition).setSelected(false);
        // dayNum is a 1-based day of this month; adding the leading previous-month cells gives its
        // index, e.g. 2 leading cells and day 5 give index 6. The recorded cell is cleared before
        // the new one is marked.
        monthDayDatas.get(lastMonthDayNum + dayNum - 1).setSelected(true);
        lastSelectedDayPosition = lastMonthDayNum + dayNum - 1;
    }

    public static int getMonthPositionNow() {
        return getDateInfoNow()[0];
    }

    /**
     * @return value[0]:position,value[1]:year,value[2]:month,value[3]:day
     *
     */
    public static int[] getDateInfoNow() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        int p = (y - START_YEAR) * 12 + m - START_MONTH;
        return new int[]{p,y,m,d};
    }

    /**
     * Example: March 2024 gives (2024-1970)*12 + 3 - 1 = 650.
     */
    public static int getPositionByYearMonth(int year, int month){
        return (year - START_YEAR) * 12 + month - START_MONTH;
    }

    public static int[] getYearMonthByPosition(int position){
        // Reverses getPositionByYearMonth: 650 gives month 651 % 12 = 3 and year (650+1-3)/12 +
        // 1970 = 2024. A remainder of 0 means December, so 11 gives December 1970.
        int currentMonth = (position + START_MONTH) % 12;
        currentMonth = (currentMonth == 0) ? 12 : currentMonth;
        int y = (position + START_MONTH - currentMonth) / 12 + START_YEAR;
        return new int[]{y, currentMonth};
    }

    /**
     * generate a month datamodel list include the last month not this month days and the next month not this month days
     *
     * @param position this month position
     * @return MonthDay list
     */
    private List<WorkDayDataModel> initMonthDataByPosition(int position) {
        List<WorkDayDataModel> monthDayDatas = new ArrayList<>();
        int currentMonth = (position + START_MONTH) % 12;
        currentMonth = (currentMonth == 0) ? 12 : currentMonth;
        int year = (position + START_MONTH - currentMonth) / 12 + START_YEAR;
        // The month is not zero-padded, e.g. "2024-3-01 00:00:00"; SimpleDateFormat ignores the
        // letter count when parsing numbers, so MM still reads one digit.
        String thisMonthFirstDay = String.format("%s-%s-01 00:00:00", year, currentMonth);
        Date tmpDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            tmpDate = sdf.parse(thisMonthFirstDay);
        } catch (ParseException e) {
            tmpDate = null;
            e.printStackTrace();
        }
        //if tmpDate is null return empty monthDayDatas
        if(tmpDate == null) return monthDayDatas;
        Calendar c = Calendar.getInstance();
        c.setTime(tmpDate);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int weekIndex = c.get(Calendar.DAY_OF_WEEK) - 1;
        // dayOfMonth is 1 here, so the subtraction is 0 and this is the weekday of the 1st: 0 for
        // Sunday up to 6 for Saturday.
        int weekIndex_first = weekIndex - ((dayOfMonth - 1) % 7); //本月第一天在周几
        c.add(Calendar.MONTH, 1);//下个月
        c.set(Calendar.DAY_OF_MONTH, 0); //00是指上个月的最后一天，所以是本月的最后一天
        int lastDay = c.get(Calendar.DAY_OF_MONTH);
        int weekIndex_last = c.get(Calendar.DAY_OF_WEEK) - 1;  //本月最后一天在周几
        // Adding zero months leaves the date unchanged; it is the day-0 step below that moves from
        // this month's last day back into the previous month.
        c.add(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 0); //上个月最后一天
        int lastMonthLength = c.get(Calendar.DAY_OF_MONTH);
        List<WorkDayDataModel> lastMonthDays = new ArrayList<>();
        // Weeks start on Monday. A Monday start (1) needs no leading cells, Tuesday to Saturday
        // need weekday minus 1, and Sunday (0) needs 6. A month starting on Wednesday (3) gets 2
        // cells, for Monday and Tuesday.
        int lastMonthDayNum = weekIndex_first == 1 ? 0 : (weekIndex_first >= 1 ? weekIndex_first - 1 : weekIndex_first - 1 + 7); //本月最前面多余的上个月的日子数
        int lastYear = currentMonth == 1 ? (year - 1) : year;
        int lastMonth = currentMonth == 1 ? 12:(currentMonth-1);
        // Counting down keeps the cells in date order: with a 29-day previous month and 2 leading
        // cells, they hold days 28 then 29.
        for (int i = lastMonthDayNum - 1; i >= 0; i--) {
            WorkDayDataModel tmpDay = new WorkDayDataModel();
            tmpDay.setDayNum((lastMonthLength - i));
            tmpDay.setMonth(lastMonth);
            tmpDay.setYear(lastYear);
            tmpDay.setDayType(WorkDayDataModel.DayType.LASTMONTH);
            // A leading cell is flagged as today only when the previous month is the current one.
            if (position - 1 == currentMonthPosition) {
                if (tmpDay.getDayNum() == currentDay) {
                    tmpDay.setToDay(true);
                }
            }
            lastMonthDays.add(tmpDay);
        }
        List<WorkDayDataModel> thisMonthDays = new ArrayList<>();

        for (int i = 1; i <= lastDay; i++) {
            WorkDayDataModel tmpDay = new WorkDayDataModel();
            tmpDay.setDayNum(i);
            tmpDay.setYear(year);
            tmpDay.setMonth(currentMonth);
            tmpDay.setDayType(WorkDayDataModel.DayType.THISMONTH);
            thisMonthDays.add(tmpDay);
        }
        if(position == currentMonthPosition){
            // currentDay - 1 turns today's date into its index in thisMonthDays.
            thisMonthDays.get(currentDay-1).setToDay(true);
        }
        if(appointedDay != NULL_SELECTED_DAY){
            thisMonthDays.get(appointedDay - 1).setSelected(true);
        }
        List<WorkDayDataModel> nextMonthDays = new ArrayList<>();
        // Fills the last row through Sunday: a last day on Friday (5) adds 7 - 5 = 2 cells, and
        // one on Sunday (0) adds none.
        int nextMonthDayNum = weekIndex_last >= 1 ? (6 - (weekIndex_last - 1)) : (6 - (weekIndex_last - 1 + 7));
        // The row count includes the padded last week. When Config_FixedRow is larger, whole weeks
        // of next-month days are added, numbered on from where the padding stopped.
        int rowNum = (lastMonthDayNum + thisMonthDays.size() + nextMonthDayNum) / 7;
        nextMonthDayNum += CalendarViewBase.Config_FixedRow > rowNum ? (CalendarViewBase.Config_FixedRow - rowNum) * 7 : 0;

        int nextYear = currentMonth == 12 ? (year + 1) : year;
        int nextMonth = currentMonth == 12 ? 1:(currentMonth+1);
        for (int i = 1; i <= nextMonthDayNum; i++) {
            WorkDayDataModel tmpDay = new WorkDayDataModel();
            tmpDay.setDayNum(i);
            tmpDay.setYear(nextYear);
            tmpDay.setMonth(nextMonth);
            tmpDay.setDayType(WorkDayDataModel.DayType.NEXTMONTH);
            // A trailing cell is flagged as today only when the next month is the current one.
            if (position + 1 == currentMonthPosition) {
                if (tmpDay.getDayNum() == currentDay) {
                    tmpDay.setToDay(true);
                }
            }
            nextMonthDays.add(tmpDay);
        }
        // The counts are stored so updateSelectedStatus and callers can map a day number to a list
        // index. With no selected day, lastSelectedDayPosition keeps its default.
        this.lastMonthDayNum = lastMonthDays.size();
        this.nextMonthDayNum = nextMonthDays.size();
        if(this.appointedDay != NULL_SELECTED_DAY){
            this.lastSelectedDayPosition = lastMonthDayNum + appointedDay - 1;
        }
        // Indexes rely on this order: previous-month cells first, then this month, then next
        // month.
        monthDayDatas.addAll(lastMonthDays);
        monthDayDatas.addAll(thisMonthDays);
        monthDayDatas.addAll(nextMonthDays);
        return monthDayDatas;
    }

}
