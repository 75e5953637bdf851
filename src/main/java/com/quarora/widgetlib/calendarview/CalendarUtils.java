/*
 * Static helpers that build week and month pager pages and cache them in maps keyed by the page
 * position as a decimal string. getWeekPagerData fills week pages around a position from the
 * selected month's grid rows, and in the first-row and last-row cases also from the adjacent
 * month. getMonthPagerData fills the five month pages from position − 2 to position + 2.
 * getWeekDataFormCache finds the cached week key that contains a given day by binary search over
 * the sorted keys. That search only works if weeks with higher keys also hold later dates.
 */
package com.quarora.widgetlib.calendarview;

import com.quarora.widgetlib.calendarview.model.MonthDataModel;
import com.quarora.widgetlib.calendarview.model.WeekDataModel;
import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Desction:日历控件 工具类
 */
class CalendarUtils {

    /**
     * 获取 week数据
     *
     * @param year
     * @param month
     * @param dayNum   date在本月对应的天数
     * @param position 当前周对应的index
     * @param map
     * @return
     */
    public static List<WeekDataModel> getWeekPagerData(int year, int month, int dayNum, int position, Map<String, WeekDataModel> map) {
        // Nothing is ever added to list, so the results reach the caller only through map. The
        // caller gets null when positions − 2 and + 2 are both cached, and otherwise this empty
        // list.
        List<WeekDataModel> list = new ArrayList<>();
        int base_position = MonthDataModel.getPositionByYearMonth(year, month);
        MonthDataModel monthDataModule_current = new MonthDataModel(base_position, dayNum);
        if (map.get((position + 2) + "") != null && map.get((position - 2) + "") != null) {
            return null;
        }
        // getLastMonthDayNum() + dayNum is the day's 1-based cell in the month grid. For example,
        // 3 + 4 = 7 ≤ 7 puts the day in row 0.
        if ((monthDataModule_current.getLastMonthDayNum() + dayNum) <= 7) {//如果本周在开头
            // Rows 0 to 2 go to position through position + 2. Only row 0, which is the one at
            // position, keeps a selection by dayNum.
            for (int index = 0; index < 3; index++) {
                if (map.get((position + index) + "") == null) {
                    WeekDataModel mWeekDataModel = new WeekDataModel(monthDataModule_current.getMonthDayDatas().subList((index + 0) * 7, (index + 0 + 1) * 7));
                    if (index != 0)
                        mWeekDataModel.updateSelectedStatus(0);
                    else mWeekDataModel.updateSelectedStatusByDayNum(dayNum);
                    map.put((position + index) + "", mWeekDataModel);
                }
            }
            MonthDataModel monthDataModule_before = new MonthDataModel((base_position - 1));
            // Example: with 42 cells and getNextMonthDayNum() of 10, before_pos = 32 / 7 = 4. The
            // loop then runs index 4, 3, 2 and puts cells 21–27, 14–20 and 7–13 of the previous
            // month at position − 1, − 2 and − 3.
            int before_pos = (monthDataModule_before.getMonthDayDatas().size() - monthDataModule_before.getNextMonthDayNum()) / 7;
            for (int index = before_pos; index > (before_pos - 3 >= 0 ? before_pos - 3 : 0); index--) {
                int temppositon = (position - ((before_pos) - (index) + 1));
                if (map.get(temppositon + "") == null) {
                    WeekDataModel mWeekDataModel_before = new WeekDataModel(monthDataModule_before.getMonthDayDatas().subList((index - 1) * 7, (index) * 7));
                    if (temppositon != position) {
                        mWeekDataModel_before.updateSelectedStatus(0);
                    }
                    map.put(temppositon + "", mWeekDataModel_before);
                }
            }
            return list;
        } else if ((monthDataModule_current.getMonthDayDatas().size() - monthDataModule_current.getLastMonthDayNum() - dayNum) < 7) {//如果本周在结尾
            int totle = monthDataModule_current.getMonthDayDatas().size() / 7;
            for (int index = 0; index < 3; index++) {
                int temppositon = (position - index);
                if (map.get(temppositon + "") == null) {
                    WeekDataModel mWeekDataModel = new WeekDataModel(monthDataModule_current.getMonthDayDatas().subList((totle - 1 - index) * 7, (totle - 1 - index + 1) * 7));
                    if (index != 0) {
                        mWeekDataModel.updateSelectedStatus(0);
                    } else mWeekDataModel.updateSelectedStatusByDayNum(dayNum);
                    map.put((temppositon) + "", mWeekDataModel);
                }
            }
            // The next month's three rows after the shared week go to position + 1 to position + 3,
            // all unselected.
            MonthDataModel monthDataModule_after = new MonthDataModel(base_position + 1);
            // When getLastMonthDayNum() is greater than 0, the next month's row 0 is skipped and
            // rows 1 to 3 are used. Otherwise rows 0 to 2 are used.
            int after_offset = monthDataModule_after.getLastMonthDayNum() > 0 ? 1 : 0;
            for (int index = 0; index < 3; index++) {
                int temppositon = (position + index + 1);
                if (map.get(temppositon + "") == null) {
                    WeekDataModel mWeekDataModel_after = new WeekDataModel(monthDataModule_after.getMonthDayDatas().subList((index + after_offset) * 7, (index + after_offset + 1) * 7));
                    if (temppositon != position) {
                        mWeekDataModel_after.updateSelectedStatus(0);
                    }
                    map.put(temppositon + "", mWeekDataModel_after);
                }
            }
        } else {//其他情况
            // This equals (getLastMonthDayNum() + dayNum − 1) / 7, the day's row. Example: 3 + 11
            // = 14 gives row 1, and 3 + 12 = 15 gives 15 / 7 = 2.
            int init_week_index = (monthDataModule_current.getLastMonthDayNum() + dayNum) % 7 == 0 ? ((monthDataModule_current.getLastMonthDayNum() + dayNum) / 7 - 1) : (monthDataModule_current.getLastMonthDayNum() + dayNum) / 7;
            // Every row r of the current month is stored at position + r − init_week_index. This
            // case loads no adjacent month.
            for (int index = -init_week_index; index < ((monthDataModule_current.getMonthDayDatas().size() / 7) - init_week_index); index++) {
                if (map.get((position + index) + "") == null) {
                    int tempi = index + init_week_index;
                    WeekDataModel mWeekDataModel = new WeekDataModel(monthDataModule_current.getMonthDayDatas().subList(tempi * 7, (tempi + 1) * 7));
                    if ((position + index) != position) {
                        mWeekDataModel.updateSelectedStatus(0);
                    } else {
                        mWeekDataModel.updateSelectedStatusByDayNum(dayNum);
                    }
                    map.put((position + index) + "", mWeekDataModel);
                }
            }
        }
        return list;
    }

