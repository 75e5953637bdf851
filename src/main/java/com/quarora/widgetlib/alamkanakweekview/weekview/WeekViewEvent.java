package com.quarora.widgetlib.alamkanakweekview.weekview;

import java.util.Calendar;

/**
 * 
 * @Description:事件bean, 需要扩展的属性可在此添加
 */
public class WeekViewEvent {

    private long mId;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private String mName;
    private int mColor;

    //地点
    private String mLocation;



    /**
     * Creates a new instance of {@code WeekViewEvent}.
     */
    public WeekViewEvent() {}

    /**
     * Creates a new instance of {@code WeekViewEvent} with the given values, where:
     * <ul>
     *     <li>{@code id} is the event's id</li>
     *     <li>{@code name} is the event's name</li>
     *     <li>{@code startYear/startMonth/startDay/startHour/startMinute} represent
     *     the event's start time</li>
     *     <li>{@code endYear/endMonth/endDay/endHour/endMinute} represent the event's
     *     end time</li>
     * </ul>
     */
    public WeekViewEvent(long id, String name, int startYear, int startMonth, int startDay, int startHour, int startMinute, int endYear, int endMonth, int endDay, int endHour, int endMinute) {
        // Months are 1-based here and become Calendar's 0-based value by subtracting 1, so
        // startMonth 3 becomes Calendar.MARCH. Seconds and milliseconds keep the current time from
        // getInstance(), because only the listed fields are set.
        this.mId = id;
        mStartTime = Calendar.getInstance();
        mStartTime.set(Calendar.YEAR, startYear);
        mStartTime.set(Calendar.MONTH, startMonth - 1);
        mStartTime.set(Calendar.DAY_OF_MONTH, startDay);
        mStartTime.set(Calendar.HOUR_OF_DAY, startHour);
        mStartTime.set(Calendar.MINUTE, startMinute);
        mEndTime = Calendar.getInstance();
        mEndTime.set(Calendar.YEAR, endYear);
        mEndTime.set(Calendar.MONTH, endMonth - 1);
        mEndTime.set(Calendar.DAY_OF_MONTH, endDay);
        mEndTime.set(Calendar.HOUR_OF_DAY, endHour);
        mEndTime.set(Calendar.MINUTE, endMinute);
        this.mName = name;
    }

    /**
     * Creates a new instance of {@code WeekViewEvent} with the given values, where:
     * <ul>
     *     <li>{@code id} is the event's id</li>
     *     <li>{@code name} is the event's name</li>
     *     <li>{@code location} is the event's location</li>
     *     <li>{@code startTime} represents the event's start time</li>
     *     <li>{@code endTime} represents the event's end time</li>
     * </ul>
     */
    public WeekViewEvent(long id, String name, String location, Calendar startTime, Calendar endTime) {
        this.mId = id;
        this.mName = name;
        this.mLocation = location;
        // The Calendars are stored as passed in, so later changes to the caller's instances move
        // this event.
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    /**
     * Creates a new instance of {@code WeekViewEvent} with the given values, where:
     * <ul>
     *     <li>{@code id} is the event's id</li>
     *     <li>{@code name} is the event's name</li>
     *     <li>{@code startTime} represents the event's start time</li>
     *     <li>{@code endTime} represents the event's end time</li>
     * </ul>
     */
    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        // The location stays null.
        this(id, name, null, startTime, endTime);
    }

    /**
     * 是否是全天的日程
     */
    private boolean isAllDay;
    /**
     * This defaults to false and is set only through setAllDay. It is not derived from the start
     * and end times.
     */
    public boolean isAllDay() {
        return isAllDay;
    }

    /**
     * 是否是全天的日程
     */
    public void setAllDay(boolean allDay) {
        isAllDay = allDay;
    }

    /**
     * get property {@code mStartTime}
     *
     * @return the {@code mStartTime}
     */
    public Calendar getStartTime() {
        // Returns the stored instance, so changes made through it change this event.
        return mStartTime;
    }

    /**
     * set property {@code mStartTime}
     *
     * @param startTime the {@code mStartTime} to set
     */
    public void setStartTime(Calendar startTime) {
        this.mStartTime = startTime;
    }

    /**
     * get property {@code mEndTime}
     *
     * @return the {@code mEndTime}
     */
    public Calendar getEndTime() {
        return mEndTime;
    }

    /**
     * set property {@code mEndTime}
     *
     * @param endTime the {@code mEndTime} to set
     */
    public void setEndTime(Calendar endTime) {
        this.mEndTime = endTime;
    }

    /**
     * get property {@code mName}
     *
     * @return the {@code mName}
     */
    public String getName() {
        return mName;
    }

    //日程id
    private String recid;
    /**
     * 设置日程id
     * @param recid
     */
    public void setRecid(String recid) {
        this.recid = recid;
    }
    /**
     * 获取日程id
     */
    public String getRecid() {
        return this.recid;
    }

    /**
     * set property {@code mName}
     *
     * @param name the {@code mName} to set
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * get property {@code mLocation}
     *
     * @return the {@code mLocation}
     */
    public String getLocation() {
        return mLocation;
    }

    /**
     * set property {@code mLocation}
     *
     * @param location the {@code mLocation} to set
     */
    public void setLocation(String location) {
        this.mLocation = location;
    }

    /**
     * get property {@code mColor}
     *
     * @return the {@code mColor}
     */
    public int getColor() {
        return mColor;
    }

    /**
     * set property {@code mColor}
     *
     * @param color the {@code mColor} to set
     */
    public void setColor(int color) {
        this.mColor = color;
    }

    /**
     * get property {@code mId}
     *
     * @return the {@code mId}
     */
    public long getId() {
        return mId;
    }

    /**
     * set property {@code mId}
     *
     * @param id the {@code mId} to set
     */
    public void setId(long id) {
        this.mId = id;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses mId only. Two events with the same id but different times or names count
        // as equal in sets and list lookups. Keep this consistent with hashCode.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        WeekViewEvent event = (WeekViewEvent) obj;
        return mId == event.mId;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of mId together, the same way Long.hashCode does. For
        // example, id 0x100000001 hashes to 1 ^ 1 = 0.
        return (int) (mId ^ (mId >>> 32));
    }
}