    /**
     * 获取月表数据
     *
     * @param year
     * @param month
     * @param dayNum
     * @param map
     * @return
     */
    public static List<MonthDataModel> getMonthPagerData(int year, int month, int dayNum, Map<String, MonthDataModel> map
            , MonthCalendarView.OnMonthDataUpdateListener onMonthDataUpdateListener) {
        // Passing null makes the current month come from the cache with its selection updated, or
        // be built fresh.
        return getMonthPagerData(year, month, dayNum, null, map, onMonthDataUpdateListener);
    }

    /**
     * 获取月表数据
     *
     * @param year
     * @param month
     * @param dayNum
     * @param mMonthDataModule    缓存中的mMonthDataModule
     * @param map                 缓存, key 为月份对应的位置
     * @return
     */
    public static List<MonthDataModel> getMonthPagerData(int year, int month, int dayNum, MonthDataModel mMonthDataModule, Map<String, MonthDataModel> map
            , MonthCalendarView.OnMonthDataUpdateListener onMonthDataUpdateListener) {
        List<MonthDataModel> list = new ArrayList<>();
        int position = MonthDataModel.getPositionByYearMonth(year, month);

        // The four neighbours are reused from map, or built with day 1 and cached. They are added
        // in ascending order, and the current month is added last, not in the middle.
        for (int index = position - 2; index < position + 2 + 1; index++) {
            if (index != position) {
                if (map.get(index + "") != null) {
                    list.add(map.get(index + ""));
                } else {
                    MonthDataModel mMonthDataModule_temp = new MonthDataModel(index, 1);
                    list.add(mMonthDataModule_temp);
                    map.put(index + "", mMonthDataModule_temp);
                }
            }
        }

        // A model passed in is stored and returned as it is, with no selection update.
        if (mMonthDataModule == null) {//如果没有缓存则现在更新一次
            if (map.get(position + "") != null) {
                map.get(position + "").updateSelectedStatus(dayNum);
                mMonthDataModule = map.get(position + "");
            } else {
                mMonthDataModule = new MonthDataModel(position, dayNum);
            }

        }
        map.put(position + "", mMonthDataModule);
        list.add(mMonthDataModule);
        // The callback runs once for each cached model that reports true, which can be several
        // times. It checks the whole map, not just these five pages.
        if (null != onMonthDataUpdateListener) {
            for (MonthDataModel monthDataModule : map.values()) {
                if (monthDataModule.isHasnoscheduletaskcount()) {
                    onMonthDataUpdateListener.OnMonthDataUpdate();
                }
            }
        }
        return list;
    }

    public static int getWeekDataFormCache(WorkDayDataModel workDayDataModel, Map<String, WeekDataModel> map) {
        if (map.size() == 0) {
            return -1;
        }
        // Keys are parsed as integers, so a key that is not numeric throws NumberFormatException.
        // They are then sorted ascending for the search.
        String[] position_str = map.keySet().toArray(new String[0]);
        int[] position_i = new int[position_str.length];
        for (int index = 0; index < position_str.length; index++) {
            position_i[index] = Integer.valueOf(position_str[index]);
        }
        Arrays.sort(position_i);
        StringBuffer stringBuffer = new StringBuffer("");
        for (int index = 0; index < position_i.length; index++) {
            stringBuffer.append(position_i[index] + " ");
        }
        // The search returns an index into the sorted array, and the key at that index is what
        // gets returned.
        int index = halfSearch(position_i, 0, position_i.length - 1, workDayDataModel, map);//折半查找算法
        if (index != -1) {
            return position_i[index];
        } else {
            return -1;
        }
    }

    /**
     * Compares the day with the week at the midpoint. −1 means the day is earlier, so the lower
     * half is searched; 1 means later, so the upper half is searched. The search stops with −1
     * once that half is empty. Example: keys [−1, 0, 1, 2] first test key 0.
     */
    private static int halfSearch(int[] position_i, int start, int end, WorkDayDataModel workDayDataModel, Map<String, WeekDataModel> map) {
        int index = start + (end - start) / 2;
        int result = isDayInWeekData(map.get(position_i[index] + ""), workDayDataModel);
        if (result == -1) {
            if (start == index) {
                return -1;
            } else {
                return halfSearch(position_i, start, index - 1, workDayDataModel, map);
            }
        } else if (result == 1) {
            if (end == index) {
                return -1;
            } else {
                return halfSearch(position_i, index + 1, end, workDayDataModel, map);
            }
        } else if (result == 0) {
            return index;
        }
        return -1;
    }

    /**
     * 判断day在不在weekDataSodule里
     *
     * @param weekDataModel 周数据
     * @param workDayDataModel     日数据
     */
    private static int isDayInWeekData(WeekDataModel weekDataModel, WorkDayDataModel workDayDataModel) {
        // The week's list must not be empty. The result is −1 if the day is before the week's
        // first day, 1 if it is after the last day, and 0 otherwise.
        WorkDayDataModel workDayDataModel_first = weekDataModel.getWeekDayDatas().get(0);
        WorkDayDataModel workDayDataModel_last = weekDataModel.getWeekDayDatas().get(weekDataModel.getWeekDayDatas().size() - 1);
        if (isItemBeforeAppointedDay(workDayDataModel, workDayDataModel_first) == -1) {
            return -1;
        } else if (isItemBeforeAppointedDay(workDayDataModel, workDayDataModel_last) == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Compares year, then month, then day. The result is −1 when the item's date is later than the
     * given day, 0 when the date is the same, and 1 when it is earlier. Example: an item of month
     * 5, day 11 against month 5, day 10 gives −1.
     */
    private static int isItemBeforeAppointedDay(WorkDayDataModel workDayDataModel, WorkDayDataModel workDayDataModel_item) {
        int year = workDayDataModel.getYear();
        int month = workDayDataModel.getMonth();
        int day = workDayDataModel.getDayNum();
        if (workDayDataModel_item.getYear() > year) {
            return -1;
        } else if (workDayDataModel_item.getYear() == year) {
            if (workDayDataModel_item.getMonth() > month) {
                return -1;
            } else if (workDayDataModel_item.getMonth() == month) {
                if (workDayDataModel_item.getDayNum() > day) {
                    return -1;
                }
                if (workDayDataModel_item.getDayNum() == day) {
                    return 0;
                }
            }
        }
        return 1;
    }
}
